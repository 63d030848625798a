/*
 * Shows the VIP center: membership status, a four-column grid of privileges, and entries to
 * recharge, to payment records and to the full privilege page. loadVipCenter fetches the center
 * data. showVipInfo fills the grid and texts, then updateMemberState derives one of four states
 * from login status and the returned fields and sets the labels. onClick reads memberState to
 * decide where the join button leads. subscribeDataChanges reloads the screen whenever a
 * VipStateEvent arrives on the app status stream, so the screen follows membership changes made
 * elsewhere.
 */
package com.lormevio.accounting.jz.vip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.ItemViewHolder;
import com.lormevio.accounting.ui.recyclerview.BaseRecyclerAdapter;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.data.VipCenterData;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.LoginsActivity;
import com.lormevio.accounting.jz.WebActivity;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.utils.StringUtils;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.DateFormats;
import com.lormevio.accounting.utils.Analytics;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class VipCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four values only need to differ; they are compared and never shown.
     */
    private static final int STATE_NOT_LOGGED_IN = 273;
    private static final int STATE_NOT_OPENED = 274;
    private static final int STATE_OPENED = 275;
    private static final int STATE_AUTO_RENEW = 276;
    /**
     * Starts as not logged in, so a tap on the join button before any data loads leads to login.
     */
    private int memberState = STATE_NOT_LOGGED_IN;
    private TextView recordText;
    private TextView vipNameText;
    private TextView partInText;
    private TextView vipStateText;
    private TextView authorityTipText;
    private TextView moreAuthorityText;
    private VipAuthorityAdapter authorityAdapter;
    /**
     * Replaced by each successful load; if it is null or empty, tapping the more-authority text
     * does nothing.
     */
    private String privilegeUrl;

    public static Intent newIntent(Context context) {
        return new Intent(context, VipCenterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        initViews();
        // Views are set up first because both the load callback and the event subscription write
        // to them.
        loadVipCenter();
        subscribeDataChanges();
        setClickListeners(new int[]{R.id.tv_vip_record});
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recordText = findViewById(R.id.tv_vip_record);

        vipNameText = findViewById(R.id.tv_vip_name);
        partInText = findViewById(R.id.tv_part_in);
        vipStateText = findViewById(R.id.tv_vip_state);
        authorityTipText = findViewById(R.id.tv_authority_tip);
        moreAuthorityText = findViewById(R.id.tv_more_authority);
        RecyclerView authorityView = findViewById(R.id.rv_authority);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        authorityView.setLayoutManager(layoutManager);
        authorityView.setNestedScrollingEnabled(true);

        authorityAdapter = new VipAuthorityAdapter(this);
        authorityView.setAdapter(authorityAdapter);
        setClickListeners(new int[]{R.id.tv_vip_record, R.id.tv_part_in, R.id.tv_more_authority});
    }

    private void loadVipCenter() {
        // Without a network only a toast appears. The texts keep their layout defaults, or the
        // last loaded values, and memberState is unchanged.
        if (!AmountFormatter.isNetworkAvailable(this)) {
            showToastRes(R.string.network_not_connected);
            return;
        }
        showProgress();
        addDisposable(JZApp.getApiService().getVipCenterInfo().compose(JZApp.<ApiResponse<VipCenterData>>workerToMain())
                .subscribe(new Consumer<ApiResponse<VipCenterData>>() {
                    @Override
                    public void accept(ApiResponse<VipCenterData> apiResponse) throws Exception {
                        hideProgress();
                        // A response that is not a success only hides progress, while a request
                        // error also shows a failure toast.
                        if (apiResponse.isSuccess()) {
                            showVipInfo(apiResponse.getResult());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        showToast("请求会员中心数据失败！");
                    }
                }));
    }

    /**
     * 展示会员中心信息
     */
    private void showVipInfo(VipCenterData d) {
        privilegeUrl = d.getPrivilegeUrl();
        authorityTipText.setText(d.getAuthorityTip());
        // The link to the full privilege page is made visible only once data has arrived.
        moreAuthorityText.setVisibility(View.VISIBLE);
        moreAuthorityText.setText(d.getMoreAuthorityText());
        authorityAdapter.setData(d.getAuthorities());
        updateMemberState(d);
    }

    private void updateMemberState(VipCenterData d) {
        // Login is checked first, so an unregistered user is STATE_NOT_LOGGED_IN whatever
        // vipStatus says. For a registered user, vipStatus 0 gives not opened; vipStatus 1 with
        // rechargeType 5 gives auto renew; vipStatus 1 with rechargeType 2 gives opened.
        if (!JZApp.requireUser().isUserRegistered()) {
            memberState = STATE_NOT_LOGGED_IN;
        } else {
            if (d.getVipStatus() == 0) {
                //未开会员
                memberState = STATE_NOT_OPENED;
            } else if (d.getRechargeType() == 5) {
                //自动续费
                memberState = STATE_AUTO_RENEW;
            } else {
                //会员
                memberState = STATE_OPENED;
            }
        }

        switch (memberState) {
            case STATE_NOT_LOGGED_IN://未登录
                recordText.setVisibility(View.GONE);
                partInText.setText("立即加入");
                vipNameText.setText("立即登录");
                vipStateText.setText("暂未开通");
                break;
            case STATE_NOT_OPENED: //没开会员
                recordText.setVisibility(View.VISIBLE);
                partInText.setText("立即加入");
                vipNameText.setText(d.getVipName());
                vipStateText.setText("暂未开通");
                break;
            case STATE_OPENED://已开通会员
            case STATE_AUTO_RENEW://开通了自动续费
                recordText.setVisibility(View.VISIBLE);
                partInText.setText("立即续费");
                vipNameText.setText(d.getVipName());
                // Only the two opened states reach this. The expiry string is parsed by
                // DateFormats.parseDate, reformatted as yyyy.MM.dd and followed by 到期.
                String dateStr = new SimpleDateFormat("yyyy.MM.dd").format(DateFormats.parseDate(d.getExpireDate()));
                vipStateText.setText(String.format("%s到期", dateStr));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_vip_record:
                Analytics.onEvent(this, "vip_center_pay_record", "会员中心-充值记录");
                startActivity(VipRecordActivity.newIntent(this));
                break;
            case R.id.tv_part_in:
                Analytics.onEvent(this, "vip_enter", "会员中心-立即加入");
                // The choice uses memberState from the most recent successful load.
                if (memberState == STATE_NOT_LOGGED_IN) {
                    startActivity(LoginsActivity.createIntent(this, 0, false));
                } else if (memberState == STATE_AUTO_RENEW) {
                    // An auto-renewing member gets this toast instead of the recharge screen.
                    showToast("您已经在苹果手机开通连续包月功能，如果想要续费请在苹果手机取消连续包月！");
                } else {
                    startActivity(VipRechargeActivity.newIntent(this));
                }
                break;
            case R.id.tv_more_authority:
                Analytics.onEvent(this, "privilege", "查看完整特权");
                // Without a privilege url the tap is logged but nothing opens.
                if (StringUtils.isNotEmpty(privilegeUrl)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("WEBPAGE_URL", privilegeUrl);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    private void subscribeDataChanges() {
        // Events of any other type are ignored. Each VipStateEvent runs a full reload, with its
        // own network check and progress display.
        addDisposable(JZApp.getAppStatus().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                if (object instanceof VipStateEvent) {
                    loadVipCenter();
                }
            }
        }));
    }

    /**
     * Binds each privilege to its name and icon in a grid cell.
     */
    public static class VipAuthorityAdapter extends BaseRecyclerAdapter<VipCenterData.VipAuthorityItem> {

        public VipAuthorityAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_vip_authority;
        }

        @Override
        public void convert(ItemViewHolder holder, VipCenterData.VipAuthorityItem item, int position) {
            holder.setText(R.id.item_vip_name, item.getName());
            ImageView icon = holder.getView(R.id.item_vip_icon);
            // The icon loads only for a non-empty url; else a null load clears a recycled row's icon.
            if (StringUtils.isNotEmpty(item.getIconUrl())) {
                Picasso.with(context).load(Uri.parse(item.getIconUrl())).into(icon);
            } else {
                Picasso.with(context).load((Uri) null).into(icon);
            }
        }
    }
}
