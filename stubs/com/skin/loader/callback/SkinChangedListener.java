package com.skin.loader.callback;

/**
 * Stand-in for the skin library's skin-changed listener: a view or fragment that redraws itself
 * when the skin changes.
 */
public interface SkinChangedListener {

    /** The skin changed; {@code sameSkin} when it was set again. */
    void onSkinChanged(boolean sameSkin);
}
