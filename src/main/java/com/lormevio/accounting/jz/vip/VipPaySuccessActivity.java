/*
 * Confirms a finished VIP payment. It shows the amount, pay state and expiry passed in through
 * newIntent, writes a member privilege config for the current user, and starts a data sync.
 * onCreate reads the extras first because loadUserInfo formats them into the views. The payer
 * label arrives asynchronously once the user record loads. The confirm button opens the main
 * activity with a fragment extra naming MineFragment.
 */
package com.lormevio.accounting.jz.vip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.d.BookModeEvent;
import com.lormevio.accounting.db.PrivilegeConfig;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.sync.SyncService;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.StringUtils;

public class VipPaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private static final String PARAM_PAY = "PARAM_PAY";
    private static final String PARAM_STATE = "PARAM_STATE";
    private static final String PARAM_EXPIRE_TIME = "PARAM_EXPIRE_TIME";

    private String payAmount;
    private String payState;
    private String expireTime;

    private TextView payAmountView;
    private TextView payStateView;
    private TextView expireTimeView;
    private Logger logger = new Logger();

    /**
     * All three values are shown as given. A missing extra reads back as null, and String.format
     * prints it as "null".
     */
    public static Intent newIntent(Context context, String payAmount, String payState, String expireTime) {
        Intent intent = new Intent(context, VipPaySuccessActivity.class);
        intent.putExtra(PARAM_PAY, payAmount);
        intent.putExtra(PARAM_STATE, payState);
        intent.putExtra(PARAM_EXPIRE_TIME, expireTime);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay_success);
        readExtras(getIntent());
        initViews();
        loadUserInfo();
        saveVipConfig();
        syncUserData();
    }

    private void readExtras(Intent intent) {
        payAmount = intent.getStringExtra(PARAM_PAY);
        payState = intent.getStringExtra(PARAM_STATE);
        expireTime = intent.getStringExtra(PARAM_EXPIRE_TIME);
    }

    private void initViews() {
        payAmountView = findViewById(R.id.tv_pay);
        payStateView = findViewById(R.id.tv_pay_state);
        expireTimeView = findViewById(R.id.tv_expire_time);
        setClickListeners(new int[]{R.id.tv_vip_success});
    }

    private void loadUserInfo() {
        addDisposable(DataManager.getInstance().getUserService()
                .getUser(this, JZApp.getCurrentUserId())
                .compose(JZApp.<User>workerToMain())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        // The label uses the real name if present, otherwise the masked mobile
                        // number, otherwise an empty prefix before the amount.
                        if (StringUtils.isNotEmpty(user.getRealName())) {
                            payAmountView.setText(String.format("%s已支付%s元", user.getRealName(), payAmount));
                        } else if (StringUtils.isNotEmpty(user.getMobileNo())) {
                            payAmountView.setText(String.format("%s已支付%s元", AmountFormatter.maskMobile(user.getMobileNo()), payAmount));
                        } else {
                            payAmountView.setText(String.format("%s已支付%s元", "", payAmount));
                        }
                    }
                }));
        // Set at once from the extras, before the user record arrives.
        payStateView.setText(String.format("成功办理%s", payState));
        expireTimeView.setText(String.format("到期时间：%s", expireTime));
    }

    private void saveVipConfig() {
        // A new config with member values. formType is not set, so it keeps the constructor's
        // default.
        PrivilegeConfig config = new PrivilegeConfig(JZApp.getCurrentUserId());
        config.setSkipLaunchPage(0);//是否跳过广告页  0否 1是
        config.setHideAdvertising(1);//是否隐藏广告  0否 1是
        config.setShowMic(1);//是否显示语音记账  0否 1是
        config.setTopicStick(1);//主题评论是否置顶  0否 1是
        addDisposable(DataManager.getInstance().getPrivilegeConfigService()
                .addConfig(this,config, JZApp.getCurrentUserId())
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer num) throws Exception {
                        // The event is posted only when addConfig reports at least one row. Type 1
                        // is the number VipManagerActivity uses for its hideAdvertising switch.
                        if (num > 0) {
                            JZApp.getAppStatus().post(new BookModeEvent(1));
                            logger.info("设置会员配置成功");
                        }
                    }
                }));
    }

    private void syncUserData() {
        SyncService.startSync(context, true, JZApp.getCurrentUser().getUserId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vip_success:
                // The standard intent URI names MainActivity in this package by replacing pkg with
                // getPackageName(), and S.fragment adds a string extra "fragment" with the value
                // MineFragment.
                Uri uri = Uri.parse(
                        "intent:#Intent;component=pkg/com.lormevio.accounting.jz.MainActivity;S.fragment=MineFragment;end".trim()
                                .replace("pkg", getPackageName()));
                Intent intent = AmountFormatter.getIntentForUri(this, uri);
                startActivity(intent);
                break;
        }
    }
}
