package com.lormevio.accounting.adapter;

import android.support.v7.widget.DefaultItemAnimator;

/** The drawer's books come and go quickly. */
public class BooksItemAnimator extends DefaultItemAnimator {

    public BooksItemAnimator() {
        setAddDuration(150);
        setRemoveDuration(150);
    }
}
