/*
 * Contract with a single no-argument init method for implementers.
 */
package cn.ixdania.admobgensdk.entity;

// 类说明：admob其它应用控制器
public interface IADMobGenAdmobAdOtherController {
    void init();
}
