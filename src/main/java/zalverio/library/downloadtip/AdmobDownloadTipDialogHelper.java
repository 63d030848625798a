/*
 * Shows a yes/no prompt before a download and reports the choice as a boolean through
 * DownloadTipResultListener. showDownloadTipDialog reuses the dialog held by the weak reference or
 * builds a new one: a plain AlertDialog when the config's tip layout resource is 0, otherwise an
 * AdmobDownloadTipDialog. dismissDialog and releaseDialog act on that same reference, so after
 * releaseDialog the next show builds a fresh dialog. The listener is read at click time, so it can
 * be set before or after the dialog is shown.
 */
package zalverio.library.downloadtip;

import zalverio.library.config.AdmAdConfig;
import zalverio.library.event.SingleClickListener2;
import zalverio.library.widget.dialog.AdmobDownloadTipDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 下载提示的弹框
 */
public class AdmobDownloadTipDialogHelper {
    /**
     * Held weakly so the helper does not keep the dialog, and the Activity behind it, alive; once
     * it is collected, the next show builds it again.
     */
    private WeakReference<Dialog> dialogWeakReference;
    private DownloadTipResultListener downloadTipResultListener;
    /**
     * Both flags are fixed at construction and applied to every dialog this helper builds.
     */
    private final boolean cancelable;
    private final boolean canceledOnTouchOutside;

    public AdmobDownloadTipDialogHelper() {
        this(true, true);
    }

    public AdmobDownloadTipDialogHelper(boolean cancelable, boolean canceledOnTouchOutside) {
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * 设置回调监听
     *
     * @param downloadTipResultListener 回调监听
     */
    public void setDownloadTipResultListener(DownloadTipResultListener downloadTipResultListener) {
        this.downloadTipResultListener = downloadTipResultListener;
    }

    /**
     * 展示下载提示的弹框
     *
     * @param activity Activity
     */
    public void showDownloadTipDialog(Activity activity) {
        // The activity argument is used only when a dialog has to be built; a reused dialog stays
        // tied to the activity it was first built with.
        Dialog dialog = dialogWeakReference == null ? null : dialogWeakReference.get();
        if (dialog == null) {
            // A resource id of 0 means no custom layout is configured, so the built-in AlertDialog
            // is used.
            if (AdmAdConfig.getInstance().getDownLoadTipLayoutRes() == 0) {
                dialog = createDefaultDialog(activity);
            } else {
                dialog = createCustomDialog(activity);
            }
        }
        dialog.show();
    }

    /**
     * 消失弹框
     */
    public void dismissDialog() {
        if (dialogWeakReference != null && dialogWeakReference.get() != null) {
            dialogWeakReference.get().dismiss();
        }
    }

    /**
     * 释放弹框
     */
    public void releaseDialog() {
        dismissDialog();
        dialogWeakReference = null;
    }

    private Dialog createCustomDialog(Activity activity) {
        AdmobDownloadTipDialog dialog = new AdmobDownloadTipDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setNegativeClickListener(new SingleClickListener2() {
            @Override
            public void onSingleClick(View v) {
                // The custom dialog's buttons must dismiss it explicitly before reporting the
                // choice.
                dismissDialog();
                if (downloadTipResultListener != null) {
                    downloadTipResultListener.onDownloadTipResult(false);
                }
            }
        });
        dialog.setPositiveClickListener(new SingleClickListener2() {
            @Override
            public void onSingleClick(View v) {
                dismissDialog();
                if (downloadTipResultListener != null) {
                    downloadTipResultListener.onDownloadTipResult(true);
                }
            }
        });
        // Each build replaces the reference, so dismissDialog and releaseDialog always act on the
        // latest dialog.
        dialogWeakReference = new WeakReference(dialog);
        return dialog;
    }

    private Dialog createDefaultDialog(Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("下载安装提示");
        dialogBuilder.setMessage("是否开始下载安装这个APP？");
        // AlertDialog buttons close the dialog by themselves, so only the listener is called here;
        // closing it with back or an outside touch reports nothing.
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (downloadTipResultListener != null) {
                    downloadTipResultListener.onDownloadTipResult(false);
                }
            }
        });
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (downloadTipResultListener != null) {
                    downloadTipResultListener.onDownloadTipResult(true);
                }
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialogWeakReference = new WeakReference(dialog);
        return dialog;
    }

    /**
     * 回调监听
     */
    public interface DownloadTipResultListener {
        /**
         * isConfirm is true for the positive button and false for the negative one.
         */
        void onDownloadTipResult(boolean isConfirm);
    }
}
