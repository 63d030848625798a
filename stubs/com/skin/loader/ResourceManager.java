package com.skin.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the skin library's resources: a name is looked up in the app's own resources.
 */
public class ResourceManager {

    private final Context context;

    ResourceManager(Context context) {
        this.context = context;
    }

    /** The colour of that name, or -1 when there is none. */
    public int getColor(String name) {
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return id == 0 ? -1 : ContextCompat.getColor(context, id);
    }

    /** The drawable of that name, or null when there is none. */
    public Drawable getDrawableByName(String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
