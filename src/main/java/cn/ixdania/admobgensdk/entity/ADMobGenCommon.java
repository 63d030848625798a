/*
 * Reports the SDK version as a fixed string.
 */
package cn.ixdania.admobgensdk.entity;

// 类说明: 公共类
public class ADMobGenCommon {
    //SDK版本
    public static String getSdkVersion() {
        return "2.3.5";
    }
}
