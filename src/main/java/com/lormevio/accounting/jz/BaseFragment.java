package com.lormevio.accounting.jz;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** Base of the app's fragments: the host activity and subscriptions that end with the view. */
public class BaseFragment extends Fragment {

    protected Activity activity;
    protected Context context;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    /** Ends with this fragment's view. */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /** The app skin changed. */
    protected void onSkinChanged() {
    }
}
