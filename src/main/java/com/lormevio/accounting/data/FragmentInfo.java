package com.lormevio.accounting.data;

import java.util.List;

/** A page of the main pager: its fragment (or, with children, the child fragment chosen), tag and title. */
public class FragmentInfo {

    public final Class<?> fragmentClass;
    /** The page fragment's tag in the fragment manager. */
    public final String tag;
    public final String title;
    public final boolean hasChildren;
    public final List<FragmentInfo> children;
    /** The child shown when the page has children. */
    public int currentChild;
    private boolean showDot;

    public FragmentInfo(Class<?> fragmentClass, String tag, String title, List<FragmentInfo> children) {
        this.fragmentClass = fragmentClass;
        this.tag = tag;
        this.title = title;
        this.children = children;
        this.hasChildren = children != null && !children.isEmpty();
    }

    public boolean isShowDot() {
        return showDot;
    }

    /** A red dot on the page's title. */
    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }
}
