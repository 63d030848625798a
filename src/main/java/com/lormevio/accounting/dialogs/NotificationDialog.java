package com.lormevio.accounting.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.lormevio.accounting.R;

/** Asks the user to let the app post notifications; the caller handles its button tv_notification. */
public class NotificationDialog extends Dialog {

    public NotificationDialog(Context context) {
        super(context, R.style.dialog2);
        setContentView(R.layout.dialog_notification);
        setCanceledOnTouchOutside(true);
    }
}
