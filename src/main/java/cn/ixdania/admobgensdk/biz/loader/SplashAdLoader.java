package cn.ixdania.admobgensdk.biz.loader;

/**
 * The splash loader of ad type 1002: the same loader as SplashAdLoader2.
 */
public class SplashAdLoader extends SplashAdLoader2 {
}
