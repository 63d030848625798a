package com.lormevio.accounting.data;

import android.net.Uri;
import android.view.View;

/**
 * A row of the Mine menu: its icon (a drawable, or 0 for a row the server supplies, shown from its URI), title,
 * subtitle, a value shown at its end (param), a "new" dot, and what a tap does. sameGroup: no gap above the row.
 */
public class MineMenuItem {

    private final int iconRes;
    private final boolean sameGroup;
    private final Uri iconUri;
    private boolean showDot;
    private final String title;
    private final String subTitle;
    private final String param;
    private View.OnClickListener onClickListener;

    public MineMenuItem(int iconRes, boolean sameGroup, Uri iconUri, boolean showDot, String title, String param,
                        View.OnClickListener onClickListener) {
        this.iconRes = iconRes;
        this.sameGroup = sameGroup;
        this.iconUri = iconUri;
        this.showDot = showDot;
        this.title = title;
        this.subTitle = null;
        this.param = param;
        this.onClickListener = onClickListener;
    }

    public MineMenuItem(int iconRes, boolean sameGroup, String title, String subTitle, View.OnClickListener onClickListener) {
        this.iconRes = iconRes;
        this.sameGroup = sameGroup;
        this.iconUri = null;
        this.title = title;
        this.subTitle = subTitle;
        this.param = null;
        this.onClickListener = onClickListener;
    }

    public MineMenuItem(Uri iconUri, String title, String param, View.OnClickListener onClickListener) {
        this(0, false, iconUri, false, title, param, onClickListener);
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSameGroup() {
        return sameGroup;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getParam() {
        return param;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
