/*
 * Adapts information-feed ads from AdmAd to the information widget base. Each base hook casts the
 * untyped ad object to AdmAdBean and then does one of three things: builds a display entity from
 * the bean's title, content and image URL, forwards a click, or records an impression through the
 * AdmAd given by setAdmAd. Clicks and impressions need a bean, a top click view and an AdmAd, and
 * are skipped when any is missing.
 */
package cn.ixdania.admobgensdk.admob.adapter;

import zalverio.library.bean.AdmAdBean;
import zalverio.library.business.AdmAd;

import android.content.Context;
import android.view.View;

import cn.ixdania.admobgensdk.biz.widget.information.ADMobGenInformationCustomBase;
import cn.ixdania.admobgensdk.entity.ADMobGenInformationEntity;

public class InformationAdapter extends ADMobGenInformationCustomBase {

    private AdmAd admAd;

    public void setAdmAd(AdmAd admAd) {
        this.admAd = admAd;
    }

    public InformationAdapter(Context context) {
        super(context);
    }

    /**
     * 曝光回调方法
     */
    public void recordImpression(AdmAdBean admAdBean) {
        if (admAdBean != null && getTopClickView() != null && admAd != null) {
            admAd.informationRecordImpression(getTopClickView(), admAdBean);
        }
    }

    @Override
    protected String getLogTag() {
        return "Information_AdMob";
    }

    @Override
    public ADMobGenInformationEntity getInformationEntity(Object adObject) {
        return buildInformationEntity((AdmAdBean) adObject);
    }

    /**
     * 点击回调方法
     */
    public boolean handleClick(AdmAdBean admAdBean, View view) {
        // Returns true only when the click was actually forwarded.
        boolean isEffective = false;
        if (admAdBean != null && getTopClickView() != null && admAd != null) {
            isEffective = true;
            // The top click view is forwarded here, and the view parameter itself is never read.
            admAd.informationHandleClick(getTopClickView(), admAdBean);
        }
        return isEffective;
    }

    @Override
    public boolean clickAdImp(Object adData, View topView) {
        return handleClick((AdmAdBean) adData, topView);
    }

    @Override
    public void onExposure(Object adData) {
        recordImpression((AdmAdBean) adData);
    }

    public ADMobGenInformationEntity buildInformationEntity(AdmAdBean admAdBean) {
        if (admAdBean != null) {
            // Every entity gets false as its fourth constructor argument. A null bean yields a
            // null entity rather than an empty one.
            return new ADMobGenInformationEntity(admAdBean.getTitle(), admAdBean.getContent(), admAdBean.getImageUrl(), false);
        }
        return null;
    }
}
