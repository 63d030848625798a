package com.lormevio.accounting.adapter;

import android.view.View;

/**
 * Finds a view under a root, typed as the caller needs it.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, int id) {
        return (V) root.findViewById(id);
    }
}
