/*
 * Lets the user pick a past date and restore their data to it. A date picker screen returns a date
 * string and an id. startRecover requires a date, shows a loading dialog that cannot be cancelled,
 * and asks SyncService to restore using the current user id and the picked id. The outcome comes
 * back as a RestoreResult on the app status stream, subscribed to in onCreate. showRecoverResult
 * closes the dialog, then reports success or offers a retry.
 */
package com.lormevio.accounting.jz.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.d.RestoreResult;
import com.lormevio.accounting.e.MessageDialog;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.sync.SyncService;
import com.belnorex.yyad.widget.XGifView;
import com.lormevio.accounting.utils.Analytics;

public class VipDataRecoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Identifies the date picker's result in onActivityResult.
     */
    private static final int REQUEST_PICK_DATE = 0x1234;

    private TextView dateText;
    private Dialog loadingDialog;
    /**
     * pickedDate is used for the required-date check and for display, and pickedId is what goes to
     * SyncService; both stay null until a date is picked.
     */
    private String pickedDate;
    private String pickedId;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, VipDataRecoverActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_data_recover);
        initViews();
        // Subscribed before any restore can start, so a result posted while this activity is alive
        // reaches showRecoverResult.
        addDisposable(JZApp.getAppStatus().toObservable(RestoreResult.class).subscribe(new Consumer<RestoreResult>() {
            @Override
            public void accept(RestoreResult restoreResult) throws Exception {
                showRecoverResult(restoreResult);
            }
        }));
    }

    private void showRecoverResult(RestoreResult result) {
        // The dialog may not exist if a result arrives without a restore started from this screen,
        // hence the null check.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Code 1 means success. Any other code shows a toast with the code and desc, then a
        // failure dialog.
        if (result.code == 1) {
            new MessageDialog(getContext()).setMessage("数据恢复成功！").setPositiveButton("确定", null).show();
        } else {
            showToast("code=" + result.code + "\ndesc=" + result.desc);
            new MessageDialog(getContext())
                    .setTitle("数据恢复失败")
                    .setMessage("抱歉，本次数据恢复失败。\n请保证网络畅通~")
                    .setNegativeButton("确定", null)
                    .setPositiveButton("重新恢复", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A retry reuses the current pickedDate and pickedId.
                            startRecover();
                        }
                    }).show();
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setClickListeners(new int[]{R.id.tv_data_recover, R.id.tv_submit_recover});
        dateText = findViewById(R.id.tv_data_recover_date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_data_recover:
                startActivityForResult(new Intent(getContext(), VipDataRecoverDatePickActivity.class), REQUEST_PICK_DATE);
                break;
            case R.id.tv_submit_recover:
                Analytics.onEvent(context,"data_recovery_commit","数据恢复-提交");
                startRecover();
                break;
        }
    }

    private void startRecover() {
        // TextUtils.isEmpty covers both null and the empty string, so nothing starts before a
        // pick.
        if (TextUtils.isEmpty(pickedDate)) {
            showToast("请选择要恢复到的日期");
            return;
        }
        String date = this.pickedDate;
        String id = this.pickedId;
        showLoadingDialog(date);
        // Only the id goes to the service; the date serves just for the dialog text.
        SyncService.startDataRecover(getContext(), JZApp.getCurrentUserId(), id);
    }

    private void showLoadingDialog(String date) {
        // Built once and reused. It cannot be dismissed by back or an outside tap, so it closes
        // only in showRecoverResult.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.dialog2);
            loadingDialog.setContentView(R.layout.view_data_restore_loading);
            XGifView gifView = loadingDialog.findViewById(R.id.restore_loading_gif);
            gifView.setResourceId(R.drawable.xiaomao, true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        TextView tv = loadingDialog.findViewById(R.id.restore_date_desc);
        // date must have at least ten characters or substring throws; the dashes in those first
        // ten characters become dots.
        tv.setText(String.format("数据在飞快的倒退到%s的那天...",date.substring(0,10).replace('-','.')));
        loadingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the picker, or leaving it with no date picked, keeps the previous choice.
        if (requestCode == REQUEST_PICK_DATE && resultCode == RESULT_OK && data.hasExtra("RES_PICKED_DATE")) {
            pickedDate = data.getStringExtra("RES_PICKED_DATE");
            pickedId = data.getStringExtra("RES_PICKED_ID");
            dateText.setText(pickedDate);
        }
    }
}
