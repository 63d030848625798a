/*
 * Drives the "more settings" screen: a switch and row for the current user's parent-category mode,
 * rows that open other screens, logout, and icons showing which of WeChat, QQ and phone are bound
 * to the account. Most actions first check JZApp.getCurrentUser().isUserRegistered() and, for
 * unregistered users, offer a login dialog instead. Binding state comes from an API query whose
 * outcome is recorded in queryFailed before the icons are drawn. Events from the app status bus
 * hide the progress indicator and re-query bindings, finish the screen or re-sync the switch.
 * Eight quick taps on a hidden view dump the public fields of two build-flag classes.
 */
package com.lormevio.accounting.jz.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.AppFeatureFlags;
import com.lormevio.accounting.BuildConfigFlags;
import com.lormevio.accounting.R;
import com.lormevio.accounting.event.BooksRefreshEvent;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserExtra;
import com.lormevio.accounting.e.MessageDialog;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.DataManagementActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.LoginsActivity;
import com.lormevio.accounting.jz.ShowAndCommonActivity;
import com.lormevio.accounting.jz.chargeCategory.OpenParentCategoryActivity;
import com.lormevio.accounting.jz.chargeCategory.ParentCategoryListActivity;
import com.lormevio.accounting.jz.remind.RemindListActivity;
import com.lormevio.accounting.jz.vip.VipManagerActivity;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.BindState;
import com.lormevio.accounting.sync.SyncService;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Analytics;
import com.skin.loader.ResourceManager;
import com.skin.loader.SkinManager;

import java.lang.reflect.Field;

/**
 * 更多设置
 */

public class SetupMoreActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set on either failure path of the binding query, cleared as a query starts.
     * updateBindIcons draws the icons only while it is false.
     */
    private boolean queryFailed;

    /**
     * initViews runs before observeDataEvents, so the binding query may already be in flight when
     * the event subscription is made. The ids passed to setClickListeners all have cases in
     * onClick; category_manager and log_out get their listener in initViews instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_more);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initViews();
        observeDataEvents();
        setClickListeners(new int[]{R.id.account_remind,R.id.vip_manager,R.id.ll_user_account,R.id.show_and_common,
                R.id.data_management, R.id.recycle_bin});
    }

    /**
     * The logout row and the binding query depend on registration state read once here. A later
     * login or logout reaches this screen only through the events handled in observeDataEvents.
     */
    private void initViews() {
        View logout = findViewById(R.id.log_out);
        if (JZApp.getCurrentUser().isUserRegistered()) {
            logout.setVisibility(View.VISIBLE);
            logout.setOnClickListener(this);
        } else {
            logout.setVisibility(View.GONE);
        }

        setupCategorySwitch();

        setupDebugTrigger();

        if (JZApp.getCurrentUser().isUserRegistered()) {
            loadUserBindings();
        }
    }

    /**
     * The switch starts checked only for a registered user whose category flag is exactly 1; flags
     * 0 and -1 both show it off. The listener reads the user again on each change instead of
     * reusing the value captured here.
     */
    private void setupCategorySwitch() {
        View categoryManagerView = findViewById(R.id.category_manager);
        categoryManagerView.setOnClickListener(this);
        SwitchCompat switchCategory = (SwitchCompat) findViewById(R.id.switch_category);
        User currentUser = JZApp.getCurrentUser();
        switchCategory.setChecked(currentUser.isUserRegistered() && currentUser.getCategoryFlag() == 1);
        switchCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                User currentUser = JZApp.getCurrentUser();
                if (currentUser.isUserRegistered()) {

                    if (isChecked) {
                        // A flag of -1 does not turn the mode on here: the user is sent to
                        // OpenParentCategoryActivity and the switch is put back to off. Any other
                        // flag value (for example 0) is set straight to 1 and saved.
                        if (currentUser.getCategoryFlag() == -1) {
                            startActivity(new Intent(getContext(), OpenParentCategoryActivity.class));
                            buttonView.setChecked(false);
                        } else {
                            categoryManagerView.setEnabled(true);
                            currentUser.setCategoryFlag(1);
                            showToast("开启大类成功");
                            saveUser(currentUser);
                        }
                    } else {
                        // Turning off only acts when the flag is 1. The switch is forced back on
                        // and the flag is left untouched, so the change happens only if the dialog
                        // is confirmed.
                        if (currentUser.getCategoryFlag() == 1) {
                            // keep the switch on until the user confirms
                            buttonView.setChecked(true);
                            showCloseCategoryDialog();
                        }
                    }
                } else {
                    // The unregistered case never leaves the switch on; it resets it and offers
                    // login, which opens LoginsActivity with mode 0.
                    buttonView.setChecked(false);
                    new MessageDialog(getContext()).setMessage("亲，登录后才能使用类别管理哦").setPositiveButton("登录",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(LoginsActivity.createIntent(getContext(),0));
                        }
                    }).setNegativeButton("取消",null).show();
                }
            }
        });
    }

    /**
     * Confirming sets the flag to 0 and saves the user through saveUser. Cancelling leaves both
     * the flag and the switch (already forced back on) unchanged.
     */
    private void showCloseCategoryDialog() {
        new MessageDialog(this).setTitle("确认要关闭一级分类？")
                .setMessage("关闭后报表中不会显示大类的收支情况哦！若想再次开启，记一笔类别设置和收支分类管理都可打开。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        User currentUser = JZApp.getCurrentUser();
                        currentUser.setCategoryFlag(0);
                        saveUser(currentUser);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * The counter and timestamp live in the anonymous listener, so they persist across taps for
     * the life of this view.
     */
    private void setupDebugTrigger() {
        // eight quick taps show the build info
        findViewById(R.id.debug_msg).setOnClickListener(new View.OnClickListener() {
            int clickCount = 0;
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // A tap within 400 ms of the previous one extends the run; a longer gap restarts
                // it at 1. Because lastClickTime starts at 0, the first tap always restarts the
                // run. Example: taps every 300 ms reach a count of 8 on the eighth tap; a 500 ms
                // pause before the fifth tap resets the count to 1.
                if (currentTime - lastClickTime <= 400) {
                    clickCount += 1;
                } else {
                    clickCount = 1;
                }
                lastClickTime = currentTime;
                // The count is not reset after showing, so each further quick tap past the eighth
                // opens the dialog again.
                if (clickCount >= 8) {
                    showBuildInfo();
                }
            }
        });
    }

    /**
     * queryFailed is cleared before the request so that a failure left by an earlier query does
     * not block the icons on a later success. Both callbacks hide the progress shown here.
     */
    private void loadUserBindings() {

        showProgress();
        queryFailed = false;
        addDisposable(JZApp.getApiService().queryBindState(JZApp.getCurrentUser().getUserId()).compose(JZApp.<ApiResponse<BindState>>workerToMain())
                .subscribe(new Consumer<ApiResponse<BindState>>() {
                    @Override
                    public void accept(ApiResponse<BindState> response) throws Exception {
                        hideProgress();
                        if (response.isSuccess()) {
                            updateBindIcons(response.getResult());
                        } else {
                            // A non-success response logs its code and shows the server's
                            // description. A thrown error in the second consumer only sets the
                            // flag, with no message to the user.
                            logger.d("queryUserBind failed ! code = " + response.getCode());
                            showToast(response.getDesc());
                            queryFailed = true;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        hideProgress();
                        queryFailed = true;
                    }
                }));
    }

    /**
     * The WeChat and QQ icons are hidden whenever the third-party-login flag is set, whatever the
     * binding state.
     */
    private void updateBindIcons(BindState bindIcons) {
        boolean isSkinning = SkinManager.getInstance().hasSkinPlugin();
        JZImageView bWeChat = (JZImageView) findViewById(R.id.b_weixin);
        JZImageView bqq = (JZImageView) findViewById(R.id.b_qq);
        JZImageView bphone = (JZImageView) findViewById(R.id.b_phone);
        if (AppFeatureFlags.hideThirdPartyLogin) {
            bWeChat.setVisibility(View.GONE);
            bqq.setVisibility(View.GONE);
        }

        ResourceManager resources = SkinManager.getInstance().getResourceManager();

        // The skin's ResourceManager is asked first; a result of -1 is treated as "not found" and
        // the app's own color resource is used instead. The same rule applies to the unbound
        // color.
        int bindColor = resources.getColor("skin_color_text_third");
        if (bindColor == -1) {
            bindColor = ContextCompat.getColor(this, R.color.skin_color_text_third);
        }
        int unbindColor = resources.getColor("skin_color_text_second");
        if (unbindColor == -1) {
            unbindColor = ContextCompat.getColor(this, R.color.skin_color_text_second);
        }

        // Each service is drawn independently: bound selects its "on" drawable and the bound
        // color, unbound selects its "off" drawable and the unbound color. Example: WeChat bound
        // and QQ not bound gives weixin_on with the bound color and qq_off with the unbound color.
        if (!queryFailed) {
            int wcBindImg, qqBindImg;
            int bWechatImage, bQQImage, bPhoneImage;
            if (bindIcons.isWeixinBound()) {
                wcBindImg = R.drawable.weixin_on;
                bWechatImage = bindColor;
            } else {
                wcBindImg = R.drawable.weixin_off;
                bWechatImage = unbindColor;
            }
            if (bindIcons.isQqBound()) {
                qqBindImg = R.drawable.qq_on;
                bQQImage = bindColor;
            } else {
                qqBindImg = R.drawable.qq_off;
                bQQImage = unbindColor;
            }
            int phoneBindImg;
            if (bindIcons.isPhoneBound()) {
                phoneBindImg = R.drawable.phone_on;
                bPhoneImage = bindColor;
            } else {
                phoneBindImg = R.drawable.phone_off;
                bPhoneImage = unbindColor;
            }

            bWeChat.setImageResource(wcBindImg);
            bqq.setImageResource(qqBindImg);
            bphone.setImageResource(phoneBindImg);

            // Tinting is applied only while a skin plugin is loaded; otherwise the drawables show
            // with their own colors.
            if (isSkinning) {
                bWeChat.setImageState(new JZImageView.ImageStateBuilder().tintColor(bWechatImage));
                bqq.setImageState(new JZImageView.ImageStateBuilder().tintColor(bQQImage));
                bphone.setImageState(new JZImageView.ImageStateBuilder().tintColor(bPhoneImage));
            }


        }
    }

    @Override
    public void onClick(View v) {
        // Each case either starts a screen or delegates to a helper that applies login or network
        // checks first. Some cases also record an analytics event.
        switch (v.getId()) {
            case R.id.account_remind:
                startActivity(new Intent(getContext(), RemindListActivity.class));
                Analytics.onEvent(JZApp.getContext(),"mine_remind","提醒");
                break;
            case R.id.vip_manager:
                Analytics.onEvent(context,"vip_super_function_manager","会员高级功能管理");
                startActivity(VipManagerActivity.newIntent(this));
                break;
            case R.id.category_manager:
                // Uses the same rule as the switch: a flag of -1 leads to the setup guide, any
                // other value to the category list.
                if (JZApp.getCurrentUser().isUserRegistered()) {
                    if (JZApp.getCurrentUser().getCategoryFlag() == -1) {
                        //进入开启一级分类引导页
                        startActivity(new Intent(getContext(), OpenParentCategoryActivity.class));
                    } else {
                        //进入一级分类列表
                        startActivity(new Intent(getContext(), ParentCategoryListActivity.class));
                    }
                }else {
                    new MessageDialog(getContext())
                            .setMessage("亲，登录后才能使用类别管理哦")
                            .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(LoginsActivity.createIntent(getContext(),0));
                                }
                    }).setNegativeButton("取消",null).show();
                }
                break;
            case R.id.ll_user_account:
                openUserAccount();
                break;
            case R.id.show_and_common:
                startActivity(new Intent(this, ShowAndCommonActivity.class));
                break;
            case R.id.data_management:
                startActivity(new Intent(this, DataManagementActivity.class));
                break;
            case R.id.recycle_bin:
                Analytics.onEvent(getContext(),"Recycle_bin_click","回收站-点击回收站");
                openRecycleBin();
                break;
            case R.id.log_out:
                confirmLogout();
                break;
            default:
                break;
        }
    }

    /**
     * Registration is checked again because the user may have changed since the row was shown. The
     * progress shown on confirm is hidden by the next BooksRefreshEvent or VipStateEvent seen in
     * observeDataEvents, or by onDestroy.
     */
    private void confirmLogout() {
        if (JZApp.getCurrentUser().isUserRegistered()) {
            new AlertDialog.Builder(getContext())
                    .setTitle("温馨提示")
                    .setMessage("退出登录后,后续记账请登录同个账号哦")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProgress();
                            SyncService.startLogout(getContext());
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * There are three outcomes in order: an unregistered user gets a login prompt, a registered
     * user without a network gets a toast, and only a registered user with a network opens
     * UserAccountActivity.
     */
    private void openUserAccount() {
        if (!JZApp.getCurrentUser().isUserRegistered()) {
            new MessageDialog(this)
                    .setMessage("您当前未登录账号,是否登录?")
                    .setPositiveButton("登录",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(LoginsActivity.createIntent(getContext(),0));
                        }
                    }).setNegativeButton("取消",null).show();
        } else if (!AmountFormatter.isNetworkAvailable(this)) {
            showToast("网络不可用，请检查网络连接");
        } else {
            startActivity(new Intent(this, UserAccountActivity.class));
        }
    }

    /**
     * When BuildConfigFlags.skipLoginCheck is true the registration check is skipped entirely and
     * the recycle bin always opens.
     */
    private void openRecycleBin(){
        if(!BuildConfigFlags.skipLoginCheck){
            if(!JZApp.getCurrentUser().isUserRegistered()){
                new MessageDialog(getContext())
                        .setMessage("亲，登录后才能使用回收站功能哦")
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.onEvent(getContext(),"recyclebin_tologin","回收站去登陆");
                                startActivity(LoginsActivity.createIntent(getContext(),0));
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
                // The return keeps an unregistered user from falling through to the recycle bin
                // screen behind the dialog.
                return;
            }
        }
        startActivity(new Intent(getContext(),RecycleBinActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress indicator still showing from the binding query or a logout before
        // the activity is torn down.
        hideProgress();
        super.onDestroy();
    }

    /**
     * getFields returns only public fields, including inherited ones, and each value is read
     * statically with a null receiver. Each line takes the form name：value.
     */
    private void showBuildInfo() {
        StringBuilder builder = new StringBuilder();

        try {
            builder.append("--------BaseBuildInfo--------\n");
            Field[] baseBuildInfoFields = AppFeatureFlags.class.getFields();
            for (Field field : baseBuildInfoFields) {
                builder.append(field.getName());
                builder.append("：");
                builder.append(field.get(null));
                builder.append("\n");
            }

            builder.append("\n--------BuildInfo--------\n");
            Field[] buildInfoFields = BuildConfigFlags.class.getFields();
            for (Field field : buildInfoFields) {
                builder.append(field.getName());
                builder.append("：");
                builder.append(field.get(null));
                builder.append("\n");
            }
        } catch (Exception e) {
            // Any reflection failure, such as an inaccessible field or a non-static field read
            // with a null receiver, drops the whole dialog without a message.
            return;
        }

        new MessageDialog(this)
                .setMessage(builder)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Only BooksRefreshEvent and VipStateEvent are acted on, and both hide the progress indicator.
     * Every other object posted to the bus is ignored.
     */
    private void observeDataEvents() {
        addDisposable(JZApp.getAppStatus().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if(o instanceof BooksRefreshEvent || o instanceof VipStateEvent){
                    hideProgress();
                    if (o instanceof VipStateEvent) {
                        VipStateEvent event = (VipStateEvent) o;
                        // Silent events stop after hiding progress. A logged-in event refreshes
                        // the binding icons. A logged-out event closes the screen if the user
                        // changed, and otherwise only re-syncs the switch.
                        if (!event.silent) {
                            if (event.loggedIn) {
                                loadUserBindings();
                            } else {
                                if (event.isUserChanged()) {
                                    finish();
                                } else {
                                    refreshCategorySwitch();
                                }
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * Applies the same checked rule as setupCategorySwitch, for a user who may have changed since
     * then.
     */
    private void refreshCategorySwitch() {
        SwitchCompat switchCategory = (SwitchCompat) findViewById(R.id.switch_category);
        User currentUser = JZApp.getCurrentUser();
        switchCategory.setChecked(currentUser.isUserRegistered() && currentUser.getCategoryFlag() == 1);
    }

    private void applyUserExtra(UserExtra extra) {
        // The update is fired with its Integer result discarded and no error consumer.
        DataManager.getInstance().getUserExtraService().updateUserExtra(this, extra).compose(JZApp.<Integer>workerToMain()).subscribe();
    }

    /**
     * The update runs on the worker thread, and with no observeOn the consumer also runs there. On
     * success a VipStateEvent carrying the saved user is posted and data listeners are notified;
     * this activity's own bus subscription receives that event too.
     */
    private void saveUser(final User user) {
        DataManager.getInstance().getUserService().updateUser(getApplicationContext(), user)
                .subscribeOn(JZApp.workerThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        handleSaved(aLong);
                    }

                    // The returned id is not used; the event is built from the user object passed
                    // to saveUser.
                    void handleSaved(Long userId) throws Exception {
                        JZApp.getAppStatus().post(new VipStateEvent(user));
                        JZApp.notifyDataChanged();
                    }
                });
    }
}
