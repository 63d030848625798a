package cn.ixdania.admobgensdk.util;

import java.util.Locale;

/**
 * Finds a platform's classes by name: cn.ixdania.admobgensdk.<platform, lower case>.<kind>, so a
 * platform whose package is not in the app is simply absent.
 */
public final class AdControllerFactory {
    private AdControllerFactory() {
    }

    private static String platformPackage(String platform) {
        return "cn.ixdania.admobgensdk." + platform.toLowerCase(Locale.US) + ".";
    }

    public static String getSplashControllerClass(String platform) {
        return platformPackage(platform) + "splash.ADMobGenSplashAdControllerImp";
    }

    public static String getNativeControllerClassName(String platform) {
        return platformPackage(platform) + "nativead.ADMobGenNativeAdControllerImp";
    }

    public static String getRewardVodControllerClassName(String platform) {
        return platformPackage(platform) + "rewardvod.ADMobGenRewardVodAdControllerImp";
    }

    public static String getBannerControllerClass(String platform) {
        return platformPackage(platform) + "banner.ADMobGenBannerAdControllerImp";
    }

    public static String getInformationControllerClass(String platform) {
        return platformPackage(platform) + "information.ADMobGenInformationAdControllerImp";
    }

    public static String getSdkInitClass(String platform) {
        return platformPackage(platform) + "SdkInitImp";
    }

    /** A new instance of the class, or null when it is missing or can't be made. */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
