package com.lormevio.accounting.e;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;

/**
 * Asks before an action that can't be undone: a cancel button and the confirming button.
 */
public class PromptDialog {

    private final AlertDialog.Builder builder;

    public PromptDialog(Context context) {
        builder = new AlertDialog.Builder(context).setMessage("此操作无法撤销，确定继续吗？")
                .setNegativeButton("取消", null);
    }

    public PromptDialog setMessage(@StringRes int message) {
        builder.setMessage(message);
        return this;
    }

    /** The confirming button, "确定" when text is null; the listener gets the button. */
    public PromptDialog setConfirm(CharSequence text, final View.OnClickListener listener) {
        builder.setPositiveButton(text == null ? "确定" : text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        });
        return this;
    }

    public void show() {
        builder.show();
    }
}
