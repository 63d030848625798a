/*
 * Shows a quote card built from a PrettyDetail passed in the launching Intent, and lets the user
 * share a rendered image of that card to Weibo, WeChat chat, WeChat moments or QQ. onCreate fills
 * the card views once, and each share button then goes through shareTo. shareTo asks the server
 * for a share reward, records the share, renders the card to a file if it has not been rendered
 * yet, and hands that file to the matching share path. Two cached file paths are shared state:
 * sharedWordPath (standard QR) is used by Weibo and QQ, and sharedMiniPath (mini QR) by both
 * WeChat targets. The request builders only read these fields, so each one must be filled before
 * its builder runs.
 */
package com.lormevio.accounting.jz.tree;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.event.ShareRewardEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.PrettyDetail;
import com.lormevio.accounting.utils.PreferenceUtils;
import com.lormevio.accounting.utils.ImageFileUtils;
import com.lormevio.accounting.utils.ToastUtils;
import com.lormevio.accounting.utils.ImageTransforms;
import com.lormevio.accounting.utils.AmountFormatter;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belnorex.yysharelib.SocialSdk;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class PrettyWordShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. createIntent writes them and fillContent reads them back.
     */
    private static final String PRETTY_DETAIL_KEY = "PARAM_PRETTY_DETAIL";
    private static final String BG_COUNT_KEY = "PARAM_BG_COUNT";
    private static final String BG_NAME_KEY = "PARAM_BG_NAME";

    /**
     * File path of the card rendered with the standard QR code. It stays null until the first
     * Weibo or QQ share and is then reused.
     */
    private String sharedWordPath;
    /**
     * File path of the card rendered with the mini QR code. It stays null until the first WeChat
     * share and is then reused.
     */
    private String sharedMiniPath;
    private View rootView;

    /**
     * backCount is how many numbered background variants exist. bgName is only used when the
     * detail carries no image url.
     */
    public static Intent createIntent(Context context, PrettyDetail detail, int backCount, String bgName){
        Intent intent = new Intent(context, PrettyWordShareActivity.class);
        intent.putExtra(PRETTY_DETAIL_KEY, detail);
        intent.putExtra(BG_COUNT_KEY, backCount);
        intent.putExtra(BG_NAME_KEY, bgName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_share);
        // Makes the decor view transparent. isWindowBackgroundApplied also returns false further
        // down.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        rootView = findViewById(R.id.rootview);
        // If fillContent calls finish, onCreate still goes on to bind the listeners, because
        // finish does not return from onCreate.
        fillContent();
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_pengyouquan).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    private void fillContent() {

        TextView monthView = (TextView) findViewById(R.id.tv_month);
        TextView dayView = (TextView) findViewById(R.id.tv_day);
        TextView weekView = (TextView) findViewById(R.id.tv_week);
        TextView countView = (TextView) findViewById(R.id.tv_day_num);
        TextView wordView = (TextView) findViewById(R.id.tv_word);
        TextView authorView = (TextView) findViewById(R.id.tv_author);
        ImageView bgView = (ImageView) findViewById(R.id.bg_word);

        Intent intent = getIntent();
        PrettyDetail prettyDetail = intent.getParcelableExtra(PRETTY_DETAIL_KEY);
        String bgName = intent.getStringExtra(BG_NAME_KEY);
        int count = intent.getIntExtra(BG_COUNT_KEY, 0);

        // Without a detail there is nothing to show, so the activity closes before touching any
        // view.
        if (prettyDetail == null) {
            finish();
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            // The date must be in yyyy-MM-dd form. A ParseException skips the date and day-count
            // views and leaves them as the layout defines them.
            calendar.setTime(sdf.parse(prettyDetail.getDate()));
            // Shows year dot month with no zero padding. The +1 is needed because Calendar months
            // count from zero.
            monthView.setText((calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1)));
            dayView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
            weekView.setText(weekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            // The start date is stored per user id, and -1 means no start date has been saved.
            long startDate = PreferenceUtils.getLong(this,
                    "SP_START_DATE" + JZApp.getCurrentUser().getUserId(), -1);
            long diff;
            if (startDate == -1) {
                diff = 0;
            } else {
                diff = calendar.getTimeInMillis() - startDate;
            }
            if (diff > 0) {
                // Whole days between the start date and the quote date, rounded down. For example,
                // 3.5 days of milliseconds divided by 86,400,000 shows 3.
                countView.setText((int) (diff / (24 * 60 * 60 * 1000)) + "");
            } else {
                // Covers a missing start date as well as a quote date on or before the start date.
                countView.setText("0");
            }

        } catch (ParseException e) {
        }
        wordView.setText(prettyDetail.getContent());
        String author = prettyDetail.getAuthor();
        // Removes the double dash in front of the author name. replace removes every occurrence,
        // not just the leading one.
        if (author != null && author.startsWith("——")) {
            author = author.replace("——", "");
        }
        authorView.setText(author);

        String url = prettyDetail.getImageUrl();

        // Without an image url, pick a random numbered variant of the background name
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(bgName) && count > 0) {
            int index = bgName.lastIndexOf(".");
            if (index > 0) {
                String suffix = bgName.substring(index);
                // nextInt(count + 1) gives 0 to count inclusive. For example, bgName "bg.png" with
                // count 3 can become "bg0.png" through "bg3.png".
                int i = new Random().nextInt(count + 1);
                bgName = bgName.replace(suffix, i + suffix);
                url = bgName;
            }
        }

        // Loads either the detail's url or the chosen background name into the card, cropped to
        // fill the view, with corners rounded by 8dp.
        Picasso.with(this).load(url)
                .transform(new ImageTransforms.RoundedCornersTransform(AmountFormatter.dpToPx(this, 8.f)))
                .fit().centerCrop().into(bgView);

    }

    @Override
    public void onClick(View v) {
        // Maps buttons to share codes: WeChat chat 0, moments 1, Weibo 2, QQ 3.
        switch (v.getId()) {
            case R.id.share_weixin:
                shareTo(0);
                break;
            case R.id.share_pengyouquan:
                shareTo(1);
                break;
            case R.id.share_qq:
                shareTo(3);
                break;
            case R.id.share_weibo:
                shareTo(2);
                break;
            case R.id.close:
                onBackPressed();
                break;
        }
    }

    /**
     * The reward request and the share record are made on every tap, before the share is attempted
     * and whatever its result. The second recordShare argument differs per target (5, 2, 3, 4).
     */
    private void shareTo(int way) {
        reportShareReward();
        switch (way) {
            case 2:
                AmountFormatter.recordShare(1, 5, getPageTag());
                if (sharedWordPath == null) {
                    generateShareImage(false);
                }
                SocialSdk.shareToWeibo(activity, buildWeiboRequest());
                break;
            case 0:
                AmountFormatter.recordShare(1, 2, getPageTag());
                if (sharedMiniPath == null) {
                    generateShareImage(true);
                }
                // WeChat chat shares through a system send intent instead of SocialSdk.
                shareImageToWeixin(sharedMiniPath);
                break;
            case 1:
                AmountFormatter.recordShare(1, 3, getPageTag());
                if (sharedMiniPath == null) {
                    generateShareImage(true);
                }
                SocialSdk.shareToWeixin(activity, buildWeixinMessage(), true);
                break;
            case 3:
                AmountFormatter.recordShare(1, 4, getPageTag());
                if (sharedWordPath == null) {
                    generateShareImage(false);
                }
                SocialSdk.shareToQq(activity, buildQqBundle());
                break;
        }
    }

    private void reportShareReward() {
        // Requests reward type "6" for the current user. The subscription is handed to
        // addDisposable, and a ShareRewardEvent is posted only when the response reports success.
        addDisposable(JZApp.getApiService().addIntegral(JZApp.getCurrentUser().getUserId(), "6").compose(JZApp.<ApiResponse>workerToMain()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse apiResponse) throws Exception {
                if (apiResponse.isSuccess()) {
                    JZApp.getAppStatus().post(new ShareRewardEvent());
                }
            }
        }));
    }

    /**
     * Renders the card off screen. The share area is shown, the QR image is set, the card is
     * measured and laid out at its natural size and captured from the drawing cache. The area is
     * then hidden again and the image is saved at quality 90.
     */
    private void generateShareImage(boolean mini) {
        findViewById(R.id.rl_share).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_qr)).setImageResource(mini ? R.drawable.ic_mini_qr : R.drawable.qr_code_only);
        RelativeLayout rlCardView = (RelativeLayout) findViewById(R.id.rl_card);
        // UNSPECIFIED lets the card take its content size even while its container is not laid
        // out.
        rlCardView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rlCardView.layout(0, 0, rlCardView.getMeasuredWidth(), rlCardView.getMeasuredHeight());
        rlCardView.setDrawingCacheEnabled(true);
        rlCardView.buildDrawingCache();
        // The bitmap is taken before the drawing cache is disabled, because disabling the cache
        // releases it.
        Bitmap bitmap = Bitmap.createBitmap(rlCardView.getDrawingCache());
        findViewById(R.id.rl_share).setVisibility(View.GONE);
        rlCardView.setDrawingCacheEnabled(false);
        if (mini) {
            sharedMiniPath = ImageFileUtils.saveBitmap(this, "share_word_mini", bitmap, 90);
        } else {
            sharedWordPath = ImageFileUtils.saveBitmap(this, "share_word", bitmap, 90);
        }
    }

    /**
     * Reads sharedMiniPath, so shareTo must have generated the mini image first.
     */
    private WXMediaMessage buildWeixinMessage() {
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.setImagePath(sharedMiniPath);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;
        return wxMediaMessage;
    }

    /**
     * Carries the standard-QR image path and the app name for SocialSdk.shareToQq.
     */
    private Bundle buildQqBundle() {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", sharedWordPath);
        params.putInt("req_type", 5);
        params.putString("appName", getContext().getResources().getString(R.string.app_name));
        return params;
    }

    /**
     * Builds a multi-message request when the installed Weibo app reports API level 10351 or
     * higher, and a single-message request otherwise. Both read sharedWordPath.
     */
    private BaseRequest buildWeiboRequest() {
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(JZApp.getContext(), "未配置");
        mWeiboShareAPI.registerApp();
        BaseRequest request;
        if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351 ) {
            WeiboMultiMessage msg = new WeiboMultiMessage();
            ImageObject imageObject = new ImageObject();
            // Passes the file path directly unless isBitmapShareNeeded holds on API 23 or later.
            // In that case the decoded bitmap is attached instead.
            if (!AmountFormatter.isBitmapShareNeeded(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                imageObject.imagePath = sharedWordPath;
            }else{
                Bitmap bmp = BitmapFactory.decodeFile(sharedWordPath);
                // Scale down to at most 10 MB of pixel data
                if (bmp.getByteCount() > 10*1024*1024){
                    // The square root spreads the reduction over width and height. For example, a
                    // 40 MB bitmap gives scale 2, so each side is halved and the result is about
                    // 10 MB.
                    double scale = Math.sqrt(bmp.getByteCount() * 1.0 / (10*1024*1024));
                    bmp = Bitmap.createScaledBitmap(bmp,
                            (int)(bmp.getWidth()/scale),(int)(bmp.getHeight()/scale),true);
                }
                imageObject.setImageObject(bmp);
            }
            msg.imageObject = imageObject;

            SendMultiMessageToWeiboRequest requestMulti = new SendMultiMessageToWeiboRequest();
            requestMulti.multiMessage = msg;
            // The transaction id is a random UUID with its hyphens removed.
            requestMulti.transaction = UUID.randomUUID().toString().replace("-", "");
            request = requestMulti;
        } else {
            // Older Weibo apps get a single image message with the app name as its description.
            WeiboMessage message = new WeiboMessage();
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = sharedWordPath;
            imageObject.description = getContext().getResources().getString(R.string.app_name);
            message.mediaObject = imageObject;// 设置 imageObj
            // 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest messageRequest = new SendMessageToWeiboRequest();
            messageRequest.transaction = String.valueOf(System.currentTimeMillis());
            messageRequest.message = message;
            request = messageRequest;
        }
        return request;
    }

    private void shareImageToWeixin(String path){
        IWXAPI api = WXAPIFactory.createWXAPI(this, "未配置",false);
        // Stops with a toast when WeChat is not installed, before any URI is built.
        if (!api.isWXAppInstalled()) {
            ToastUtils.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri;
        String authority = getString(R.string.provider_authority);
        // On API 24 and above a FileProvider content URI is used. Any failure there falls back to
        // a plain file URI, which is also what older versions get.
        if (Build.VERSION.SDK_INT>23) {
            try {
                uri = FileProvider.getUriForFile(this, authority, new File(path));
            } catch (Throwable e) {
                uri = Uri.fromFile(new File(path));
            }
        } else {
            uri = Uri.fromFile(new File(path));
        }
        Intent intent = new Intent();
        // Targets WeChat's image share screen directly. It is still wrapped in a chooser with the
        // title shown there.
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        startActivity(Intent.createChooser(intent, "分享图片"));
    }

    @Override
    protected boolean isStatusBarTinted() {
        return false;
    }

    @Override
    protected boolean isWindowBackgroundApplied() {
        return false;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values to Chinese weekday names, with 1 as Sunday through 7 as
     * Saturday. Any other value returns an empty string.
     */
    public static String weekdayName(int day) {
        String name = "";
        switch (day) {
            case 1:
                name = "星期日";
                break;
            case 2:
                name = "星期一";
                break;
            case 3:
                name = "星期二";
                break;
            case 4:
                name = "星期三";
                break;
            case 5:
                name = "星期四";
                break;
            case 6:
                name = "星期五";
                break;
            case 7:
                name = "星期六";
                break;
        }
        return name;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

}
