package com.lormevio.accounting.e;

import android.app.AlertDialog;
import android.content.Context;

/** Tells the result of an action of the given type (1: a book deleted into the recycle bin). */
public class ResultDialog {

    private static final String[] MESSAGES = {"操作完成", "账本已移入回收站，可在“设置-回收站”中恢复"};

    private final AlertDialog.Builder builder;

    public ResultDialog(Context context, int type) {
        builder = new AlertDialog.Builder(context)
                .setMessage(MESSAGES[type >= 0 && type < MESSAGES.length ? type : 0])
                .setPositiveButton("知道了", null);
    }

    public void show() {
        builder.show();
    }
}
