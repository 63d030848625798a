/*
 * Handles splash ad callbacks on top of the base forwarding. It reports success, display and click
 * once each, records the first exposure, and lets the app's close callback fire only once. For
 * Toutiao it adds a text layout at the bottom of the splash view on the first receive. For other
 * platforms except GDT it draws its own skip button with a five-second countdown on exposure. The
 * countdown, a tap on skip and a platform close all end in onAdClose, which also stops the timer.
 */
package cn.ixdania.admobgensdk.biz.listener;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.biz.exposure.ExposureRecorder;
import cn.ixdania.admobgensdk.util.AdLog;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashCallBack;

/**
 * 开屏广告广告回调
 */
public class SplashAdWrapper extends BaseAdWrapper<ADMobGenSplashView> implements ADMobGenSplashAdListener,IADMobGenSplashCallBack {
    /**
     * Guards onAdClose, so the listener's close fires once, whichever of timer, skip tap or
     * platform closes first.
     */
    private boolean closed;
    private boolean exposureReported;
    private boolean receiveReported;
    private boolean clickReported;
    private TextView skipTextView;
    /**
     * Countdown text is derived from this. The first tick, fired at start, takes 5000 down to 4000
     * and shows "4  |  跳过". Only onTick lowers it; each new skip button starts it again.
     */
    private long remainingMillis=5000L;

    public SplashAdWrapper(ADMobGenSplashView splashAdView, IADMobGenConfiguration configuration) {
        super(splashAdView, configuration);
    }


    @Override
    public void onADReceiv() {
        super.onADReceiv();
        if(!receiveReported)
        {
            AdReporter.report(sdkName,adPosId,"success");
            if(isAlive()&&"toutiao".equalsIgnoreCase(sdkName)){
                addTextLayout();
            }
        }
        receiveReported = true;
    }

    @Override
    public void onDownLoadTipShow() {
    }

    @Override
    public void onADExposure() {
        AdLog.log(sdkName+"_"+"onADExposure");
        if (isAlive()) {
            // Toutiao and GDT get no skip button; any other platform gets one on each exposure
            // while the view is alive.
            if(!"toutiao".equalsIgnoreCase(sdkName)&&!"gdt".equalsIgnoreCase(sdkName)){
                showSkipButton();
            }
            if(adRef.get().getListener()!=null){
                adRef.get().getListener().onADExposure();
            }
        }

        // Display and the exposure record happen on the first exposure only, even if the view is
        // already gone.
        if (!exposureReported) {
            AdReporter.report(sdkName, adPosId, "display");
            exposureReported = true;
            ExposureRecorder.getInstance().record(adPosId);
        }
    }


    @Override
    public void onADClick() {
        super.onADClick();
        if (!clickReported) {
            AdReporter.report(sdkName, adPosId, "click");
        }
        clickReported = true;
    }

    @Override
    public void onAdClose() {
        if (!closed) {
            closed = true;
            super.onAdClose();
        }
        // Runs on every call, so a close from the platform also stops a running countdown.
        cancelCountDown();
    }

    private void addTextLayout() {
        // Inflated with the splash view's activity as context and no parent, then pinned to the
        // bottom.
        View textContainer = LayoutInflater.from(adRef.get().getActivity()).inflate(R.layout.ad_mob_gen_ad_text_layout, null, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textContainer.setLayoutParams(params);
        adRef.get().addView(textContainer);
    }

    /**
     * Null when no countdown runs; cancelCountDown resets it, so later cancels do nothing.
     */
    private CountDownTimer countDownTimer;
    private void showSkipButton() {
        skipTextView = (TextView) LayoutInflater.from(adRef.get().getApplicationContext()).inflate(R.layout.ad_mob_gen_default_jump_style_text, null, false);
        float scale = adRef.get().getApplicationContext().getResources().getDisplayMetrics().density;
        // Sizes in density pixels: at density 2.0 the button is 60 px tall and sits 30 px from the
        // top and 15 px from the right.
        int height= (int) (30*scale);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin=height/2;
        params.rightMargin =height/4;
        adRef.get().addView(skipTextView, params);
        // A countdown from an earlier exposure is stopped before the new one starts.
        cancelCountDown();
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The click listener is removed first, so a second tap does nothing.
              skipTextView.setOnClickListener(null);
              onAdClose();
            }
        });
        remainingMillis=5000L;
        // Ticks every second for five seconds. Each tick lowers remainingMillis by one second and
        // ignores millisUntilFinished.
        countDownTimer= new CountDownTimer(5000L, 1000L){
            @Override
            public void onTick(long millisUntilFinished) {
                // Stops the countdown once the splash view is destroyed or the button has left the
                // view tree.
                if(!isAlive()||skipTextView==null||skipTextView.getParent()==null){
                    cancelCountDown();
                    return;
                }
                remainingMillis-=1000L;
                skipTextView.setText((remainingMillis/1000L)+"  |  跳过");
            }

            @Override
            public void onFinish() {
                // Reaching zero shows 0 and closes the ad, as a tap on skip does.
                if(isAlive()&&skipTextView!=null&&skipTextView.getParent()!=null){
                    skipTextView.setText("0  |  跳过");
                }
                onAdClose();
            }
        };
        countDownTimer.start();
    }

    /**
     * 取消定时器
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
