/*
 * Routes navigation on a landing-page WebView and reports page start and finish to
 * LandPageReporter. Absolute links without .apk open in an external browser, tel: links open the
 * dialer, .apk links go to DownloadStartListener, and other non-http links go to the activity's
 * jump2OtherApp. An SSL error is either shown in a confirm dialog or cancelled, depending on the
 * config's isGoogle flag. The activity is held weakly, and any action that needs it is skipped
 * once it is gone.
 */
package zalverio.library.web;

import zalverio.library.config.AdmAdConfig;
import zalverio.library.report.LandPageReporter;
import zalverio.library.util.UrlUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class AdmobWebViewClient extends WebViewClient {
    private DownloadStartListener downloadListener;
    private WeakReference<BaseWebActivity> activityRef;
    /**
     * The SSL dialog is built once and reused; sslHandler is replaced on each error so the buttons
     * answer the latest one.
     */
    private AlertDialog sslDialog;
    private SslErrorHandler sslHandler;
    private final LandPageReporter pageListener;

    public AdmobWebViewClient(BaseWebActivity activity, LandPageReporter pageListener) {
        this.activityRef = new WeakReference(activity);
        this.pageListener = pageListener;
    }

    public void setDownloadListener(DownloadStartListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only when isGoogle is true does the user decide; otherwise the request is cancelled with
        // no prompt.
        if (AdmAdConfig.getInstance().isGoogle()) {
            showSslErrorDialog(handler);
        } else {
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        // Any URL containing .apk anywhere, even in a query such as ?f=a.apk, skips this branch
        // and is treated as a download below.
        if (UrlUtil.isAbsoluteUrl(url) && !url.contains(".apk")) {
            openUrlInBrowser(url);
            return true;
        } else if (url.startsWith("tel:")) {
            dialPhone(url);
            return true;
        } else if (url.contains(".apk")) {
            startDownload(url, true);
            return true;
        } else {
            if (url.contains("http://") || url.contains("https://")) {
                return false;
            } else {
                openOtherApp(url);
            }
        }
        // True is also returned after openOtherApp, so the WebView never tries to load a custom
        // scheme itself.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (UrlUtil.isAbsoluteUrl(url)) {
            if (openUrlInBrowser(url)) {
                return super.shouldInterceptRequest(view, url);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (pageListener != null) {
            pageListener.onPageStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (pageListener != null) {
            pageListener.onPageFinish(url);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // A form resubmission is always re-sent without asking the user.
        resend.sendToTarget();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private void showSslErrorDialog(final SslErrorHandler handler) {
        // Building the dialog needs both a handler and a live activity.
        if (!(handler != null && activityRef != null && activityRef.get() != null)) {
            return;
        }
        // The dialog is kept for later errors; its buttons answer the latest error's handler.
        sslHandler = handler;
        if (sslDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get());
            dialogBuilder.setTitle("SSL证书授权错误");
            dialogBuilder.setMessage("确定继续访问该网址吗？");
            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sslHandler.cancel();
                }
            });
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sslHandler.proceed();
                }
            });
            sslDialog = dialogBuilder.create();
            // Back and outside touches are disabled, so the dialog closes only through a button
            // that answers the handler.
            sslDialog.setCancelable(false);
            sslDialog.setCanceledOnTouchOutside(false);
        }
        // show can throw, for example when the activity's window is already gone; the exception is
        // only logged.
        try {
            sslDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the field to null makes the next SSL error build a new dialog on the current
     * activity.
     */
    public void dismissSslDialog() {
        if (sslDialog != null) {
            sslDialog.dismiss();
            sslDialog = null;
        }
    }

    /**
     * 尝试拨号
     *
     * @param url 电话号码
     */
    private boolean dialPhone(String url) {
        // This returns false only when starting the dialer throws; it also returns true when the
        // activity is gone, and shouldOverrideUrlLoading ignores the result.
        try {
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                activityRef.get().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 打开浏览器
     *
     * @param url url
     */
    private boolean openUrlInBrowser(String url) {
        try {
            if (activityRef != null && activityRef.get() != null) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK makes the browser start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityRef.get().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 开始下载
     */
    private void startDownload(String url, boolean showDownloadTip) {
        // From shouldOverrideUrlLoading, showDownloadTip is always true; with no listener set, the
        // link is consumed and nothing happens.
        if (downloadListener != null) {
            downloadListener.checkStartDownload(url, showDownloadTip);
        }
    }

    /**
     * 跳转到其他App
     */
    private void openOtherApp(String url) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().jump2OtherApp(url);
        }
    }

    public interface DownloadStartListener {
        void checkStartDownload(String url, boolean showDownloadTip);
    }
}
