package com.lormevio.accounting.data;

import android.net.Uri;
import android.view.View;

/** A row of the Mine tab's menu: a resource icon (0 for a row from the server, with an icon URI), texts and its click. */
public class MineMenuItem {

    private final int iconRes;
    private final boolean sameGroup;
    private final Uri iconUri;
    private boolean showDot;
    private final String title;
    private final String subTitle;
    private String param;
    private final View.OnClickListener onClickListener;

    public MineMenuItem(int iconRes, boolean sameGroup, Uri iconUri, boolean showDot, String title, String subTitle,
                        View.OnClickListener onClickListener) {
        this.iconRes = iconRes;
        this.sameGroup = sameGroup;
        this.iconUri = iconUri;
        this.showDot = showDot;
        this.title = title;
        this.subTitle = subTitle;
        this.onClickListener = onClickListener;
    }

    public MineMenuItem(int iconRes, boolean sameGroup, String title, String subTitle, View.OnClickListener onClickListener) {
        this(iconRes, sameGroup, null, false, title, subTitle, onClickListener);
    }

    /** A row from the server. */
    public MineMenuItem(Uri iconUri, String title, String subTitle, View.OnClickListener onClickListener) {
        this(0, false, iconUri, false, title, subTitle, onClickListener);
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
}
