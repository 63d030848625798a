package com.lormevio.accounting.jz;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A tab page: inflates its layout, then hands it to the subclass. */
public abstract class BaseStateFragment extends BaseFragment {

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void onViewInflated(View view, @Nullable Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        onViewInflated(view, savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserState();
    }

    /** Shows the current user's state again; runs each time the page resumes. */
    protected void refreshUserState() {
    }

    /** The status bar's height above this page changed. */
    public void onTopInsetChanged(int offset) {
    }

    /** Makes this page the click listener of the views with the given ids under root. */
    public void setClickListeners(View root, int[] ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener((View.OnClickListener) this);
            }
        }
    }
}
