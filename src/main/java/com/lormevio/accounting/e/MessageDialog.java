/*
 * Wraps an AlertDialog.Builder. Each setter writes into the builder straight away and returns
 * this, and show() creates a new dialog from the builder. Setters therefore affect only dialogs
 * made by a later show(), while isShowing and dismiss act on the dialog made most recently.
 */
package com.lormevio.accounting.e;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message, an optional title and up to two buttons; a button's listener may be null (the button only closes
 * the dialog). The setters chain; show() makes the dialog.
 */
public class MessageDialog {

    private final AlertDialog.Builder builder;
    /**
     * Null until the first show(); each show() replaces it with a newly created dialog.
     */
    private AlertDialog dialog;
    /**
     * Stored here because the builder has no touch-outside setting; show() applies it to each
     * dialog it creates.
     */
    private boolean canceledOnTouchOutside = true;

    public MessageDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public MessageDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public MessageDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public MessageDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public MessageDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public MessageDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public MessageDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public boolean isShowing() {
        // False before any show() as well as after the dialog has closed.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
