package zalverio.library.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import zalverio.library.R;
import zalverio.library.config.AdmAdConfig;

/**
 * The download tip in the app's own layout (AdmAdConfig's download tip layout), whose views
 * admob_download_tip_cancel and admob_download_tip_confirm are the two answers.
 */
public class AdmobDownloadTipDialog extends Dialog {
    public AdmobDownloadTipDialog(Activity activity) {
        super(activity);
        setContentView(AdmAdConfig.getInstance().getDownLoadTipLayoutRes());
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        findViewById(R.id.admob_download_tip_cancel).setOnClickListener(listener);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        findViewById(R.id.admob_download_tip_confirm).setOnClickListener(listener);
    }
}
