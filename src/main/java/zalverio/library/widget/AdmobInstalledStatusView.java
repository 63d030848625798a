/*
 * Builds in code a vertical status panel (an icon, a status text and an action button) for one
 * download URL and updates it from broadcasts. Their actions are the host package name plus
 * .action.download.success, .installed or .failed. A broadcast is applied only if its
 * ZALVERIO_DATA_DOWNLOAD_URL_KEY extra equals this panel's URL after DownloadTaskManager strips
 * the apk suffix. The receiver is registered on the config's context in the constructor and stays
 * there until the owner calls unregisterReceiver. The button calls
 * DownloadController.startDownload with this panel's URL and ad key.
 */
package zalverio.library.widget;

import zalverio.library.R;
import zalverio.library.config.AdmAdConfig;
import zalverio.library.download.DownloadController;
import zalverio.library.download.DownloadTaskManager;
import zalverio.library.event.SingleClickListener2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 安装完成，要展示打开按钮
 */
public class AdmobInstalledStatusView extends LinearLayout {
    private TextView tvStatus, tvFunction;
    /**
     * The action names are built from the package name so they match the filter registered in
     * registerReceiver.
     */
    private final String downloadUrl, adKey, downloadUrlKey, actionDownloadFailed, actionDownloadSuccess, actionDownloadInstalled;
    /**
     * Not final so that unregisterReceiver can set it to null, which turns any later unregister
     * call into a no-op.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("ZALVERIO_DATA_DOWNLOAD_URL_KEY");
            //本页面只更新自己的下载状态
            if (TextUtils.equals(downloadUrlKey, url)) {
                changedStatus(intent.getAction());
            }
        }
    };

    public AdmobInstalledStatusView(Context context, String downloadUrl, String adKey) {
        super(context);
        String pkName = context.getPackageName();
        this.downloadUrl = downloadUrl;
        this.adKey = adKey;
        this.downloadUrlKey = DownloadTaskManager.getInstance().stripApkSuffix(downloadUrl);
        this.actionDownloadFailed = pkName + ".action.download.failed";
        this.actionDownloadSuccess = pkName + ".action.download.success";
        this.actionDownloadInstalled = pkName + ".action.download.installed";
        // init runs before registration so that tvStatus and tvFunction exist before any broadcast
        // can arrive.
        init();
        registerReceiver(pkName);
        // An empty listener takes clicks on the panel itself so they do not reach views underneath
        // it.
        setOnClickListener(new SingleClickListener2() {
            @Override
            public void onSingleClick(View v) {
                //消耗内部的点击事件
            }
        });
    }

    private void changedStatus(String action) {
        // A null or empty action is ignored; an unknown action hides the button and leaves the
        // text unchanged.
        if (TextUtils.isEmpty(action)) return;
        // The button is hidden first so the failed state shows none; success and installed show it
        // again with their own label.
        tvFunction.setVisibility(View.GONE);
        if (actionDownloadFailed.equals(action)) {
            tvStatus.setText("下载或安装失败了~");
        } else if (actionDownloadSuccess.equals(action)) {
            tvStatus.setText("下载完成，开始安装");
            tvFunction.setText("点击安装");
            tvFunction.setVisibility(View.VISIBLE);
        } else if (actionDownloadInstalled.equals(action)) {
            tvStatus.setText("安装完成，打开应用");
            tvFunction.setText("打开应用");
            tvFunction.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        // dp values are converted to pixels and truncated; at density 2.0 this gives a 144 px
        // icon, 20 px margins and 8 dp = 16 px padding.
        int size72 = (int) (72 * getResources().getDisplayMetrics().density);
        int size10 = (int) (10 * getResources().getDisplayMetrics().density);
        int size8 = (int) (8 * getResources().getDisplayMetrics().density);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xffefefef);

        ImageView ivIcon = new ImageView(getContext());
        ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size72, size72);
        ivIcon.setLayoutParams(layoutParams);
        ivIcon.setImageResource(R.drawable.admob_ad_install_icon);
        addView(ivIcon);

        tvStatus = new TextView(getContext());
        tvStatus.setText("正在下载，请稍候...");
        tvStatus.setTextColor(0xffbfbfbf);
        tvStatus.setTextSize(14);
        LinearLayout.LayoutParams layoutParamsWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsWrap.topMargin = size10;
        addView(tvStatus, layoutParamsWrap);

        tvFunction = new TextView(getContext());
        tvFunction.setGravity(Gravity.CENTER);
        tvFunction.setBackgroundColor(0xff1296db);
        // The horizontal padding is twice the vertical padding, for example 32 px by 16 px at
        // density 2.0.
        tvFunction.setPadding(size8 * 2, size8, size8 * 2, size8);
        tvFunction.setTextColor(0xffffffff);
        tvFunction.setTextSize(13);
        // Stays hidden until a success or installed broadcast arrives.
        tvFunction.setVisibility(View.GONE);
        tvFunction.setOnClickListener(new SingleClickListener2() {
            @Override
            public void onSingleClick(View v) {
                // The same call is made whether the button reads "点击安装" or "打开应用".
                DownloadController.getInstance().startDownload(downloadUrl, adKey);
            }
        });

        LinearLayout.LayoutParams layoutParamsWrap2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsWrap2.topMargin = size10;
        addView(tvFunction, layoutParamsWrap2);

        setPadding(size10, size10, size10, size10);
    }

    private void registerReceiver(String pkName) {
        IntentFilter intentFilter = new IntentFilter();
        // These literals repeat the action fields and must stay equal to them, or broadcasts will
        // be filtered out.
        intentFilter.addAction(pkName + ".action.download.success");
        intentFilter.addAction(pkName + ".action.download.installed");
        intentFilter.addAction(pkName + ".action.download.failed");
        // Registration is on the config's context, not the view's, so the receiver outlives the
        // view unless unregisterReceiver is called.
        AdmAdConfig.getInstance().getContext().registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            AdmAdConfig.getInstance().getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
