/*
 * Runs a money-sharing lottery row: a title, a money text and one action button whose label and
 * visibility come from a server status code. bindData validates the first ad, fills the titles and
 * calls loadServerMessage. That call stores the status in a field and toggles between the button
 * and the waiting view. Tapping the button, for a logged-in user, calls participate or getBonus
 * depending on the stored status, and each response opens a dialog or a toast. After the collect
 * animation, and whenever the window regains focus, the status is fetched again. Requests are kept
 * per key so that a new request cancels its predecessor, and all of them are cancelled on detach.
 */
package com.belnorex.yyad.adview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnorex.yyad.AdDataView;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.R;
import com.belnorex.yyad.YYAdModuleAdapter;
import com.belnorex.yyad.addata.ShareMoneyAdData;
import com.belnorex.yyad.nativead.IdentityActivity;
import com.belnorex.yyad.nativead.ShareMoneyActivity;
import com.belnorex.yyad.paging.ApiResponse;
import com.belnorex.yyad.paging.BonusData;
import com.belnorex.yyad.paging.ServerMessage;
import com.belnorex.yyad.utils.HighlightUtils;
import com.belnorex.yyad.utils.JsonRequestTask;
import com.belnorex.yyad.utils.ParallelAsyncTask;
import com.belnorex.yyad.utils.TypeToken;
import com.belnorex.yyad.widget.XGifView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMoneyView extends LinearLayout implements AdDataView<ShareMoneyAdData> {
    /**
     * Keys are "shareMoney", "initData" and "getMoney", so each kind of request has at most one
     * task tracked at a time.
     */
    private Map<String, ParallelAsyncTask> requests = new HashMap<>(4);
    private Context context;
    private TextView moneyNumberView;
    private TextView shareMoneyView;
    private TextView waitMoneyView;
    /**
     * Written only by a successful loadServerMessage response. Until then it holds 0, and a button
     * tap does nothing.
     */
    private int status;

    public ShareMoneyView(Context context) {
        this(context, null);
    }

    public ShareMoneyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareMoneyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * There is no default branch, so any other status, including 3000 and the initial 0, ignores
     * the tap.
     */
    private void handleButtonClick() {
        // 1000: user can join, 4000: bonus is ready to be collected
        switch (status) {
            case 1000:
               participateLottery();
                break;
            case 4000:
                getMoney();
                break;
        }
    }

    private void showBindPhoneDialog(final int code, String message) {
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_bind_phonenumber);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.setText(message);
        dialog.findViewById(R.id.btn_positive).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -4014 passes true to gotoBindPhone. The other caller's code, -4001, passes
                // false.
                boolean isBindingBoth = code == -4014;
                AdManager.getModuleAdapter().gotoBindPhone(getContext(), isBindingBoth);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_negative).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.START | Gravity.CENTER);
        final YYAdModuleAdapter adapter = AdManager.getModuleAdapter();
        // The adapter's skin drawable is preferred, with the bundled selector as the fallback when
        // it returns null.
        Drawable background = adapter.getSkinDrawable(context, "skin_bg_view_selector");
        if (background == null) {
            background = ContextCompat.getDrawable(context, R.drawable.skin_bg_view_selector);
        }
        setBackgroundDrawable(background);
        LayoutInflater.from(context).inflate(R.layout.ad_sharemoney_view, this, true);
        moneyNumberView = (TextView) findViewById(R.id.tv_money_number);
        shareMoneyView = (TextView) findViewById(R.id.tv_share_money);
        waitMoneyView = (TextView) findViewById(R.id.tv_wait_money);
        // The event is recorded on every tap, before the login check. A user who is not registered
        // gets a toast and the login screen, and handleButtonClick is not reached.
        shareMoneyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.recordEvent(getContext(), "wallet_sharemoney", "点“参与分钱”", null, null);
                boolean login = adapter.isCurrentUserRegistered(getContext());
                if (login) {
                    handleButtonClick();
                } else {
                    Toast.makeText(ShareMoneyView.this.context, "请先登录", Toast.LENGTH_LONG).show();
                    adapter.gotoLogin(ShareMoneyView.this.context);
                }
            }
        });
        // A tap anywhere else on the row opens the detail activity. The button is a separate
        // clickable child, so its taps are handled by its own listener above.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.recordEvent(ShareMoneyView.this.context, "wallet_sharemoneydetail", "点“天天分钱详情页”", null, null);
                Intent intent = new Intent(ShareMoneyView.this.context, ShareMoneyActivity.class);
                ShareMoneyView.this.context.startActivity(intent);
            }
        });
    }

    /**
     * Cancels any earlier participate task, then requests /api/lottery/participate with no
     * parameters.
     */
    private void participateLottery() {
        ParallelAsyncTask participateRequest = requests.get("shareMoney");
        if (participateRequest != null) {
            participateRequest.cancel(true);
        }
        String url = AdManager.getDomain() + "/api/lottery/participate";
        participateRequest = new JsonRequestTask<ApiResponse>(ApiResponse.class, url, null) {
            @Override
            protected void onPostExecute(ApiResponse result) {
                // On success, records the success event and shows the short-lived confirmation
                // dialog.
                if (result.isSuccess()) {
                    YYAdModuleAdapter adapter = AdManager.getModuleAdapter();
                    adapter.recordEvent(ShareMoneyView.this.getContext(), "wallet_sharemoney_success", "参与分钱成功", null, null);
                    showPartSuccessDialog();
                } else {
                    String warnText;
                    int code = result.getCode();
                    // -4001 and -4014 both open the phone dialog, with different text and binding
                    // flags. -4002 opens the identity dialog. Any other code shows the server's
                    // description in a toast.
                    switch (code) {
                        case -4001:
                            warnText = "为保证您的中奖权益，请绑定手机号再参与哦";
                            showBindPhoneDialog(code, warnText);
                            break;
                        case -4002:
                            showBindIdentityDialog();
                            break;
                        case -4014:
                            warnText = "为保证您的中奖权益，请绑定手机号和身份证再参与哦";
                            showBindPhoneDialog(code, warnText);
                            break;
                        default:
                            Toast.makeText(ShareMoneyView.this.context, result.getDesc(), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }

            @Override
            protected void onError(Throwable throwable) {
                // Transport or parsing failures show the exception message directly.
                Toast.makeText(ShareMoneyView.this.context, throwable.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        requests.put("shareMoney", participateRequest);
        participateRequest.execute();
    }

    /**
     * Has three callers: bindData, a gain of window focus, and the end of the collect animation.
     * Each call cancels the previous "initData" task, so only the latest fetch is tracked.
     */
    private void loadServerMessage() {
        ParallelAsyncTask getServerMessageRequest = requests.get("initData");
        if (getServerMessageRequest != null) {
            getServerMessageRequest.cancel(true);
        }
        Type type = new TypeToken<ApiResponse<ServerMessage>>() {
        }.getType();
        String url = AdManager.getDomain() + "/api/lottery/getServerMessage";
        getServerMessageRequest = new JsonRequestTask<ApiResponse<ServerMessage>>(type, url, null) {
            @Override
            protected void onPostExecute(ApiResponse<ServerMessage> result) {
                if (result.isSuccess()) {
                    // Stored in the field first, so handleButtonClick acts on the newest status. A
                    // blank money text leaves moneyNumberView in whatever state it already had.
                    status = result.getData().getStatus();
                    if (HighlightUtils.isNotBlank(result.getData().getMoneyText())) {
                        moneyNumberView.setVisibility(View.VISIBLE);
                        moneyNumberView.setText(result.getData().getMoneyText());
                    }
                    int status = result.getData().getStatus();
                    // 1000 and 4000 show the same button with different labels, and 3000 swaps it
                    // for the waiting view. Other values, and unsuccessful responses, leave both
                    // views unchanged.
                    switch (status) {
                        case 1000:
                            shareMoneyView.setVisibility(VISIBLE);
                            waitMoneyView.setVisibility(GONE);
                            shareMoneyView.setText("参与分钱");
                            break;
                        case 3000:
                            waitMoneyView.setVisibility(VISIBLE);
                            shareMoneyView.setVisibility(GONE);
                            break;
                        case 4000:
                            shareMoneyView.setVisibility(VISIBLE);
                            waitMoneyView.setVisibility(GONE);
                            shareMoneyView.setText("领取");
                            break;
                    }
                }
            }

            @Override
            protected void onError(Throwable throwable) {
                // Failures are only logged, so the view keeps its previous status and button
                // state.
                AdManager.logE("getServerMessage failed!", throwable);
            }
        };
        requests.put("initData", getServerMessageRequest);
        getServerMessageRequest.execute();
    }

    private void showBindIdentityDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_bind_dentity);
        dialog.findViewById(R.id.btn_positive).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), IdentityActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_negative).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Highlights the "7天" part of the warning in the yellow colour. The dialog closes itself 1000
     * ms after it is shown, with no buttons.
     */
    private void showPartSuccessDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_part_success);
        TextView warn = (TextView) dialog.findViewById(R.id.tv_warn);
        String waringTotal = "开奖后7天内不领奖默认弃奖哦";
        String yellowText = "7天";
        warn.setText(HighlightUtils.highlight(context, waringTotal, yellowText, R.color.yellow_color_ff8a00, -1));
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Shown after a successful bonus request. 500 ms after the gif reports that it has stopped,
     * the status is reloaded so the button reflects the new state, and then the dialog is
     * dismissed.
     */
    private void showGetSuccessDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_get_success);
        final XGifView gifView = (XGifView) dialog.findViewById(R.id.gif_view);

        gifView.loadResource(R.drawable.qianbao, new XGifView.GifStopListener() {
            @Override
            public void onStopped() {
                gifView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadServerMessage();
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        dialog.show();
    }

    /**
     * Cancels any earlier bonus task before posting to /api/lottery/getBonus. Success plays the
     * collect animation, and a failed response shows its description in a toast.
     */
    private void getMoney() {
        ParallelAsyncTask getMoneyRequest = requests.get("getMoney");
        if (getMoneyRequest != null) {
            getMoneyRequest.cancel(true);
        }
        Type type = new TypeToken<ApiResponse<BonusData>>() {
        }.getType();
        String url = AdManager.getDomain() + "/api/lottery/getBonus";
        Map<String, String> params = new HashMap<>(4);
        params.put("projId", null);
        getMoneyRequest = new JsonRequestTask<ApiResponse<BonusData>>(type, url, params) {
            @Override
            protected void onPostExecute(ApiResponse<BonusData> result) {
                if (result.isSuccess()) {
                    showGetSuccessDialog();
                } else {
                    Toast.makeText(ShareMoneyView.this.context, result.getDesc(), Toast.LENGTH_LONG).show();
                }
            }
        };
        requests.put("getMoney", getMoneyRequest);
        getMoneyRequest.execute();
    }

    /**
     * label is ignored, and only the first item decides visibility and content.
     */
    @Override
    public void bindData(List<ShareMoneyAdData> data, String adPos, String label) {
        if (data != null && data.size() != 0) {
            ShareMoneyAdData adData = data.get(0);
            if (!adData.isValid()) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(adData.getTitle());

            // The theme title receives the same ad data and position.
            AdThemeTitle adThemeTitle = (AdThemeTitle) findViewById(R.id.theme_title);
            adThemeTitle.bindData(adData, adPos);
            // Fetches the status on every bind, so the button does not show stale state from an
            // earlier binding.
            loadServerMessage();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every tracked request is cancelled, and the map is emptied so a later attach starts
        // without stale tasks.
        for (ParallelAsyncTask task : requests.values()) {
            task.cancel(true);
        }
        requests.clear();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Refreshes the status whenever focus returns, for example after the user comes back from
        // the login, phone-binding, identity or detail screens.
        if (hasFocus) {
            loadServerMessage();
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
