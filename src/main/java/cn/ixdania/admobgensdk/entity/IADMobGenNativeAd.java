/*
 * One native ad's title, text and image, and registration of the app's views so the platform can
 * take their clicks.
 */
package cn.ixdania.admobgensdk.entity;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

// 类说明：一条原生广告
public interface IADMobGenNativeAd {
    String getTitle();

    String getDescription();

    String getImage();

    /** The platform's own ad object. */
    Object getNative();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews);

    String getPlatform();
}
