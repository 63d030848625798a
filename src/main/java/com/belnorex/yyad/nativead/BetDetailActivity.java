/*
 * Shows the detail of one bet, identified by a project id and a game id, and lets the user bet on
 * the same game again. createIntent packs both ids, onCreate reads them back, initViews caches the
 * views and wires the game button, and loadDetail fetches the detail with a JsonRequestTask. A
 * successful response is stored in detail. bindDetail turns it into text, then bindStatus fills
 * the top ball row and bindNumbers fills the bet-number row according to the game id. The detail
 * is fetched again in onRestart, so returning from the login, bind-phone, identity or web screens
 * shows fresh data.
 */
package com.belnorex.yyad.nativead;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.paging.ApiResponse;
import com.belnorex.yyad.paging.BetDetail;
import com.belnorex.yyad.utils.HighlightUtils;
import com.belnorex.yyad.utils.JsonRequestTask;
import com.belnorex.yyad.utils.ParallelAsyncTask;
import com.belnorex.yyad.utils.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BetDetailActivity extends BaseActivity {

    /**
     * Both ids come from the intent extras that createIntent writes. gameId also selects the
     * number format in bindNumbers.
     */
    private String projId;
    private String gameId;
    private LinearLayout numbersContainer, betNumbersContainer;
    private TextView gameNameView;
    private TextView periodIdView;
    private TextView joinCountsView;
    private TextView betMoneyView;
    private TextView timeView;
    private TextView projDescriptionView;
    private TextView descriptionView;
    private TextView orderIdView;
    private TextView beginTimeView;
    private TextView typeView;
    private TextView gameButton;
    /**
     * Most recent detail request. It is cancelled when a new load starts and in onDestroy.
     */
    ParallelAsyncTask<?, ?, ?> detailRequest;
    /**
     * Last successfully loaded detail. It is null until then, and while it is null the game button
     * does nothing.
     */
    private BetDetail.BetDetailItem detail;
    /**
     * Four characters, each shown on its own red ball in the top row while the bet's type is 0 or
     * 1.
     */
    String[] statuses = {"等", "待", "开", "奖"};

    /**
     * Starts this screen for one bet. onCreate reads the same two extra keys.
     */
    public static Intent createIntent(Context context, String projId, String gameId) {
        Intent intent = new Intent(context, BetDetailActivity.class);
        intent.putExtra("PARAM_PROJID", projId);
        intent.putExtra("PARAM_GAMEID", gameId);
        return intent;
    }

    /**
     * Builds a plain number label for the bet-number row: wrap-content size, 8 dip left and 25 dip
     * top margin, and 14sp text in the given color.
     */
    private TextView createTextView(String str, @ColorRes int colorRes) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AdUtils.dip2px(this, 8), AdUtils.dip2px(this, 25), 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(this, colorRes));
        textView.setText(str);
        return textView;
    }

    /**
     * 绑定手机号弹窗提示
     *
     * @param code 绑定类型
     */
    private void showBindPhoneDialog(final int code, String message) {
        final Dialog dialog = new Dialog(this, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_bind_phonenumber);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(message);
        dialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only code -4014 makes the bind screen get isSet true; the -4001 case passes
                // false.
                boolean isSet = code == -4014;
                AdManager.getModuleAdapter().gotoBindPhone(getApplicationContext(), isSet);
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
     * Builds a 30x30 dip round ball with white centered text on the given background, spaced 15
     * dip from the left and top. A full turn around its center over 800 ms starts at once, so each
     * ball spins as it is added.
     */
    private TextView createBallView(String str, @DrawableRes int resId) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (AdUtils.dip2px(this, 30), AdUtils.dip2px(this, 30));
        layoutParams.setMargins(AdUtils.dip2px(this, 15), AdUtils.dip2px(this, 15), 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        textView.setBackgroundResource(resId);
        textView.setText(str);
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        textView.startAnimation(rotateAnimation);
        return textView;
    }

    /**
     * Adds one ball per comma-separated number. With a "|", the part before it becomes red balls
     * and the part after it blue balls. For example, "03,11,25|07" gives three red balls and one
     * blue ball. Text after a second "|" is not used.
     */
    private void addBalls(String numbers) {
        if (!numbers.contains("|")) {//没有“|”时全为红色球
            String[] redArr = numbers.split(",");
            for (String number : redArr) {
                numbersContainer.addView(createBallView(number, R.drawable.share_money_red_node_circle));
            }
        } else {
            String[] numbersArr = numbers.split("\\|");
            String reds = numbersArr[0];
            String[] redArr = reds.split(",");
            for (String red : redArr) {
                numbersContainer.addView(createBallView(red, R.drawable.share_money_red_node_circle));
            }
            String blues = numbersArr[1];
            String[] blueArr = blues.split(",");
            for (String blue : blueArr) {
                numbersContainer.addView(createBallView(blue, R.drawable.share_money_blue_node_circle));
            }
        }
    }

    private void initViews() {
        numbersContainer = (LinearLayout) findViewById(R.id.container);
        betNumbersContainer = (LinearLayout) findViewById(R.id.container_betNumber);
        gameNameView = (TextView) findViewById(R.id.tv_gameName);
        periodIdView = (TextView) findViewById(R.id.tv_periodId);
        joinCountsView = (TextView) findViewById(R.id.tv_joinCounts);
        betMoneyView = (TextView) findViewById(R.id.tv_bet_money);
        timeView = (TextView) findViewById(R.id.tv_time);
        projDescriptionView = (TextView) findViewById(R.id.tv_project_description);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        orderIdView = (TextView) findViewById(R.id.tv_projId);
        beginTimeView = (TextView) findViewById(R.id.tv_beginTime);
        typeView = (TextView) findViewById(R.id.tv_type);
        gameButton = (TextView) findViewById(R.id.tv_game);
        // This is the same view as gameButton. Unregistered users get a toast and the login
        // screen. For registered users the action depends on detail.getStatus(): 0 opens the game
        // link in the web screen, 1 and 2 show the bind-phone dialog with codes -4014 and -4001, 3
        // shows the identity dialog, and any other status does nothing.
        findViewById(R.id.tv_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdManager.getModuleAdapter().isCurrentUserRegistered(BetDetailActivity.this)) {
                    if (detail != null) {
                        switch (detail.getStatus()) {
                            case 0:
                                Intent intent = AdManager.getModuleAdapter().getOpenWebIntent(BetDetailActivity.this,
                                        detail.getLinkUrl()
                                        , detail.getGameName(), null, null, false, null);
                                startActivity(intent);
                                break;
                            case 1:
                                showBindPhoneDialog(-4014, "为保证您的中奖权益，请绑定手机号和身份证再参与哦");
                                break;
                            case 2:
                                showBindPhoneDialog(-4001, "为保证您的中奖权益，请绑定手机号再参与哦");
                                break;
                            case 3:
                                showIdentityDialog();
                                break;
                        }
                    }
                } else {
                    Toast.makeText(BetDetailActivity.this, "请先登录", Toast.LENGTH_LONG).show();
                    AdManager.getModuleAdapter().gotoLogin(BetDetailActivity.this);
                }
            }
        });
    }

    private void loadDetail() {
        // With no network only a toast is shown, and the views keep whatever they already display.
        if (!AdUtils.isNetworkConnected(this)) {
            showToastById(R.string.network_not_connected);
            return;
        }
        showProgressDialog();
        // Cancelling the previous task keeps an older response from binding after a newer load,
        // for example when onRestart fires while the first load is still running.
        if (detailRequest != null) {
            detailRequest.cancel(true);
        }
        Type type = new TypeToken<ApiResponse<BetDetail>>() {
        }.getType();
        String url = AdManager.getDomain() + "/api/lottery/getDetail";
        Map<String, Object> map = new HashMap<>(4);
        map.put("projId", projId);
        map.put("gameId", gameId);
        detailRequest = new JsonRequestTask<ApiResponse<BetDetail>>(type, url, map) {
            @Override
            protected void onPostExecute(ApiResponse<BetDetail> result) {
                dismissProgressDialog();
                // A non-success response only closes the dialog; the views and detail stay as they
                // were.
                if (result.isSuccess()) {
                    BetDetail data = result.getData();
                    // Stored before binding so that the game button and every binder read the same
                    // detail.
                    detail = data.getDetail();
                    bindDetail();
                }
            }

            @Override
            protected void onError(Throwable e) {
                dismissProgressDialog();
                AdManager.logE("get BetDetailData failed!", e);
            }
        };
        detailRequest.execute();
    }

    @SuppressLint("DefaultLocale")
    private void bindDetail() {
        // Also returns when the response carried no detail, which leaves the screen unchanged.
        if (detail == null) {
            return;
        }
        // Both containers are cleared first because bindDetail runs again after every reload.
        // Without this, the balls and labels from the previous bind would stay and the new ones
        // would be appended after them.
        numbersContainer.removeAllViews();
        betNumbersContainer.removeAllViews();
        projDescriptionView.setVisibility(View.VISIBLE);
        gameNameView.setText(detail.getGameName());
        periodIdView.setText(String.format("第%s期", detail.getPeriodId()));
        joinCountsView.setText(String.format("%d人参与", detail.getJoinCount()));
        // The bet amount is rounded to a whole number, so 2.5 shows as 3.
        betMoneyView.setText(String.valueOf(Math.round(detail.getBetMoney())));
        orderIdView.setText(String.format("订单编号：%s", detail.getOrderId()));
        beginTimeView.setText(String.format("投注时间：%s", detail.getBeginTime()));
        gameButton.setText(String.format("投注%s", detail.getGameName()));
        // bindStatus fills numbersContainer; bindNumbers then fills betNumbersContainer and sets
        // the bet-type label.
        bindStatus();
        bindNumbers();
    }

    @SuppressLint("ResourceAsColor")
    private void bindNumbers() {
        // Games "01" and "50" use a red|blue number string and game "51" a positional one. Any
        // other game id leaves betNumbersContainer empty and the type label unchanged.
        switch (gameId) {
            case "01":
            case "50":
                String numbers = detail.getNumbers();
                // Example: "01,02,03|04,05:1:1" splits into reds "01,02,03" and blues "04,05:1:1".
                // The first colon, at index 5 of the blue part, gives blueArr {04,05} and lastTwo
                // ":1:1".
                String[] numbersArr = numbers.split("\\|");
                String[] redArr;
                String[] blueArr = new String[0];
                String lastTwo = null;
                String reds = numbersArr[0];
                redArr = reds.split(",");
                String blues = numbersArr[1];
                Pattern p = Pattern.compile(":");
                Matcher m = p.matcher(blues);
                if (m.find()) {
                    blueArr = numbersArr[1].substring(0, m.start()).split(",");
                    lastTwo = numbersArr[1].substring(m.start());
                }
                // Only a suffix of exactly ":1:1" gives "[普通投注]"; a missing suffix or any other
                // one gives "[胆拖投注]". With no colon, blueArr stays empty, so no blue labels follow
                // the separator.
                if (!HighlightUtils.isNotBlank(lastTwo)
                        || !lastTwo.equals(":1:1")) {
                    typeView.setText("[胆拖投注]");
                } else {
                    typeView.setText("[普通投注]");
                }
                if (2 == detail.getType()) {//已中奖
                    String betNumbers = detail.getBetNumbers();
                    String[] betNumbersArr = betNumbers.split("\\|");
                    String betReds = betNumbersArr[0];
                    String[] betRedArr = betReds.split(",");
                    String betBlues = betNumbersArr[1];
                    String[] betBlueArr = betBlues.split(",");
                    // All red labels are added first, so child i of the cleared container holds
                    // redArr[i]. The loop below recolors each red that also appears in the red
                    // part of the bet-number string.
                    for (String red : redArr) {
                        betNumbersContainer.addView(createTextView(red, R.color.text_primary));
                    }
                    for (int i = 0; i < redArr.length; i++) {
                        String red = redArr[i];
                        for (String betRed : betRedArr) {
                            if (red.equals(betRed)) {
                                TextView textView = (TextView) betNumbersContainer.getChildAt(i);
                                textView.setTextColor(ContextCompat.getColor(this, R.color.red_color_ee4f4f));
                            }
                        }
                    }
                    // The separator sits at child index redArr.length, so blue i is at
                    // redArr.length + 1 + i. With three reds, the first blue is child 4.
                    betNumbersContainer.addView(createTextView("|", R.color.text_primary));
                    for (String blue : blueArr) {
                        betNumbersContainer.addView(createTextView(blue, R.color.text_primary));
                    }
                    for (int i = 0; i < blueArr.length; i++) {
                        String blue = blueArr[i];
                        for (String betBlue : betBlueArr) {
                            if (blue.equals(betBlue)) {
                                TextView textView = (TextView) betNumbersContainer.getChildAt(redArr.length + 1 + i);
                                textView.setTextColor(ContextCompat.getColor(this, R.color.blue_color_4693fc));
                            }
                        }
                    }
                } else {
                    // Any type other than 2 colors every red and blue label directly, with no
                    // matching.
                    for (String red : redArr) {
                        betNumbersContainer.addView(createTextView(red, R.color.red_color_ee4f4f));
                    }
                    betNumbersContainer.addView(createTextView("|", R.color.text_primary));
                    for (String blue : blueArr) {
                        betNumbersContainer.addView(createTextView(blue, R.color.blue_color_4693fc));
                    }
                }
                break;
            case "51":
                String betNumbers = detail.getBetNumbers();
                // Example: numbers "123,45,6:1:1" gives positionNumbers {"123","45","6"} and
                // suffix ":1:1". Bet numbers "2,5,7" are then compared by position.
                String[] numberArr = betNumbers.split(",");
                numbers = detail.getNumbers();
                p = Pattern.compile(":");
                m = p.matcher(numbers);
                String[] positionNumbers = new String[0];
                String suffix = null;
                if (m.find()) {
                    positionNumbers = numbers.substring(0, m.start()).split(",");
                    suffix = numbers.substring(m.start());
                }
                if (!HighlightUtils.isNotBlank(suffix)
                        || !suffix.equals(":1:1")) {
                    typeView.setText("[胆拖投注]");
                } else {
                    typeView.setText("[普通投注]");
                }
                if (2 == detail.getType()) {
                    boolean matchKJC = false;
                    // Each position is checked digit by digit against the bet number at the same
                    // index. In the example above, "123" contains "2" and is added with that digit
                    // highlighted, and "45" likewise with "5". "6" finds no "7", so it is added
                    // plain. matchKJC is reset after each position so a match does not carry over
                    // to the next one.
                    for (int i = 0; i < positionNumbers.length; i++) {
                        String number = positionNumbers[i];
                        for (char par : number.toCharArray()) {
                            String betNumb = String.valueOf(par);
                            if (numberArr[i].equals(betNumb)) {
                                TextView textView = createTextView(number, R.color.text_primary);
                                CharSequence text = HighlightUtils.highlight(this, number, numberArr[i], R.color.red_color_ee4f4f, -1);
                                textView.setText(text);
                                betNumbersContainer.addView(textView);
                                matchKJC = true;
                            }
                        }
                        if (matchKJC) {
                            matchKJC = false;
                        } else {
                            betNumbersContainer.addView(createTextView(number, R.color.text_primary));
                        }
                    }
                } else {
                    // Any type other than 2 lists each position's digits in red without comparing.
                    for (String number : positionNumbers) {
                        betNumbersContainer.addView(createTextView(number, R.color.red_color_ee4f4f));
                    }
                }
                break;
        }
    }

    private void bindStatus() {
        // Types 0 and 1 show the draw time and the four status balls. Type 2 shows the rounded win
        // amount in red and passes the bet-number string to addBalls for red and blue balls. Other
        // types leave the top row empty and the time view unset.
        switch (detail.getType()) {
            case 0:
            case 1:
                timeView.setText(detail.getOpenTime());
                descriptionView.setText("开奖时间");
                for (String status : statuses) {
                    numbersContainer.addView(createBallView(status, R.drawable.share_money_red_node_circle));
                }
                break;
            case 2:
                timeView.setText(String.valueOf(Math.round(detail.getWinAmount())));
                timeView.setTextColor(ContextCompat.getColor(this, R.color.red_color_ee4f4f));
                descriptionView.setText("中奖金额（元)");
                addBalls(detail.getBetNumbers());
                break;
        }
    }

    private void showIdentityDialog() {
        // The positive button opens IdentityActivity, and both buttons close the dialog.
        final Dialog dialog = new Dialog(this, R.style.dialog2);
        dialog.setContentView(R.layout.ad_dialog_bind_dentity);
        dialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BetDetailActivity.this, IdentityActivity.class));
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity_bet_detail);
        projId = getIntent().getStringExtra("PARAM_PROJID");
        gameId = getIntent().getStringExtra("PARAM_GAMEID");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        initViews();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that a late response does not bind into the destroyed views.
        if (detailRequest != null) {
            detailRequest.cancel(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadDetail();
    }
}
