package cn.ixdania.admobgensdk.biz.widget.information;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.entity.ADMobGenInformationEntity;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.util.AdImageLoader;

/**
 * The view of an information ad drawn by the SDK: the ad's title, image and text. render fills it
 * from the ad data, exposure records the ad shown and tells the callback, and a tap on it is a click
 * when the subclass takes it. Subclasses say what an ad shows and how exposure and clicks are recorded.
 */
public abstract class ADMobGenInformationCustomBase extends RelativeLayout {
    private ADMobGenInformation adMobGenAd;
    private IADMobGenInformationAdCallBack callBack;
    private Object data;
    private int informationAdType;
    private String platform;
    private LinearLayout topClickView;
    private TextView titleView;
    private ImageView imageView;
    private TextView contentView;

    public ADMobGenInformationCustomBase(Context context) {
        super(context);
    }

    protected abstract String getLogTag();

    public abstract ADMobGenInformationEntity getInformationEntity(Object data);

    /** True when the click was taken. */
    public abstract boolean clickAdImp(Object data, View topView);

    public abstract void onExposure(Object data);

    public void setInfromationAdType(int informationAdType) {
        this.informationAdType = informationAdType;
    }

    public void setPlatfromstr(String platform) {
        this.platform = platform;
    }

    public void setAdMobGenAd(ADMobGenInformation adMobGenAd) {
        this.adMobGenAd = adMobGenAd;
    }

    public void setADMobGenInformationAdCallBack(IADMobGenInformationAdCallBack callBack) {
        this.callBack = callBack;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** The view that shows the ad and takes its clicks, with an id of its own; null until the views are made. */
    public View getTopClickView() {
        return topClickView;
    }

    /** Makes the ad's views, once. */
    public void initView() {
        if (topClickView != null) {
            return;
        }
        topClickView = new LinearLayout(getContext());
        topClickView.setId(View.generateViewId());
        topClickView.setOrientation(LinearLayout.VERTICAL);
        topClickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickAdImp(data, v) && callBack != null) {
                    callBack.onADClick();
                }
            }
        });
        titleView = new TextView(getContext());
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.color.admob_ad_placeholder);
        int imageHeight = (int) (160 * getResources().getDisplayMetrics().density);
        contentView = new TextView(getContext());
        topClickView.addView(titleView);
        topClickView.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight));
        topClickView.addView(contentView);
        addView(topClickView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the ad; an ad that is gone or has no content shows nothing. */
    public void render() {
        ADMobGenInformationEntity entity = data == null ? null : getInformationEntity(data);
        if (entity == null || adMobGenAd == null || adMobGenAd.isDestroy()) {
            return;
        }
        initView();
        titleView.setText(entity.getTitle());
        contentView.setText(entity.getContent());
        AdImageLoader.load(imageView, entity.getImageUrl(), getLogTag());
    }

    public void exposure() {
        if (data == null || adMobGenAd == null || adMobGenAd.isDestroy()) {
            return;
        }
        onExposure(data);
        if (callBack != null) {
            callBack.onADExposure();
        }
    }

    public void destroy() {
        removeAllViews();
        topClickView = null;
        callBack = null;
        adMobGenAd = null;
    }
}
