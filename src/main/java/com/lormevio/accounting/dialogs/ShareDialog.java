package com.lormevio.accounting.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shares a page (title, text and link) through the apps the system offers; {@code onShared},
 * when given, runs once the choice is shown.
 */
public class ShareDialog {

    private final String title;
    private final String content;
    private final String url;
    private final Runnable onShared;

    public ShareDialog(Context context, String title, String content, String url, Runnable onShared) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.onShared = onShared;
    }

    public void show(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        activity.startActivity(Intent.createChooser(send, title));
        if (onShared != null) {
            onShared.run();
        }
    }
}
