/*
 * Loads one native ad from the iFlytek voiceads SDK, shows its image full screen, then hands
 * control to StartActivity.goToMain. onCreateView starts the load. onADLoaded takes the first
 * returned ad, and renderAd displays it, reports exposure and touch coordinates to the SDK, and
 * fades the image in; when the fade ends, startCountDown runs a three-second timer. The clicked
 * flag, set when the ad image is tapped, changes the exit: the timer then leaves only for download
 * ads, and onResume leaves as soon as the user returns. A failed or empty load, the countdown text
 * and the VIP link all go straight to the main screen.
 */
package com.lormevio.accounting.jz;

import android.animation.Animator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lormevio.accounting.R;
import com.lormevio.accounting.listener.SimpleAnimatorListener;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;

import java.util.List;

public class AdXunfeiFragment extends BaseFragment implements View.OnClickListener, IFLYNativeListener {
    protected AQuery androidQuery;

    private NativeADDataRef adData;
    private IFLYNativeAd nativeAd;
    private boolean clicked = false;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ad_xunfei,container, false);
        androidQuery = new AQuery(activity);
        loadAd();
        rootView.findViewById(R.id.count_down_text).setOnClickListener(this);
        rootView.findViewById(R.id.tv_vip).setOnClickListener(this);
        return rootView;
    }

    /**
     * 加载一条广告
     */
    public void loadAd(){
        // Creates the SDK object only once, so repeat calls reuse it with the same listener.
        if (nativeAd==null){
            nativeAd = new IFLYNativeAd(activity,getAppKey(),this);
        }
        // 参数设置（下载类广告弹窗提示、调试模式）
        nativeAd.setParameter("download_alert", "true");
        nativeAd.setParameter("debug_mode", "true");
        nativeAd.loadAd(1);
    }

    public void renderAd(){
        // Prefers the first URL in the image list and falls back to getImage when the list is null
        // or empty.
        if (adData.getImgUrls() != null && adData.getImgUrls().size() > 0) {
            // 有图片地址列表时展示第一张
            androidQuery.id(R.id.fullscreen_img).image(adData.getImgUrls().get(0), false, true);
        } else {
            // 否则展示单图
            androidQuery.id(R.id.fullscreen_img).image(adData.getImage(), false, true);
        }

        final FrameLayout bottomLogo = (FrameLayout) rootView.findViewById(R.id.bottom_logo);
        final  ImageView img = (ImageView) rootView.findViewById(R.id.fullscreen_img);
        bottomLogo.animate().alpha(1).setDuration(200).start();
        // The countdown starts only when this 200 ms fade-in ends.
        img.animate().alpha(1).setDuration(200).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startCountDown();
            }
        }).start();

        androidQuery.id(R.id.fullscreen_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to the SDK and sets clicked, which changes how onFinish and
                // onResume exit.
                adData.onClicked(v);
                clicked = true;
            }
        });

        // 把用户按下和抬起时的坐标交给广告SDK
        rootView.findViewById(R.id.fullscreen_img).setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            nativeAd.setParameter("ACTION_DOWN_X", "" + event.getX());
                            nativeAd.setParameter("ACTION_DOWN_Y", "" + event.getY());
                            break;
                        case MotionEvent.ACTION_UP:
                            nativeAd.setParameter("ACTION_UP_X", "" + event.getX());
                            nativeAd.setParameter("ACTION_UP_Y", "" + event.getY());
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });

        // 上报广告曝光
        if (adData.onExposured(rootView.findViewById(R.id.fullscreen_img))) {
            Log.d("", "曝光成功");
        }
    }

    private void startCountDown() {
        final TextView countDownText =(TextView) rootView.findViewById(R.id.count_down_text);
        countDownText.animate().alpha(1).setDuration(20).start();
        // Runs for 3000 ms with a tick every 1000 ms.
        new CountDownTimer(3000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates; for example, 2400 ms shows 2.
                countDownText.setText(String.format("跳过广告：%s",millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {
                // After a click, the timer leaves only for an ad whose type is download; for other
                // clicked ads, onResume does the leaving when the user returns.
                if (clicked){
                    if (TextUtils.equals(adData.getAdtype(),"download")) {
                        enterMainActivity();
                    }
                }else {
                    enterMainActivity();
                }
            }
        }.start();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onAdFailed(AdError adError) {
        enterMainActivity();
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // Only the first ad in the list is used; an empty list goes straight to the main screen.
        if(list.size()>0){
            this.adData = list.get(0);
            renderAd();
        }else {
            enterMainActivity();
        }

    }

    /**
     * 讯飞的Appid
     *
     * @return appid
     */
    private String getAppKey(){
        // The fixed switch subject never equals the one case label, so the key after the switch is
        // always returned.
        switch ("com.zhangbu.jz") {
            case "com.jz.belnorex":
                return "YOUR_IFLY_APP_KEY_BELNOREX";
        }
        return "YOUR_IFLY_APP_KEY";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The countdown case has no break and falls into the VIP case, so skipping also flags
            // StartActivity to open VIP.
            case R.id.count_down_text:
            case R.id.tv_vip:
                ((StartActivity)activity).setOpenVipOnMain(true);
                enterMainActivity();
                break;
        }

    }

    private void enterMainActivity() {
        if (activity!= null) {
            ((StartActivity)activity).goToMain();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning after clicking the ad leaves at once, without waiting for the timer.
        if (clicked){
            enterMainActivity();
        }
    }
}
