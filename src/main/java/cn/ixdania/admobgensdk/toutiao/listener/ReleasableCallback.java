/*
 * A contract with one method, release(), for callbacks that can be released on demand.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

public interface ReleasableCallback {

    void release();
}
