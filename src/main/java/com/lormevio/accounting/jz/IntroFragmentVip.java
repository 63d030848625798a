/*
 * Inflates the VIP intro layout and hands its two buttons to the listener: the open button to
 * onStart, the skip button to onIgnore. Each click reads the listener field when it happens, so
 * the listener may be set after the view exists.
 */
package com.lormevio.accounting.jz;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.accounting.R;

/** The guide shown on a first start: the VIP offer, to open it at once or to skip. */
public class IntroFragmentVip extends BaseFragment {

    private IntroActionListener listener;

    /**
     * Stores the receiver of the two button clicks; it can be replaced at any time.
     */
    public void setListener(IntroActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_vip, container, false);
        view.findViewById(R.id.btn_open_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while no listener is set is ignored rather than failing.
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        view.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIgnore();
                }
            }
        });
        return view;
    }

    public interface IntroActionListener {
        /** 立即开通. */
        void onStart();

        /** 跳过. */
        void onIgnore();
    }
}
