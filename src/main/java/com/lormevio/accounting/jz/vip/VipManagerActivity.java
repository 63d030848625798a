/*
 * Runs the VIP settings screen: five switches that edit the current user's privilege config, and
 * rows for benefits, data recovery and contacting the support group. onCreate binds the views and
 * listeners, then loads the stored config, or a new one for the current user when none is stored,
 * into privilegeConfig and sets the switches from it. A separate update-check request fetches the
 * group number kept in wechatGroupNumber. When the user changes a switch, VIP status is checked
 * first and the change is reverted for non-members. Any change that differs from privilegeConfig
 * is written to it and saved on a worker thread. After the save, a BookModeEvent carrying that
 * switch's type number is posted and the app's privilege config is refreshed. Each clickable row
 * is also gated on VIP status.
 */
package com.lormevio.accounting.jz.vip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.d.BookModeEvent;
import com.lormevio.accounting.db.PrivilegeConfig;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.e.MessageDialog;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.AboutUsData;
import com.lormevio.accounting.utils.Analytics;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.PermissionUtils;
import com.lormevio.accounting.utils.StringUtils;

public class VipManagerActivity extends BaseActivity implements View.OnClickListener {

    private SwitchCompat splashSwitch;
    private SwitchCompat findSwitch;
    private SwitchCompat topicSwitch;
    private SwitchCompat micSwitch;
    private SwitchCompat formSwitch;
    /**
     * Comes from the update check and stays null if that request fails or returns no data;
     * contactWechatGroup then shows a load-failure toast.
     */
    private String wechatGroupNumber;
    /**
     * Null until loadConfigAndUpdate delivers. Each switch listener checks for null, so a change
     * made before then is not saved.
     */
    private PrivilegeConfig privilegeConfig;

    public static Intent newIntent(Context context) {
        return new Intent(context, VipManagerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_manager);
        initViews();
        loadConfigAndUpdate();
        setClickListeners(new int[]{R.id.rl_contact_us, R.id.rl_vip_welfare, R.id.rl_data_recover});
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        RelativeLayout showMic = findViewById(R.id.rl_mic);
        // 仅 dev 和 belnorex 渠道显示语音记账开关
        if (!"dev".equals("zhangbu") && !"belnorex".equals("zhangbu")) {
            showMic.setVisibility(View.GONE);
        }

        splashSwitch = findViewById(R.id.switch_splash);
        findSwitch = findViewById(R.id.switch_find);
        topicSwitch = findViewById(R.id.switch_topic);
        micSwitch = findViewById(R.id.switch_mic);
        formSwitch = findViewById(R.id.switch_form);

        splashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed tells a user tap apart from setChecked calls made in code, such as
                // those in applyPrivilegeSwitches or the revert below. Only a user tap is logged
                // and checked for VIP status.
                if (buttonView.isPressed()) {//手动触发
                    Analytics.onEvent(context, "sup_function_load_switch", "高级功能-启动页寄语开关");
                    if (requireVipOrToast()) {
                        // For a non-member the switch is flipped back and the listener returns
                        // before the save step.
                        splashSwitch.setChecked(!isChecked);
                        return;
                    }
                }
                // This switch is inverted: checked stores 0 in skipLaunchPage and unchecked stores
                // 1.
                int hideAdvertising = isChecked ? 0 : 1;
                // Saves only when the stored value differs, so setting the switch to the value
                // already held writes nothing. Type 0 names this setting in the posted event.
                if (privilegeConfig != null && privilegeConfig.getSkipLaunchPage() != hideAdvertising) {
                    privilegeConfig.setSkipLaunchPage(hideAdvertising);
                    savePrivilegeConfig(privilegeConfig, 0);
                }
            }
        });
        findSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    Analytics.onEvent(context, "sup_function_find_switch", "高级功能-发现页开关");
                    if (requireVipOrToast()) {
                        findSwitch.setChecked(!isChecked);
                        return;
                    }
                }
                // Also inverted: checked stores 0 in hideAdvertising. A real change is saved with
                // type 1.
                int hideAdvertising = isChecked ? 0 : 1;
                if (privilegeConfig != null && privilegeConfig.getHideAdvertising() != hideAdvertising) {
                    privilegeConfig.setHideAdvertising(hideAdvertising);
                    savePrivilegeConfig(privilegeConfig, 1);
                }
            }
        });
        topicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    Analytics.onEvent(context, "sup_function_community_switch", "高级功能-社区评论置顶开关");
                    if (requireVipOrToast()) {
                        topicSwitch.setChecked(!isChecked);
                        return;
                    }
                }
                // Direct mapping: checked stores 1 in topicStick. A real change is saved with type
                // 2.
                if (privilegeConfig != null && privilegeConfig.getTopicStick() != (isChecked ? 1 : 0)) {
                    privilegeConfig.setTopicStick(isChecked ? 1 : 0);
                    savePrivilegeConfig(privilegeConfig, 2);
                }
            }
        });
        micSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    Analytics.onEvent(context, "sup_function_voice_switch", "高级功能-语音记账开关");
                    if (requireVipOrToast()) {
                        micSwitch.setChecked(!isChecked);
                        return;
                    }
                }
                // Direct mapping: checked stores 1 in showMic. A real change is saved with type 3.
                if (privilegeConfig != null && privilegeConfig.getShowMic() != (isChecked ? 1 : 0)) {
                    privilegeConfig.setShowMic(isChecked ? 1 : 0);
                    savePrivilegeConfig(privilegeConfig, 3);
                }
            }
        });
        formSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    Analytics.onEvent(context, "sup_function_voice_switch", "高级功能-报表开关");
                    if (requireVipOrToast()) {
                        formSwitch.setChecked(!isChecked);
                        return;
                    }
                }
                // Direct mapping: checked stores 1 in formType. A real change is saved with type
                // 4.
                if (privilegeConfig != null && privilegeConfig.getFormType() != (isChecked ? 1 : 0)) {
                    privilegeConfig.setFormType(isChecked ? 1 : 0);
                    savePrivilegeConfig(privilegeConfig, 4);
                }
            }
        });
    }

    private void loadConfigAndUpdate() {
        // 加载用户配置
        addDisposable(DataManager.getInstance().getPrivilegeConfigService()
                .getPrivilegeConfig(this, JZApp.getCurrentUser().getUserId())
                .compose(JZApp.<PermissionUtils<PrivilegeConfig>>workerToMain())
                .subscribe(new Consumer<PermissionUtils<PrivilegeConfig>>() {
                    @Override
                    public void accept(PermissionUtils<PrivilegeConfig> configPermissionUtils) throws Exception {
                        // When nothing is stored, a new config for the current user is used, so
                        // the switches show its defaults. It is written only if a switch later
                        // changes a value.
                        if (configPermissionUtils.isPresent()) {
                            privilegeConfig = configPermissionUtils.get();
                        } else {
                            PrivilegeConfig config = new PrivilegeConfig(JZApp.getCurrentUserId());
                            privilegeConfig = config;
                        }
                        applyPrivilegeSwitches(privilegeConfig);
                    }
                }));
        // 检查更新，拿到微信群信息
        addDisposable(JZApp.getApiService()
                .checkForUpdate("4.3.7", AmountFormatter.getChannel(this))
                .compose(JZApp.<ApiResponse<AboutUsData>>workerToMain())
                .subscribe(new Consumer<ApiResponse<AboutUsData>>() {
                    @Override
                    public void accept(ApiResponse<AboutUsData> updateInfo) throws Exception {
                        hideProgress();
                        if (!updateInfo.isSuccess()) {
                            logger.d("get start data failed!->" + updateInfo);
                            return;
                        }
                        AboutUsData data = updateInfo.getResult();
                        if (data != null) {
                            wechatGroupNumber = data.getWechatGroup();
                        } else {
                            logger.d("get start data failed!->" + updateInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        logger.d("checkForUpdate failed!", throwable);
                    }
                }));
    }

    /**
     * For non-members the switches show a new default config instead of the stored one, while the
     * privilegeConfig field keeps the loaded object. setChecked here runs the listeners with
     * isPressed false, so they skip the VIP check and save any shown value that differs from
     * privilegeConfig.
     */
    private void applyPrivilegeSwitches(PrivilegeConfig privilegeConfig) {
        if (!JZApp.getCurrentUser().isVipUser()) {
            privilegeConfig= new PrivilegeConfig(JZApp.getCurrentUserId());
        }
        // The splash and find switches are checked when their stored flag is 0. The mic, form and
        // topic switches are checked when theirs is 1.
        splashSwitch.setChecked(privilegeConfig.getSkipLaunchPage() == 0);//是否跳过广告页  0否 1是
        findSwitch.setChecked(privilegeConfig.getHideAdvertising() == 0);//是否隐藏广告  0否 1是
        micSwitch.setChecked(privilegeConfig.getShowMic() == 1);//是否显示语音记账  0否 1是
        formSwitch.setChecked(privilegeConfig.getFormType() == 1);
        topicSwitch.setChecked(privilegeConfig.getTopicStick() == 1);//主题评论是否置顶  0否 1是
        splashSwitch.setVisibility(View.VISIBLE);
        findSwitch.setVisibility(View.VISIBLE);
        micSwitch.setVisibility(View.VISIBLE);
        topicSwitch.setVisibility(View.VISIBLE);
        formSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Only subscribeOn is used, so the consumer runs on the worker thread. The event and the
     * refresh happen only after saveConfig emits.
     */
    private void savePrivilegeConfig(PrivilegeConfig config, final int type) {
        addDisposable(DataManager.getInstance().getPrivilegeConfigService()
                .saveConfig(this, JZApp.getCurrentUserId(), config)
                .subscribeOn(JZApp.workerThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        JZApp.getAppStatus().post(new BookModeEvent(type));
                        JZApp.refreshPrivilegeConfig();
                    }
                }));
    }

    /**
     * Returns true, after showing a toast, when the current user is not a member. Callers stop
     * when it returns true.
     */
    private boolean requireVipOrToast() {
        if (!JZApp.getCurrentUser().isVipUser()) {
            showToast("需要开启会员");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_vip_welfare:
                Analytics.onEvent(context, "sup_function_vip_weal", "高级功能-会员福利");
                if (requireVipOrToast()) {
                    return;
                }
                startActivity(VipBenefitActivity.newIntent(this));
                break;
            case R.id.rl_data_recover:
                Analytics.onEvent(context, "sup_function_data_recovery", "高级功能-数据恢复");
                if (requireVipOrToast()) {
                    return;
                }
                startActivity(VipDataRecoverActivity.newIntent(this));
                break;
            case R.id.rl_contact_us:
                Analytics.onEvent(context, "sup_function_contact_us", "高级功能-联系我们");
                if (requireVipOrToast()) {
                    return;
                }
                contactWechatGroup();
                break;
        }
    }

    private void contactWechatGroup() {
        if (StringUtils.isNotEmpty(wechatGroupNumber)) {
            copyWechatGroupNumber(wechatGroupNumber);
        } else {
            showToast("微信群号加载失败！");
        }
    }

    private void copyWechatGroupNumber(String wechatGroupNumber) {
        // The number is placed on the clipboard before the dialog is shown, so it is there even if
        // the user cancels.
        final ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("微信群号", wechatGroupNumber));
        String tip = "已复制鱼仔微信\n添加鱼仔，邀你加入官方微信群";
        tip = tip.replace("有鱼记账", getResources().getString(R.string.app_name));
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(tip).setPositiveButton("打开微信", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any exception from getting or starting the launch intent for that package is
                // reported with a not-installed toast.
                try {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("未安装微信");
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


}
