/*
 * Builds a full-screen WebView in code, loads the URL from EXTRA_URL, and lets AdmobWebViewClient
 * report page events and request downloads through checkStartDownload. The ad key is not in the
 * intent; it is read from DownloadTaskManager's current native ad each time it is needed. A
 * download starts either at once or after the tip dialog is confirmed, and the first download adds
 * one status view at the bottom of the root. onDestroy releases the dialog, the status view's
 * receiver and the SSL dialog before it destroys the WebView.
 */
package zalverio.library.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import zalverio.library.bean.AdmNativeAd;
import zalverio.library.config.AdmAdConfig;
import zalverio.library.download.DownloadController;
import zalverio.library.download.DownloadTaskManager;
import zalverio.library.downloadtip.AdmobDownloadTipDialogHelper;
import zalverio.library.report.LandPageReporter;
import zalverio.library.util.ToastUtil;
import zalverio.library.widget.AdmobInstalledStatusView;

/**
 * The landing page of a house-network ad (extra EXTRA_URL). An apk link on it downloads the ad's app,
 * after the download tip when one is configured; the download's state shows at the bottom.
 */
public class BaseWebActivity extends Activity implements AdmobWebViewClient.DownloadStartListener {
    public static final String EXTRA_URL = "url";

    private FrameLayout root;
    private WebView webView;
    private AdmobWebViewClient client;
    private AdmobDownloadTipDialogHelper tipHelper;
    private AdmobInstalledStatusView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        webView = new WebView(this);
        root.addView(webView);
        setContentView(root);
        client = new AdmobWebViewClient(this, new LandPageReporter(adKey()));
        client.setDownloadListener(this);
        // The client is set before loadUrl so that the very first page load already reaches the
        // reporter and the download listener.
        webView.setWebViewClient(client);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * Returns null when no native ad is current; the reporter then sends the key as "null".
     */
    private String adKey() {
        AdmNativeAd ad = DownloadTaskManager.getInstance().getNativeAd();
        return ad == null ? null : ad.getKey();
    }

    @Override
    public void checkStartDownload(final String url, boolean showDownloadTip) {
        // The dialog is skipped when the caller asks for no tip or the configured download tip
        // says not to ask. For example, with tip 2 on Wi-Fi needShowTipDialog returns false and
        // the download starts directly.
        if (!showDownloadTip || !AdmAdConfig.getInstance().needShowTipDialog()) {
            startDownload(url);
            return;
        }
        // Kept in a field so that onDestroy can release a dialog that is still showing.
        tipHelper = new AdmobDownloadTipDialogHelper();
        tipHelper.setDownloadTipResultListener(new AdmobDownloadTipDialogHelper.DownloadTipResultListener() {
            @Override
            public void onDownloadTipResult(boolean isConfirm) {
                // A declined tip only closes the dialog; no download starts.
                if (isConfirm) {
                    startDownload(url);
                }
            }
        });
        tipHelper.showDownloadTipDialog(this);
    }

    private void startDownload(String url) {
        DownloadController.getInstance().startDownload(url, adKey());
        // Only the first download adds a status view. Later downloads, even of other URLs, keep
        // the view that was built for the first URL.
        if (statusView == null) {
            statusView = new AdmobInstalledStatusView(this, url, adKey());
            root.addView(statusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /** Opens a link of another app's scheme in that app. */
    public void jump2OtherApp(String url) {
        // An ActivityNotFoundException means no installed app handles the scheme, so a toast is
        // shown instead of letting the activity crash.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast("没有安装可以打开的应用");
        }
    }

    @Override
    protected void onDestroy() {
        if (tipHelper != null) {
            tipHelper.releaseDialog();
        }
        if (statusView != null) {
            statusView.unregisterReceiver();
        }
        client.dismissSslDialog();
        webView.destroy();
        super.onDestroy();
    }
}
