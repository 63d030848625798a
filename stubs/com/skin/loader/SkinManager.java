package com.skin.loader;

import android.content.Context;

/**
 * Stand-in for the skin library (no registry serves it): no skin packages are loaded; the
 * skin's colours are looked up by name in the app's own resources.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    private ResourceManager resourceManager;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** At the app's start. */
    public void init(Context context) {
        resourceManager = new ResourceManager(context.getApplicationContext());
    }

    /** Whether a skin package is in use: never, here. */
    public boolean hasSkinPlugin() {
        return false;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
