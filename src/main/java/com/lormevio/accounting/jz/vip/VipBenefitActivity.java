/*
 * Lists the VIP benefits fetched from the server and lets the user claim each one. onCreate sets
 * up the RecyclerView with a BenefitAdapter, then loadBenefits fetches the list once and either
 * hands it to the adapter or shows the empty view. The adapter binds each row's state. On a tap it
 * either claims the benefit through the API and opens its page in WebActivity for a result, or
 * shows a reused dialog with a code to copy and a link to open. When that page returns with
 * RECEIVE_REQUEST_CODE, onActivityResult redraws the rows so a claimed item shows its new state.
 */
package com.lormevio.accounting.jz.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.Glide;
import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.ItemViewHolder;
import com.lormevio.accounting.ui.recyclerview.BaseRecyclerAdapter;
import com.lormevio.accounting.data.VipBenefitData;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.WebActivity;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.utils.StringUtils;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Analytics;

import java.util.List;

public class VipBenefitActivity extends BaseActivity {

    /**
     * Request code the adapter passes to startActivityForResult after a successful claim;
     * onActivityResult matches it to know the list must be redrawn.
     */
    private static final int RECEIVE_REQUEST_CODE = 1000;
    /**
     * Created in initViews and kept as a field because both the network callback and
     * onActivityResult need it.
     */
    private BenefitAdapter benefitAdapter;
    /**
     * Made visible only when a successful response has no benefits; nothing here hides it again.
     */
    private LinearLayout emptyView;

    public static Intent newIntent(Context context) {
        return new Intent(context, VipBenefitActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_benefit);
        initViews();
        // Runs after initViews because the response callback uses benefitAdapter and emptyView.
        loadBenefits();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        emptyView = findViewById(R.id.empty_list);
        RecyclerView benefitView = findViewById(R.id.rv_benefit);
        benefitView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed twice: once as the Context for inflating rows and loading images,
        // and once as the Activity that calls startActivityForResult so the claim result returns
        // to this screen's onActivityResult.
        benefitAdapter = new BenefitAdapter(this, this);
        benefitView.setAdapter(benefitAdapter);
    }

    private void loadBenefits() {
        // Without a network only a toast appears: no request is made, the list stays blank and the
        // empty view is not shown.
        if (!AmountFormatter.isNetworkAvailable(this)) {
            showToastRes(R.string.network_not_connected);
            return;
        }
        showProgress();
        // The request goes through JZApp.workerToMain and its subscription is handed to
        // addDisposable; both callbacks start by hiding the progress shown just above.
        addDisposable(JZApp.getApiService().getVipBenefits().compose(JZApp.<ApiResponse<VipBenefitData>>workerToMain()).subscribe(new Consumer<ApiResponse<VipBenefitData>>() {
            @Override
            public void accept(ApiResponse<VipBenefitData> benefitDataApiResponse) throws Exception {
                hideProgress();
                // A response that is not a success only hides progress: no data, no empty view and
                // no message.
                if (benefitDataApiResponse.isSuccess()) {
                    List<VipBenefitData.BenefitItem> benefitList = benefitDataApiResponse.getResult().getBenefitList();
                    // For a null or empty list the adapter gets no new data, so it keeps whatever
                    // rows it already had.
                    if (benefitList != null && benefitList.size() > 0) {
                        benefitAdapter.setData(benefitList);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A request error only hides progress; the user sees no message.
                hideProgress();
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read, so any return from the claim page redraws the rows.
        // That picks up the receiveState "1" that receiveBenefit set before the page opened.
        if (requestCode == RECEIVE_REQUEST_CODE) {
            benefitAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isTitleBarVisible() {
        // The base title bar is hidden; the layout's own toolbar, set as the action bar in
        // initViews, takes its place.
        return false;
    }

    /**
     * Static, so it holds no hidden reference to the outer activity; it keeps an explicit one in
     * activity for startActivityForResult. It also owns one reused dialog and the code and url
     * that dialog currently acts on.
     */
    private static class BenefitAdapter extends BaseRecyclerAdapter<VipBenefitData.BenefitItem> {

        /**
         * These are compared with equals against the item's string fields. A receiveState matching
         * neither value leaves the button text as the recycled row last had it.
         */
        private static final String STATUS_UNRECEIVED = "0";
        private static final String STATUS_RECEIVED = "1";
        private Activity activity ;
        /**
         * Compared against invalidState, not receiveState.
         */
        private static final String STATUS_EXPIRED = "1";
        /**
         * receiveType "0" claims directly, and "1", written inline below, opens the code dialog.
         * Any other value does nothing on tap.
         */
        private static final String CODE_TYPE_DIRECT = "0";
        private Dialog bidDialog;
        /**
         * The dialog's listeners are created only once, so they read these fields rather than
         * capturing values. Each showBidDialog call must overwrite both fields.
         */
        private String currentBidCode;
        private String currentBidUrl;

        public BenefitAdapter(Context context, Activity activity) {
            super(context);
            this.activity = activity;
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.layout_item_benefit;
        }

        @Override
        public void convert(ItemViewHolder holder, final VipBenefitData.BenefitItem item, int position) {
            // With no image url nothing is loaded, so a recycled row keeps the image it showed
            // before.
            ImageView ivBenefit = holder.getView(R.id.iv_benefit);
            if (StringUtils.isNotEmpty(item.getImageUrl())) {
                Glide.with(context).load(item.getImageUrl()).into(ivBenefit);
            }
            TextView tvPrizeName = holder.getView(R.id.tv_prizeName);
            TextView tvPrizeType = holder.getView(R.id.tv_prizeType);
            tvPrizeName.setText(item.getPrizeName());
            tvPrizeType.setText(item.getPrizeType());
            holder.setText(R.id.tv_receiveDate, item.getReceiveDate());
            TextView tvGetBenefit = holder.getView(R.id.tv_getBenefit);
            // equals is called on the state itself, so receiveState and invalidState must be
            // non-null here and in the click listener.
            if (item.getReceiveState().equals(STATUS_UNRECEIVED)) {
                tvGetBenefit.setText("领取福利");
            } else if (item.getReceiveState().equals(STATUS_RECEIVED)) {
                tvGetBenefit.setText("已领取");
            }
            // Runs after the receive-state text, so an expired item shows "已失效" whatever its
            // receive state. A valid item gets the layout's colours back, as the row may have
            // shown an expired one.
            if (item.getInvalidState().equals(STATUS_EXPIRED)) {
                tvPrizeName.setTextColor(ContextCompat.getColor(context, R.color.text_second));
                tvPrizeType.setTextColor(ContextCompat.getColor(context, R.color.text_second));
                tvPrizeType.setBackgroundResource(R.drawable.bg_benefit_gray);
                tvGetBenefit.setText("已失效");
                tvGetBenefit.setTextColor(ContextCompat.getColor(context, R.color.text_second));
                tvGetBenefit.setBackgroundResource(R.drawable.bg_benefit_gray);
            } else {
                tvPrizeName.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                tvPrizeType.setTextColor(ContextCompat.getColor(context, R.color.yellow_color_ff8a00));
                tvPrizeType.setBackgroundResource(0);
                tvGetBenefit.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvGetBenefit.setBackgroundResource(R.color.yellow_color_ff8a00);
            }
            // A new listener is set on every bind and captures this row's item, so a recycled view
            // acts on the item it now shows.
            holder.getView(R.id.tv_getBenefit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event is logged on every tap, before any state check.
                    Analytics.onEvent(context, "vip_weal_get", "会员福利-领取福利");
                    // The expiry check comes first, so an expired item is never claimed even if it
                    // is still unreceived. The toast text is prizeType followed by 已失效.
                    if (item.getInvalidState().equals(STATUS_EXPIRED)) {
                        Toast.makeText(context, item.getPrizeType() + "已失效", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Taps on an item that is already received do nothing beyond the analytics
                    // event.
                    if (item.getReceiveState().equals(STATUS_UNRECEIVED)) {
                        if (item.getReceiveType().equals(CODE_TYPE_DIRECT)) {
                            receiveBenefit(item);
                        } else if (item.getReceiveType().equals("1")) {
                            // The benefit id is what the dialog shows and copies as the code.
                            showBidDialog(item.getBenefitId(), item.getUrl());
                        }
                    }
                }
            });
        }

        /**
         * The first call builds the dialog and wires its two buttons; later calls only refresh the
         * fields and the code text, and show the dialog if it is hidden.
         */
        private void showBidDialog(final String bidCode, final String url) {
            currentBidCode = bidCode;
            currentBidUrl = url;
            if (bidDialog == null) {
                bidDialog = new Dialog(context, R.style.dialog2);
                bidDialog.setContentView(R.layout.dialog_benefit);
                View tvCopyBid = bidDialog.findViewById(R.id.tv_copy_bid);
                tvCopyBid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If no ClipboardManager is returned, nothing is copied and no toast
                        // appears.
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("礼包识别码ID", currentBidCode);
                        if (cm != null) {
                            cm.setPrimaryClip(mClipData);
                            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                View tvGetBenefit = bidDialog.findViewById(R.id.tv_get_benefit);
                tvGetBenefit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the url of the benefit tapped most recently, via currentBidUrl;
                        // the dialog is left open.
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("WEBPAGE_URL", currentBidUrl);
                        context.startActivity(intent);

                    }
                });
            }
            // The dialog is reused, so it shows the code of the benefit tapped last
            TextView tvBid = bidDialog.findViewById(R.id.tv_bid);
            tvBid.setText(bidCode);
            if (!bidDialog.isShowing()) {
                bidDialog.show();
            }
        }

        /**
         * Only a successful response acts. Any other response leaves the item and its row
         * unchanged, and the page does not open.
         */
        private void receiveBenefit(final VipBenefitData.BenefitItem item) {
            JZApp.getApiService().receiveVipBenefit(item.getBenefitId()).compose(JZApp.<ApiResponse>workerToMain())
                    .subscribe(new Consumer<ApiResponse>() {
                        @Override
                        public void accept(ApiResponse apiResponse) throws Exception {
                            if (apiResponse.isSuccess()) {
                                // The state is changed locally before the page opens, and the row
                                // is not redrawn now. It shows 已领取 once onActivityResult calls
                                // notifyDataSetChanged.
                                item.setReceiveState("1");
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("WEBPAGE_URL", item.getUrl());
                                intent.putExtra("WEBPAGE_TITLE", item.getPrizeName());
                                // Started through the held Activity so the result reaches
                                // VipBenefitActivity.onActivityResult with RECEIVE_REQUEST_CODE.
                                activity.startActivityForResult(intent, RECEIVE_REQUEST_CODE);

                            }
                        }
                    });
        }
    }
}
