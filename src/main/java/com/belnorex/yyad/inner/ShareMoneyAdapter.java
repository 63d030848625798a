/*
 * Renders a timeline of bet records in which each row's action button reflects a numeric status,
 * and turns taps on that button into network requests. A tap on a row in status 1000 calls
 * participate, and a tap in status 4000 calls requestBonus. Each successful response updates the
 * item in place and shows a short dialog. It then calls notifyItemChanged with a string payload,
 * so bindItemWithPayloads restyles only the button instead of rebinding the whole row. Claim
 * results are kept in the shared bonusData field, which the payload path reads, and each started
 * request is held weakly in pendingRequests until releaseRequests cancels it.
 */
package com.belnorex.yyad.inner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.nativead.IdentityActivity;
import com.belnorex.yyad.paging.ApiResponse;
import com.belnorex.yyad.paging.BonusData;
import com.belnorex.yyad.paging.ShareMoneyItem;
import com.belnorex.yyad.utils.HighlightUtils;
import com.belnorex.yyad.utils.JsonRequestTask;
import com.belnorex.yyad.utils.ParallelAsyncTask;
import com.belnorex.yyad.utils.TypeToken;
import com.belnorex.yyad.widget.XGifView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShareMoneyAdapter extends SimpleListAdapter<ShareMoneyItem> {

    /**
     * Holds the info from the most recent successful claim response. The PARAM_OBTAIN_MONEY
     * payload path reads it rather than the item, so it reflects whichever claim finished last.
     */
    private BonusData.Info bonusData = new BonusData.Info();

    /**
     * View outside the list, supplied by the owner; its text is set to the balance returned by a
     * claim.
     */
    private TextView balanceView;

    /**
     * Weak references let finished tasks be collected while releaseRequests can still cancel live
     * ones. Entries are removed only by releaseRequests, so the list grows by one per request
     * until then.
     */
    private List<WeakReference<ParallelAsyncTask>> pendingRequests = new ArrayList<>();

    public ShareMoneyAdapter(Context context,TextView balanceView) {
        super(context);
        this.balanceView=balanceView;
    }

    /**
     * 绑定手机号对话框
     */
    private void showBindPhoneDialog(final int code,String content){
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_bind_phonenumber);
        ((TextView)dialog.findViewById(R.id.tv_content)).setText(content);
        dialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only -4014 asks the bind flow to also collect real-name identity; the -4001 path
                // passes false.
                boolean realName=code==-4014;
                AdManager.getModuleAdapter().gotoBindPhone(context,realName);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 领取奖励
     */
    private void requestBonus(final ShareMoneyItem item,final int position){
        String url= AdManager.getDomain() +"/api/lottery/getBonus";
        // The request sends only the project id; the capacity of four is just a sizing hint.
        Map pars=new HashMap<>(4);
        pars.put("projId",item.getProjId());
        // The anonymous TypeToken subclass captures the full generic type, so the parser can build
        // ApiResponse of BonusData rather than a raw type.
        Type type=new TypeToken<ApiResponse<BonusData>>(){}.getType();
        ParallelAsyncTask requestTask=new JsonRequestTask<ApiResponse<BonusData>>(type,url,pars){
            @Override
            protected void onPostExecute(ApiResponse<BonusData> result) {
                // A failed claim is ignored: no dialog appears, the item is unchanged, and
                // bonusData keeps its previous value.
                if(result.isSuccess()){
                    bonusData =result.getData().getInfo();
                    // Copying the returned status and bonus into the item means a later full
                    // rebind of this row draws the server's state rather than the old 4000 button.
                    item.setStatus(bonusData.getStatus());
                    item.setBonus(bonusData.getBonus());
                    showGetSuccessDialog(position);
                }
            }
        };
        requestTask.execute();
        // The task is recorded after execute so that releaseRequests can cancel it while it is
        // still running.
        pendingRequests.add(new WeakReference<ParallelAsyncTask>(requestTask));
    }
    /**
     * 参与分钱
     */
    private void participate(final ShareMoneyItem item, final int position) {
        String url= AdManager.getDomain() +"/api/lottery/participate";
        // Sends no parameters. Codes -4001 and -4014 open the bind-phone dialog with different
        // text, and -4002 opens the identity dialog. Any other failure is ignored. On success the
        // item waits for the draw (3000), so a later full rebind shows no participate button.
        ParallelAsyncTask requestTask=new JsonRequestTask<ApiResponse>(ApiResponse.class,url,null){
            @Override
            protected void onPostExecute(ApiResponse result) {
                if(result.isSuccess()){
                    item.setStatus(3000);
                    showPartSuccessDialog(position);
                }
                else if(result.getCode()==-4001){
                    showBindPhoneDialog(-4001,"为保证您的中奖权益，请绑定手机号再参与哦");
                }
                else if(result.getCode()==-4002){
                    showBindIdentityDialog();
                }
                else if (result.getCode() == -4014) {
                    showBindPhoneDialog( -4014,"为保证您的中奖权益，请绑定手机号和身份证再参与哦");
                }
            }
        };
        requestTask.execute();
        pendingRequests.add(new WeakReference(requestTask));
    }

    /**
     * Shows the participation notice for 1000 ms, then dismisses it and triggers the payload
     * rebind that switches the button to the waiting text. The position used is the index captured
     * when the row was last bound.
     */
    private void showPartSuccessDialog(final int position) {
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_part_success);
        TextView tvWarn = (TextView) dialog.findViewById(R.id.tv_warn);
        // Highlights the seven-day span of the warning text in the orange-yellow color resource.
        tvWarn.setText(HighlightUtils.highlight(context,"开奖后7天内不领奖默认弃奖哦","7天",R.color.yellow_color_ff8a00,-1));
        dialog.show();
        // Handler() binds to the calling thread's looper, which is where the delayed rebind and
        // dismiss run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position,"PARAM_PART_SUCCESS");
                dialog.dismiss();
            }
        },1000);
    }


    /**
     * Plays the wallet animation once. The row update and the dismissal wait until the animation
     * reports it has stopped, plus 500 ms, so the new bonus appears as the dialog closes.
     */
    private void showGetSuccessDialog(final int position) {
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_get_success);
        final XGifView gifView = (XGifView) dialog.findViewById(R.id.gif_view);
        gifView.loadResource(R.drawable.qianbao, new XGifView.GifStopListener() {
            @Override
            public void onStopped() {
                gifView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position,"PARAM_OBTAIN_MONEY");
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        dialog.show();
    }


    /**
     * 绑定身份证对话框
     */
    private void showBindIdentityDialog() {
        // The positive button opens IdentityActivity from the adapter's context, and the negative
        // button only dismisses the dialog.
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_bind_dentity);
        dialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, IdentityActivity.class));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Every row uses this one layout, whatever the view type.
        return R.layout.ad_item_share_money;
    }

    @Override
    public void bindItem(ItemViewHolder holder, final ShareMoneyItem item,final int position) {
        LinearLayout rootView= (LinearLayout) holder.getView(R.id.rootView);
        // Rows alternate their background by index parity. The no-action button states below reuse
        // the same parity color, so the button blends into its row.
        rootView.setBackgroundResource(position%2==0? R.color.white: R.color.item_bg_divider_color);
        // The first row gets a red node and no line above it, which draws the start of the
        // timeline.
        if(position==0){
            holder.getView(R.id.v_line_top).setVisibility(View.INVISIBLE);
            holder.getView(R.id.iv_point).setBackgroundResource(R.drawable.share_money_red_node_circle);
        }
        else {
            holder.getView(R.id.v_line_top).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_point).setBackgroundResource(R.drawable.share_money_node_circle);
        }
        // The bottom connector is hidden only on the row at index getItemCount() - 2; for example,
        // with 5 items that is index 3.
        if(position==getItemCount()-2)
            holder.getView(R.id.v_line_bottom).setVisibility(View.INVISIBLE);
        else
            holder.getView(R.id.v_line_bottom).setVisibility(View.VISIBLE);

        TextView gamename= (TextView) holder.getView(R.id.tv_gamename);
        gamename.setText(item.getGameName());

        holder.setText(R.id.et_money, String.valueOf(item.getBetMoney())+"元");

        TextView allBonus = (TextView) holder.getView(R.id.tv_all_bonus);
        // Award states 0 and 1 show the draw label, bold amounts and the award time. Other states
        // show the total bonus rounded to a whole number, so 12.5 becomes 13 and is shown with the
        // yuan suffix. Each branch resets text size, padding and boldness because row views are
        // recycled.
        if(item.getAwardState()==0||item.getAwardState()==1){
            allBonus.setText("开奖");
            allBonus.setTextSize(14);
            allBonus.setPadding(0,AdUtils.dip2px(context,10),0,0);
            allBonus.getPaint().setFakeBoldText(true);
            ((TextView) holder.getView(R.id.et_money)).getPaint().setFakeBoldText(true);
            holder.setText(R.id.tv_awardtime,item.getAwardTime());
            holder.getView(R.id.tv_awardtime).setVisibility(View.VISIBLE);
        }
        else {
            holder.getView(R.id.tv_awardtime).setVisibility(View.INVISIBLE);
            allBonus.setTextSize(16);
            allBonus.getPaint().setFakeBoldText(false);
            ((TextView) holder.getView(R.id.et_money)).getPaint().setFakeBoldText(false);
            allBonus.setPadding(0,0,0,0);
            allBonus.setText(String.format("%s元", String.valueOf(Math.round(item.getAllBonus()))));
        }
        if (HighlightUtils.isNotBlank(item.getTime())) {
            TextView tvTime= (TextView) holder.getView(R.id.tv_time);
            // The raw time has no separators, running from a four-digit year down to seconds. Only
            // the formatted day is compared with today's, so any time on the current calendar day
            // shows the today label in primary color; other days show dotted year.month.day text
            // in secondary color.
            SimpleDateFormat srcFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            SimpleDateFormat destFormatter = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
            try {
                Date date = srcFormatter.parse(item.getTime());
                if (destFormatter.format(date).equals(destFormatter.format(new Date()))) {
                    tvTime.setText("今天");
                    tvTime.setTextSize(14);
                    tvTime.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                    // The game name size is changed only here, for rows dated today.
                    gamename.setTextSize(14);
                } else {
                    tvTime.setText(destFormatter.format(date));
                    tvTime.setTextSize(12);
                    tvTime.setTextColor(ContextCompat.getColor(context, R.color.text_second));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        TextView tvDraw= (TextView) holder.getView(R.id.tv_bonus);
        // Status 1000 offers participation, 3000 waits for the draw, 4000 offers claiming, 5000
        // shows the claimed bonus and 6000 marks non-participation. Only 1000 and 4000 get the red
        // button background, and any other value leaves the button as it was.
        switch (item.getStatus()) {
            case 1000:
                tvDraw.setText("参与分钱");
                tvDraw.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvDraw.setBackgroundResource(R.drawable.bg_btn_red_corner);
                break;
            case 3000:
                tvDraw.setText("等待分钱");
                tvDraw.setTextColor(ContextCompat.getColor(context, R.color.red_color_ee4f4f));
                tvDraw.setBackgroundResource(position%2==0? R.color.white: R.color.item_bg_divider_color);
                break;
            case 4000:
                tvDraw.setText("领取");
                tvDraw.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvDraw.setBackgroundResource(R.drawable.bg_btn_red_corner);
                break;
            case 5000:
                tvDraw.setText(String.format("+%s", String.valueOf(item.getBonus())));
                tvDraw.setTextColor(ContextCompat.getColor(context, R.color.red_color_ee4f4f));
                tvDraw.setBackgroundResource(position%2==0? R.color.white: R.color.item_bg_divider_color);
                break;
            case 6000:
                tvDraw.setText("未参与");
                tvDraw.setTextColor(ContextCompat.getColor(context, R.color.text_second));
                tvDraw.setBackgroundResource(position%2==0? R.color.white: R.color.item_bg_divider_color);
                break;
            default:
                break;
        }
        // The listener reads item.getStatus() at click time, so once participate sets 3000,
        // further taps do nothing. Both actions need a registered user; otherwise a login toast is
        // shown and the login flow is opened.
        tvDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item.getStatus()) {
                    case 1000: {//参与分钱
                        if (AdManager.getModuleAdapter().isCurrentUserRegistered(context)) {
                            // The event is recorded before the request is sent, so it is logged
                            // even if participation then fails.
                            AdManager.getModuleAdapter().recordEvent(context, "wallet_sharemoneybetdetail", "点”分钱投注详情“", null, null);
                            participate(item, position);
                        } else {
                            Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
                            AdManager.getModuleAdapter().gotoLogin(context);
                        }
                    }break;
                    case 4000: {//领取分钱
                        if (AdManager.getModuleAdapter().isCurrentUserRegistered(context)) {
                            AdManager.getModuleAdapter().recordEvent(context, "wallet_getbonus", "点“领取分钱”", null, null);
                            requestBonus(item, position);
                        } else {
                            Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
                            AdManager.getModuleAdapter().gotoLogin(context);
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void bindItemWithPayloads(ItemViewHolder holder, ShareMoneyItem item, int position, List<Object> payloads) {
        // Only the first payload is handled, and it is expected to be one of the two string tags
        // posted by the success dialogs; any other tag leaves the row unchanged.
        TextView tvDraw= (TextView) holder.getView(R.id.tv_bonus);
        String tag = (String) payloads.get(0);
        if (tag.equals("PARAM_OBTAIN_MONEY")) {
            // Shows the bonus from bonusData, not item.getBonus(), although requestBonus set both
            // from the same response just before.
            tvDraw.setText(String.format("+%s", String.valueOf(bonusData.getBonus())));
            tvDraw.setTextColor(ContextCompat.getColor(context, R.color.red_color_ee4f4f));
            tvDraw.setBackgroundResource(position%2==0? R.color.white: R.color.item_bg_divider_color);
            balanceView.setText(String.valueOf(bonusData.getBalance()));
        } else if(tag.equals("PARAM_PART_SUCCESS")){
            // The newline splits the waiting text over two lines, unlike the single-line text
            // bindItem uses for status 3000.
            tvDraw.setText("等待\n分钱");
            tvDraw.setTextColor(ContextCompat.getColor(context, R.color.red_color_ee4f4f));
            tvDraw.setBackgroundResource(position%2==0? R.color.white: R.color.item_bg_divider_color);
        }
    }

    /**
     * Cancels each task that is still reachable, allowing interruption, then empties the list.
     * References whose tasks were already collected are simply dropped.
     */
    public void releaseRequests() {
        for(WeakReference<ParallelAsyncTask> ref:pendingRequests){
            ParallelAsyncTask task=ref.get();
            if(task!=null) {
                task.cancel(true);
                ref.clear();
            }
        }
        pendingRequests.clear();
    }
}
