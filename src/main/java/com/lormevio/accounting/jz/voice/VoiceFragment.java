package com.lormevio.accounting.jz.voice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.AddRecordActivity;
import com.lormevio.accounting.jz.BaseFragment;

/**
 * The voice bookkeeping panel over the main screen. No speech recognition is at hand here, so
 * the panel's button opens the record screen; the record comes back to the main screen as
 * request 273 (0x111), the account page's add request.
 */
public class VoiceFragment extends BaseFragment {

    public static final int REQUEST_ADD_RECORD = 273;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice, container, false);
        view.findViewById(R.id.btn_voice_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), AddRecordActivity.class), REQUEST_ADD_RECORD);
            }
        });
        return view;
    }

    /** The panel came up; fromUser when the user asked for it. */
    public void onShown(boolean fromUser) {
    }

    public void onHidden() {
    }
}
