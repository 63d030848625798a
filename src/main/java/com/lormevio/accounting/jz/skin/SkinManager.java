package com.lormevio.accounting.jz.skin;

import com.lormevio.accounting.jz.JZApp;

/** The app's side of skins: the skin library is made ready for the app's resources (no skin packages are loaded here). */
public final class SkinManager {

    private SkinManager() {
    }

    public static void init() {
        com.skin.loader.SkinManager.getInstance().init(JZApp.getContext());
    }
}
