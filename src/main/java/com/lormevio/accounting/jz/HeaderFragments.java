package com.lormevio.accounting.jz;

import android.support.v4.app.Fragment;

/**
 * The main screen's header fragment, held beside its pages: the plain one for VIP users who hide
 * ads, otherwise the ad one. Neither shows anything of its own here.
 */
public final class HeaderFragments {

    private HeaderFragments() {
    }

    public static Fragment createPlainHeader() {
        return new PlainHeader();
    }

    public static Fragment createAdHeader() {
        return new AdHeader();
    }

    public static class PlainHeader extends BaseFragment {
    }

    public static class AdHeader extends BaseFragment {
    }
}
