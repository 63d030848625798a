/*
 * Gives fragments a shared progress dialog that is created on first use and then reused. Show and
 * dismiss both run on the host activity's UI thread, and any exception they throw is swallowed.
 */
package com.belnorex.yyad.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnorex.yyad.R;

public class BaseFragment extends Fragment {

    /**
     * Created lazily by showDialog for the activity attached at that moment and kept for the
     * fragment's lifetime. It is null until the first show.
     */
    private Dialog progressDialog;

    /**
     * Does nothing when no dialog exists or it is not showing. Exceptions from dismiss are
     * swallowed. Runs on the UI thread, after a show posted there before it.
     */
    public void dismissDialog() {
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        };
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(dismiss);
        } else {
            // With no attached activity, the dismiss runs directly on the calling thread.
            dismiss.run();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns without showing anything when the fragment is not attached. The dialog is
     * cancelable, so the user can close it with back. The isShowing check keeps the same dialog
     * from being shown twice.
     */
    public void showDialog() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog == null) {
                        progressDialog = new Dialog(activity, R.style.progressDialog);
                        progressDialog.setCancelable(true);
                        progressDialog.setContentView(R.layout.ad_progress_dialog_content);
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
