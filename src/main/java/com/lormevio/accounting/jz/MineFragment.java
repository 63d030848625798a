/*
 * Builds and keeps up to date the "mine" tab, which holds the user header with avatar, medal and
 * VIP crown, a menu list, a looping auto-scrolling banner pager, a cloud-sync button and an
 * unread-message badge. onViewInflated wires the views and starts the first loads. Later refreshes
 * come from the app status event stream, from visibility changes and from onResume, and many of
 * them return early while rootView is null. Network results are switched to the main thread
 * through JZApp.workerToMain and tracked with addDisposable. Sync status, banner auto-scroll and
 * the badge keep their state in fields shared across these methods. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, turns incoming chat messages into system
 * notifications.
 */
package com.lormevio.accounting.jz;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import com.lormevio.accounting.BuildConfigFlags;
import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.BannerPagerAdapter;
import com.lormevio.accounting.adapter.MineMenuAdapter;
import com.lormevio.accounting.adapter.ViewFinder;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.event.BadgeClearEvent;
import com.lormevio.accounting.event.BannerHideEvent;
import com.lormevio.accounting.event.BooksRefreshEvent;
import com.lormevio.accounting.event.HomeDataEvent;
import com.lormevio.accounting.event.MessageReadEvent;
import com.lormevio.accounting.event.ProfileUpdateEvent;
import com.lormevio.accounting.event.SessionEvent;
import com.lormevio.accounting.event.SyncStartEvent;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.data.PushHistory;
import com.lormevio.accounting.data.MineMenuItem;
import com.lormevio.accounting.data.NotificationCount;
import com.lormevio.accounting.data.WalletInfo;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserExtra;
import com.lormevio.accounting.e.MessageDialog;
import com.lormevio.accounting.jz.madel.MyMedalActivity;
import com.lormevio.accounting.jz.setup.SetupMoreActivity;
import com.lormevio.accounting.jz.tree.AccountTreeActivity;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.RemindData;
import com.lormevio.accounting.net.data.HeadLines;
import com.lormevio.accounting.net.data.HomeData;
import com.lormevio.accounting.sync.SyncService;
import com.lormevio.accounting.ui.BadgeTextView;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.ui.SyncIconDrawable;
import com.lormevio.accounting.ui.ZoomPageTransformer;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.AppConstants;
import com.lormevio.accounting.utils.Analytics;
import com.lormevio.accounting.utils.CacheUtils;
import com.lormevio.accounting.utils.ImageLoaderSetup;
import com.lormevio.accounting.utils.ImageTransforms;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.PreferenceUtils;
import com.lormevio.accounting.utils.ToastUtils;
import com.skin.loader.SkinManager;
import com.jsoniter.JsonIterator;
import com.jsoniter.output.JsonStream;
import com.jsoniter.spi.TypeLiteral;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 主tab 我的
 */
public class MineFragment extends BaseStateFragment implements View.OnClickListener {

    /**
     * Preference key marking that a message list has been seen once. refreshMessageBadge sets it
     * on the first list it gets and marks that whole list as seen, so messages that were already
     * there are never counted as new.
     */
    private static final String firstOpenKey = "PARAM_FIRST_OPEN";
    /**
     * Avatar address sent with the chat client info when the user has no icon of their own.
     */
    private final static String avatarDefaultUrl = "http://download.example/app/android/jz/image/ic_touxiang.png";
    /**
     * How long the "succeeded" or "failed" sync text stays before hideSyncStatusTask resets it to
     * the idle label.
     */
    private static final int SYNC_MESSAGE_DELAY_MS = 3000;
    /**
     * Delay between automatic banner advances. The same delay restarts on every page selection, so
     * a manual swipe also postpones the next automatic move.
     */
    private static final int BANNER_DELAY_MS = 4000;
    private ViewGroup rootView;
    private BannerPagerAdapter bannerAdapter;
    private MineMenuAdapter menuAdapter;

    /**
     * Number of messages in the push history whose ids are not in the seen-id cache. It is
     * computed in the zip step of refreshMessageBadge and added to pushCount for the badge.
     */
    private int pendingCount;
    /**
     * Unread count taken from the notification-count response, last written by the badge handler.
     */
    private int pushCount;

    private JZImageView newMessageIcon;
    private Logger logger = new Logger();
    private BadgeTextView badgeView;
    /**
     * Time the last red-dot check started. onResume skips a new check while less than 60000 ms
     * have passed, and because the time is set before the request, a failed check also waits.
     */
    private long lastRedDotTime;
    /**
     * Last push history list that arrived with a success response. It is kept across refreshes, so
     * when a list request fails the previous list is reused for the unseen count.
     */
    private List<PushHistory.Item> messages;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives for the whole fragment and
     * not only while the view exists.
     */
    private MessageReceiver receiver = new MessageReceiver();

    /**
     * Receives chat broadcasts from the local broadcast manager. Only the new-message action does
     * any work; the other branches are empty.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("new_msg_received_action".equals(action)) {
                //获取消息id
                String msgId = intent.getStringExtra("msgId");

                //根据消息id获取消息内容
                com.meiqia.core.bean.MQMessage message = com.meiqia.core.MQManager.getInstance(context).getMessage(msgId);
                logger.d("mq message:" + message.getContent());
                // A notification is posted only when the image loader is not initialized or the
                // current session is not valid. Otherwise the message is only logged here.
                if (!ImageLoaderSetup.isInitialized() || !((BaseActivity) BaseActivity.getInstance()).isSessionValid()) {
                    Intent mqIntent = new MQIntentBuilder(getContext())
                            .setClientInfo(buildClientInfo())
                            .setScheduledGroup(PreferenceUtils.getString(getContext(), "mqgid"))
                            .build();
                    // The message id, cast to int, is both the notification id and the
                    // PendingIntent request code, so each message gets its own notification and
                    // intent instead of replacing the last one. A long id keeps only its low 32
                    // bits.
                    int notifyId = (int) message.getId();
                    PendingIntent mqPendingIntent = PendingIntent.getActivity(getActivity(), notifyId, mqIntent, 0);
                    Notification mqNotification = AmountFormatter.buildNotification(activity, mqPendingIntent, getString(R.string.feedback), message.getContent());
                    // The "mq" tag together with the id keys the notification, so a repeated id
                    // replaces the earlier notification.
                    NotificationManagerCompat.from(getContext()).notify("mq", notifyId, mqNotification);
                }
            } else if ("agent_inputting_action".equals(action)) {
            } else if ("agent_change_action".equals(action)) {
            }
        }
    }

    @Override
    protected void onViewInflated(View rootView, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // Stored so that later callbacks can find views; many async paths check it for null before
        // touching the UI.
        this.rootView = (ViewGroup) rootView;
        // Debug builds append an environment suffix to the title.
        if (BuildConfigFlags.DEBUG) {
            TextView title = rootView.findViewById(R.id.title);
            title.append("https://api.example".equals("https://api.example") ? "(正式环境)" : "(测试环境)");
        }
        // SP_TREE_DOT_01 is written as "YES" when the tree entry is opened. While it is still
        // empty, registered users see the new-feature dot.
        String mTreeDot = PreferenceUtils.getString(getContext(), "SP_TREE_DOT_01");
        User user = JZApp.requireUser();
        if (user.isUserRegistered()) {
            rootView.findViewById(R.id.dot_tree).setVisibility(TextUtils.isEmpty(mTreeDot) ? View.VISIBLE : View.GONE);
        }

        newMessageIcon = rootView.findViewById(R.id.new_message);
        // The badge is attached to newMessageIcon only later, in showBadgeCount. refreshUserInfo
        // hides it, so it must exist before that call below.
        badgeView = new BadgeTextView(context);

        newMessageIcon.setOnClickListener(this);

        ListView menuListView = ViewFinder.find(rootView, R.id.list_mine_menu);
        View mineFragmentHeader = ViewFinder.find(rootView, R.id.header_content);
        // The header layout becomes the list's header view, so it scrolls together with the menu
        // rows.
        menuListView.addHeaderView(AmountFormatter.toHeaderView(mineFragmentHeader));
        // The flag tells the adapter whether a skin plugin is active so it can tint icons.
        // refreshUserState updates it when the skin changes.
        menuAdapter = new MineMenuAdapter(getContext(), SkinManager.getInstance().hasSkinPlugin());
        menuListView.setAdapter(menuAdapter);

        JZImageView signInIcon = ViewFinder.find(rootView, R.id.sign_in_icon);
        // Without a skin plugin the sign-in icon is drawn in grayscale; with one it takes the
        // skin's secondary text color.
        if (!SkinManager.getInstance().hasSkinPlugin()) {
            signInIcon.setGrayscale();
        } else {
            signInIcon.setImageColor(AmountFormatter.getColor(activity, R.color.skin_color_text_second));
        }

        final ViewPager pager = ViewFinder.find(rootView, R.id.vp_banners);
        // Keeps up to three pages on each side of the current one created.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(true, new ZoomPageTransformer());
        final LinearLayout indicator = ViewFinder.find(rootView, R.id.banner_indicator);
        bannerAdapter = new BannerPagerAdapter(getActivity(), new BannerPagerAdapter.Callback() {
            @Override
            public void onDataUpdated(int count) {
                // With a single banner there is nothing to loop, so the pager stays where it is.
                if (count > 1) {
                    // 从中间位置开始滑，保证可以向左滑动
                    int offset = 1073741823;
                    // The start is rounded down to a multiple of count so that the position modulo
                    // count is 0. With 3 banners, 1073741823 % 3 is 0 and the pager opens at
                    // 1073741823. With 2 banners, left is 1 and it opens at 1073741822.
                    // updateBannerIndicator and onPageSelected then select the first dot.
                    int left = offset % count;
                    pager.setCurrentItem(offset - left);
                }
                updateBannerIndicator(indicator, count);
            }

            @Override
            public void onDataCleared() {

            }
        });
        pager.setAdapter(bannerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reposting on every selection keeps auto-scroll running. bannerRunnable advances
                // one page, that selection posts it again, and a manual swipe resets the wait to
                // BANNER_DELAY_MS.
                pager.removeCallbacks(bannerRunnable);
                pager.postDelayed(bannerRunnable, BANNER_DELAY_MS);

                int count = indicator.getChildCount();
                if (count > 0) {
                    // The selected dot is the page position modulo the dot count. For example,
                    // position 1073741824 with 3 dots selects dot 1.
                    int startId = position % count;
                    for (int i = 0; i < count; i++) {
                        indicator.getChildAt(i).setBackgroundResource(i == startId ? R.drawable.bg_banner_dot_sel : R.drawable.bg_banner_dot_nor);
                    }
                }
            }
        });

        // 设置loading图
        JZImageView syncIcon = ViewFinder.find(rootView, R.id.sync_icon);
        // Every sync update reads this drawable back and casts it to SyncIconDrawable, so it has
        // to be set before updateSyncState runs below.
        syncIcon.setImageDrawable(new SyncIconDrawable(getActivity()));
        // 当前用户正在同步时才展示同步中
        if (user.getUserId().equals(SyncService.getSyncingUserId())) {
            updateSyncState(3);
        } else {
            updateSyncState(0);
        }

        // These are the initial loads. Several later paths call refreshUserInfo, maybeLoadBanners
        // and loadWallet again.
        refreshUserInfo();
        maybeLoadBanners();
        loadWallet();


        // checkRedDot records lastRedDotTime, which onResume compares against to rate-limit
        // further checks.
        checkRedDot();
        subscribeEvents();
        loadHeadMessage();
        // 设置
        View setupDot = rootView.findViewById(R.id.setup_change_dot);
        // SP_SETUP_HAS_CHANGE defaults to true, so the settings dot shows until the settings entry
        // is tapped once and onClick stores false.
        boolean hasChange = PreferenceUtils.getBoolean(getContext(), "SP_SETUP_HAS_CHANGE", true);
        if (hasChange) {
            setupDot.setVisibility(View.VISIBLE);
        } else {
            setupDot.setVisibility(View.GONE);
        }
        //刷新未读消息
        refreshMessageBadge();

        // All of these ids are dispatched by onClick; the message icon got its listener separately
        // above.
        setClickListeners(rootView, new int[]{R.id.user_msg, R.id.account_tree, R.id.sync_data, R.id.setup,
                R.id.user_image, R.id.iv_medal, R.id.tv_new_medal});
    }


    @Override
    public void onTopInsetChanged(int statusHeight) {
        // The inset can arrive before onViewInflated has stored rootView, and in that case it is
        // ignored.
        if (rootView == null) {
            return;
        }
        View rl = ViewFinder.find(rootView, R.id.mine_title);
        rl.setPadding(0, statusHeight, 0, 0);
    }

    /**
     * Rebuilds the dots from scratch each time the banners change. The indicator is hidden for
     * zero or one banner. Otherwise there is one 5dp dot per banner with a 10dp left margin, and
     * the selected dot is the pager's current item modulo count.
     */
    private void updateBannerIndicator(LinearLayout indicator, int count) {
        if (count <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicator.removeAllViews();
            ViewPager pager = ViewFinder.find(rootView, R.id.vp_banners);
            int margin = AmountFormatter.dpToPx(getContext(), 10);
            int size = AmountFormatter.dpToPx(getContext(), 5);
            // onDataUpdated calls this after moving the pager, so the current item is already the
            // rounded start and dot 0 is selected.
            int startId = pager.getCurrentItem() % count;
            for (int i = 0; i < count; i++) {
                View v = new View(getContext());
                v.setBackgroundResource(i == startId ? R.drawable.bg_banner_dot_sel : R.drawable.bg_banner_dot_nor);
                LinearLayout.LayoutParams lpm = new LinearLayout.LayoutParams(size, size);
                lpm.leftMargin = margin;
                indicator.addView(v, lpm);
            }
            indicator.requestLayout();
        }
    }

    private void maybeLoadBanners() {
        // Banners load only when at least 259200000 ms, that is three days, have passed since the
        // last check that AmountFormatter reports. HomeDataEvent calls this again, under the same
        // gap.
        long gap = AmountFormatter.getMillisSinceLastCheck(getContext());
        if ("dev".equals("zhangbu") || gap >= 259200000L) {
            loadBannerData();
        }
    }

    /**
     * Requests the wallet data for its menu row. The adapter receives the response on success and
     * null on error, so a failed request replaces the earlier wallet data.
     */
    private void loadWallet() {
        if (rootView == null) {
            return;
        }
        // Offline devices and unregistered users skip the request, and the wallet row keeps
        // whatever it shows.
        if (!AmountFormatter.isNetworkAvailable(getContext()) || !JZApp.requireUser().isUserRegistered()) {
            return;
        }
        addDisposable(JZApp.getApiService().queryWalletMainPage()
                .compose(JZApp.workerToMain())
                .subscribe(new Consumer<ApiResponse<WalletInfo>>() {
                    @Override
                    public void accept(ApiResponse<WalletInfo> walletResponse) throws Exception {
                        menuAdapter.updateWalletItem(walletResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.error("getWalletData failed", throwable);
                        menuAdapter.updateWalletItem(null);
                    }
                }));
    }

    @Override
    protected void refreshUserState() {
        super.refreshUserState();
        if (rootView == null) {
            return;
        }

        SkinManager skinManager = SkinManager.getInstance();
        if (menuAdapter != null) {
            menuAdapter.setTintIcons(skinManager.hasSkinPlugin());
        }

        JZImageView signInIcon = ViewFinder.find(rootView, R.id.sign_in_icon);
        SyncIconDrawable sync = (SyncIconDrawable) ((JZImageView) ViewFinder.find(rootView, R.id.sync_icon)).getDrawable();

        if (skinManager.hasSkinPlugin()) {
            int color = skinManager.getResourceManager().getColor("skin_color_text_second");
            // A color value of 1 leaves both icons unchanged.
            if (color != 1) {
                signInIcon.setImageColor(color);

                // SRC_IN paints the drawable's shape in the skin color, replacing its own colors.
                sync.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        } else {
            signInIcon.setGrayscale();
            // Clearing the filter brings back the drawable's own colors.
            sync.setColorFilter(null);
        }

        // Redraws the sync icon so the new filter shows.
        sync.invalidateSelf();
    }

    private void subscribeEvents() {
        // A single subscription handles every app status event this tab reacts to, dispatching on
        // the event's class.
        addDisposable(JZApp.getAppStatus().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (rootView == null) {
                    return;
                }
                if (o instanceof VipStateEvent) {
                    onRefreshEvent((VipStateEvent) o);
                } else if (o instanceof SyncStartEvent) {
                    // Only a start event switches the button to "syncing"; other SyncStartEvents
                    // are ignored.
                    if (!((SyncStartEvent) o).started) {
                        return;
                    }
                    updateSyncState(3);
                } else if (o instanceof BooksRefreshEvent) {
                    if (!((BooksRefreshEvent) o).success) {
                        return;
                    }
                    // Shows success and schedules the return to idle. The toast appears only while
                    // this tab is visible to the user and resumed.
                    updateSyncState(1);
                    if (getUserVisibleHint() && isResumed()) {
                        ToastUtils.makeText(JZApp.getContext(), "数据同步成功！", Toast.LENGTH_SHORT).show();
                    }
                } else if (o instanceof SessionEvent) {
                    SessionEvent event = (SessionEvent) o;
                    // Only failed sessions move the sync UI to failed; success is reported through
                    // BooksRefreshEvent.
                    if (!event.failed) {
                        return;
                    }
                    updateSyncState(2);
                    // The failure stays silent when the tab is hidden, when the code is -5555, or
                    // when the message equals the not-logged-in sync error. Otherwise debug builds
                    // toast both code and message, and release builds toast only the message.
                    if (!getUserVisibleHint() || event.code == -5555) {
                        return;
                    }
                    logger.error("sync failed ->", event);
                    if (getString(R.string.hint_no_login_sync_err).equals(event.message)) {
                        return;
                    }
                    if (BuildConfigFlags.DEBUG) {
                        ToastUtils.makeText(JZApp.getContext(), "数据同步失败！code=" +
                                event.code + "; desc=" + event.message, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeText(JZApp.getContext(), "数据同步失败！\n" + event.message, Toast.LENGTH_SHORT).show();
                    }
                } else if (o instanceof HomeDataEvent) {
                    // New home data may bring banners, but maybeLoadBanners still applies its time
                    // gap.
                    maybeLoadBanners();
                } else if (o instanceof ProfileUpdateEvent) {
                    // 个人信息更新 刷新消息数量
                    refreshMessageBadge();
                } else if (o instanceof MessageReadEvent) {
                    // 消息已读后更新消息数量
                    refreshMessageBadge();
                } else if (o instanceof BadgeClearEvent) {
                    // 隐藏消息数量
                    badgeView.setVisibility(View.GONE);
                }
            }
        }));
    }

    /**
     * Fills the header from the current user. Unregistered users get the login hint and every
     * profile view hidden. Registered users get name, signature, crown, medal and possibly the
     * "new medal" tag.
     */
    private void refreshUserInfo() {
        User user = JZApp.requireUser();
        if (user == null) {
            getActivity().finish();
            return;
        }
        loadUserIcon(user);
        String mobileNo = user.getMobileNo();

        TextView userName = ViewFinder.find(rootView, R.id.user_name);
        TextView selfSignature = ViewFinder.find(rootView, R.id.self_signature);
        ImageView iv_crown = ViewFinder.find(rootView, R.id.iv_crown);
        ImageView iv_medal = ViewFinder.find(rootView, R.id.iv_medal);
        TextView tv_new_medal = ViewFinder.find(rootView, R.id.tv_new_medal);
        String content = user.getRealName();
        if (!user.isUserRegistered()) {
            content = "待君登录";
            selfSignature.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            iv_crown.setVisibility(View.GONE);
            iv_medal.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
            tv_new_medal.setVisibility(View.GONE);
            ViewFinder.find(rootView, R.id.login_hint).setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(content)) {
                // A registered user without a real name is shown by the masked mobile number.
                content = AmountFormatter.maskMobile(mobileNo);
            }
            selfSignature.setVisibility(View.VISIBLE);
            selfSignature.setText(TextUtils.isEmpty(user.getUserSignature()) ? "啥也不留" : user.getUserSignature());
            iv_crown.setVisibility(View.VISIBLE);
            // A yellow crown marks a VIP user and a gray one everyone else.
            if (JZApp.requireUser().isVipUser()) {
                iv_crown.setBackgroundResource(R.drawable.icon_yellow_crown);
            } else {
                iv_crown.setBackgroundResource(R.drawable.icon_gray_crown);
            }

            iv_medal.setVisibility(View.VISIBLE);
            // The last seen medal grade is stored per user id, so each account is compared against
            // its own saved value.
            String key = "SP_MEDAL_LEVEL" + user.getUserId();
            String medalLevel = PreferenceUtils.getString(context, key);

            if ("0".equals(user.getMedalGrade())) {  //没有等级的徽章 不用判断是否点亮 是否是新点亮
                PreferenceUtils.putString(context, key, user.getMedalGrade());
            } else if (!medalLevel.equals(user.getMedalGrade())) {     //当前徽章保存的登记和数据库保存的不一致时  更新当前登记 并 显示New标签
                tv_new_medal.setVisibility(View.VISIBLE);
                tv_new_medal.setBackgroundDrawable(AmountFormatter.getDrawable(tv_new_medal.getContext(), R.drawable.bg_new_medal));
                PreferenceUtils.putString(context, key, user.getMedalGrade());
            }

            String[] medalLevelArray = getResources().getStringArray(R.array.medalLevel);
            // The grade indexes the medalLevel array directly, with an empty grade counting as 0,
            // so grade "3" picks the fourth entry. A non-numeric grade throws
            // NumberFormatException, and a grade past the array end throws an index exception.
            String level = medalLevelArray[TextUtils.isEmpty(user.getMedalGrade()) ? 0 : Integer.valueOf(user.getMedalGrade())];
            iv_medal.setImageDrawable(AmountFormatter.getMedalDrawable(context, level));

            userName.setVisibility(View.VISIBLE);
            ViewFinder.find(rootView, R.id.login_hint).setVisibility(View.GONE);
        }
        userName.setText(content);
    }

    /**
     * Shows the default avatar at once, then replaces it with the user's icon, loaded and cropped
     * to a circle off the main thread.
     */
    private void loadUserIcon(User user) {
        final JZImageView ivUserImage = ViewFinder.find(rootView, R.id.user_image);
        ivUserImage.setImageResource(R.drawable.ic_touxiang);
        if (TextUtils.isEmpty(user.getIcon())) {
            return;
        }
        final String url;
        // An icon value that does not start with "http" is treated as a path on the app's HTTP
        // domain.
        if (user.getIcon().startsWith("http")) {
            url = user.getIcon();
        } else {
            url = AppConstants.getHttpDomain() + user.getIcon();
        }

        // The background work uses the application context rather than the fragment's.
        final Context appContext = getContext().getApplicationContext();
        addDisposable(Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(io.reactivex.SingleEmitter<Bitmap> emitter) throws Exception {
                // When refreshUserIcon is set, Picasso's cached image for this URL is dropped
                // first, so a changed avatar at the same address is fetched again.
                boolean refresh = PreferenceUtils.getBoolean(appContext, "refreshUserIcon", false);
                if (refresh) {
                    Picasso.with(appContext).invalidate(Uri.parse(url));
                }

                // Picasso's get() loads synchronously and must not run on the main thread, which
                // is why the load sits inside a Single on the worker scheduler.
                Bitmap bitmap = Picasso.with(appContext).load(Uri.parse(url))
                        .transform(new ImageTransforms.CircleTransform()).get();
                emitter.onSuccess(bitmap);
            }
        }).compose(JZApp.workerToMain()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                ivUserImage.setImageBitmap(bitmap);
                // The stroke is added only after a real icon loads; the placeholder is left
                // without one.
                ivUserImage.setStroke(ContextCompat.getColor(JZApp.getContext(), R.color.headline));
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_tree:
                Analytics.onEvent(JZApp.getContext(), "account_tree", "更多-签到");
                // Signing in on the tree needs an account. Guests get a dialog whose positive
                // button opens login.
                if (!JZApp.requireUser().isUserRegistered()) {
                    new MessageDialog(getContext()).setMessage("未登录不可以签到哦")
                            .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(LoginsActivity.createIntent(getContext(), 0, true));
                                }
                            }).setNegativeButton("取消", null).show();
                    return;
                }
                // Storing "YES" keeps the tree dot hidden on later inflations, because
                // onViewInflated shows it only while the value is empty.
                PreferenceUtils.putString(getContext(), "SP_TREE_DOT_01", "YES");
                rootView.findViewById(R.id.dot_tree).setVisibility(View.GONE);
                startActivity(new Intent(getContext(), AccountTreeActivity.class));
                break;

            case R.id.iv_medal:
                // Opening the medals screen clears the New tag on screen; refreshUserInfo has
                // already saved the new grade.
                if (ViewFinder.find(rootView, R.id.tv_new_medal).getVisibility() == View.VISIBLE) {
                    ViewFinder.find(rootView, R.id.tv_new_medal).setVisibility(View.GONE);
                }
                startActivity(MyMedalActivity.createIntent(context));
                break;
            case R.id.new_message:
                User loginUser = JZApp.requireUser();
                // Guests go to login instead of the message list.
                if (loginUser.isUserRegistered()) {
                    activity.startActivity(new Intent(getContext(), PushMessageActivity.class));
                } else {
                    activity.startActivity(LoginsActivity.createIntent(getContext(), 0, false));
                }
                break;
            case R.id.setup:
                activity.startActivity(new Intent(getContext(), SetupMoreActivity.class));
                // 设置
                View setupDot = rootView.findViewById(R.id.setup_change_dot);
                // The first tap stores false, so the settings dot stays hidden from then on.
                if (setupDot.getVisibility() == View.VISIBLE) {
                    setupDot.setVisibility(View.GONE);
                    PreferenceUtils.putBoolean(getContext(), "SP_SETUP_HAS_CHANGE", false);
                }

                break;
            case R.id.sync_data:
                Analytics.onEvent(JZApp.getContext(), "account_sync", "更多-数据同步");
                if (!JZApp.requireUser().isUserRegistered()) {
                    new MessageDialog(getContext()).setMessage("登录后才可同步数据哦")
                            .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Analytics.onEvent(getContext(), "sync_tologin", "云同步去登陆");
                                    startActivity(LoginsActivity.createIntent(getContext(), 0, true));
                                }
                            }).setNegativeButton("暂不同步", null).show();
                    return;
                }

                // The icon shows syncing right away. Success or failure arrives later as
                // BooksRefreshEvent or SessionEvent.
                updateSyncState(3);
                SyncService.startSync(getContext(), true, JZApp.requireUser().getUserId());
                break;
            case R.id.tv_new_medal:
                ViewFinder.find(rootView, R.id.tv_new_medal).setVisibility(View.GONE);
                startActivity(MyMedalActivity.createIntent(context));
                break;
            case R.id.user_image:
                User user = JZApp.requireUser();
                if (!user.isUserRegistered()) {
                    startActivity(LoginsActivity.createIntent(getContext(), 0, true));
                    return;
                }
                //带动画转场
                Intent userCenterIntent = new Intent(getContext(), UserCenterActivity.class);
                String transitionName = getResources().getString(R.string.t_user_head_img);
                // The shared-element transition uses the tapped avatar view and the
                // t_user_head_img transition name.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, transitionName);
                ActivityCompat.startActivity(activity, userCenterIntent, options.toBundle());
                break;
            case R.id.user_msg:
                User loginUser1 = JZApp.requireUser();
                // Guests go to login; only registered users open the user center.
                if (!loginUser1.isUserRegistered()) {
                    startActivity(new Intent(getContext(), LoginsActivity.class));
                    return;
                }
                //不带动画转场
                startActivity(new Intent(getContext(), UserCenterActivity.class));
                break;
        }
    }

    /**
     * 设置简单信息
     */
    private HashMap<String, String> buildClientInfo() {
        // 传入客户的自定义信息，格式如下：
        final User user = JZApp.requireUser();
        String img;
        // A stored icon is joined to the HTTP domain; without one, the default avatar address is
        // used.
        if (TextUtils.isEmpty(user.getIcon())) {
            img = avatarDefaultUrl;
        } else {
            img = AppConstants.getHttpDomain() + user.getIcon();
        }


        HashMap<String, String> clientInfo = new HashMap<>();
        clientInfo.put("name", user.getNickName()); // 设置客户名字
        clientInfo.put("source", user.getUserSource()); // 设置客户来源

        clientInfo.put("avatar", img.replace("https", "http")); // 设置客户头像
        logger.d("header img:\n" + img);
        clientInfo.put("tel", user.getMobileNo()); //设置客户手机号
        clientInfo.put("userId", user.getUserId()); //设置主用户id
        // rawdata carries the output of the user object's toString.
        clientInfo.put("rawdata", user.toString());
        clientInfo.put("channel", AmountFormatter.getChannel(getContext()));
        clientInfo.put("appName", getString(R.string.app_name) + " 4.3.7"); //安装包名字
        // Gathers every other local account's id, separated by commas. With local accounts A, B
        // and C and current user B, the result is "A,C" once the trailing comma is removed.
        final StringBuilder otherUserIds = new StringBuilder();
        addDisposable(DataManager.getInstance().getUserService()
                .getAllUsers(getContext()).subscribe(new Consumer<List<User>>() {
                    @Override
                    public void accept(List<User> users) throws Exception {
                        for (User other : users) {
                            if (!other.getUserId().equals(user.getUserId())) {
                                otherUserIds.append(other.getUserId()).append(",");
                            }
                        }
                    }
                }));
        // Removes the trailing comma only when at least one id was appended.
        if (otherUserIds.length() > 0) {
            otherUserIds.deleteCharAt(otherUserIds.length() - 1);
        }
        clientInfo.put("otherUserIds", otherUserIds.toString());
        return clientInfo;
    }

    @Override
    public void onDestroyView() {
        // The main handler belongs to the app, not the view, so a pending label reset is removed
        // together with the view.
        JZApp.getMainHandler().removeCallbacks(hideSyncStatusTask);
        // Cancels image requests tagged with this name.
        Picasso.with(getContext()).cancelTag("MineMenuAdapter");
        super.onDestroyView();
    }

    /**
     * vip状态变更
     */
    private void onRefreshEvent(VipStateEvent event) {
        if (rootView == null) {
            return;
        }

        // 判断后台的用户状态是否有变，有变则提示
        fetchUserWarning();
        refreshUserInfo();
        refreshMessageBadge();// 刷新未读消息
        // The gesture reminder is flagged only when the event reports a change of user.
        if (event.isUserChanged()) {
            checkGestureReminder();
        }

        // Re-evaluates the skin dot from cached red-dot data without a new request.
        loadRedDotFromCache();
    }

    /**
     * Flags the gesture-password reminder for registered users who have neither a gesture nor a
     * fingerprint password. setUserVisibleHint reads the flag and shows the dialog.
     */
    private void checkGestureReminder() {
        User user = JZApp.requireUser();
        if (!user.isUserRegistered()) {
            return;
        }
        UserExtra extra = user.getUserExtra();
        if (!extra.hasGesturePwd() && !extra.hasFingerPwd(getContext())) {
            PreferenceUtils.putBoolean(getContext(), "remindOpenGesture", true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
        // remindOpenGesture defaults to true, so a registered user sees the dialog on becoming
        // visible until showOpenGestureDialog stores false.
        if (isVisibleToUser && JZApp.requireUser().isUserRegistered() &&
                PreferenceUtils.getBoolean(getContext(), "remindOpenGesture", true)) {
            showOpenGestureDialog();
        }
        // When the tab becomes visible, the banner timer, wallet and badge are refreshed. When it
        // is hidden, the banner timer is stopped so pages do not advance off screen.
        if (isVisibleToUser) {
            scheduleBannerScroll();
            loadWallet();
            refreshMessageBadge();// 可见时刷新未读消息
        } else {
            ViewPager pager = ViewFinder.find(rootView, R.id.vp_banners);
            pager.removeCallbacks(bannerRunnable);
        }
        // 引导页状态为1时发送事件，并标记为2
        String introUserStatus = PreferenceUtils.getString(getContext(), "INTRO_VERSION_10");
        // Storing "2" afterwards means the BannerHideEvent is posted only once per stored "1".
        if (introUserStatus.equals("1")) {
            JZApp.getAppStatus().post(new BannerHideEvent());
            PreferenceUtils.putString(getContext(), "INTRO_VERSION_10", "2");
        }
    }

    private void showOpenGestureDialog() {

        // The dialog opens 300 ms after the call. The timer runs on the worker scheduler and the
        // dialog is built on the main thread.
        addDisposable(io.reactivex.Observable.timer(300L, TimeUnit.MILLISECONDS, JZApp.workerThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        final Dialog dialog = new Dialog(getActivity(), R.style.dialog2);
                        dialog.setContentView(R.layout.view_open_gesture_pwd);
                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        Window window = dialog.getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams params = window.getAttributes();
                            // The dialog is 80% of the screen width, so a 1080 px wide screen
                            // gives 864 px.
                            params.width = (int) (screenWidth * 0.8);
                            window.setAttributes(params);
                        }

                        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The lock-password screen receives an intent for MainActivity.
                                Intent extra = new Intent(getContext(), MainActivity.class);
                                startActivity(LockPwdActivity.createUnlockIntent(getActivity(), extra));
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // The flag is cleared as soon as the dialog shows, whichever button is
                        // tapped later, so each reminder shows the dialog once.
                        PreferenceUtils.putBoolean(getContext(), "remindOpenGesture", false);
                    }
                })
        );

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Posted on the main handler after a sync success or failure to bring the button back to its
     * idle state.
     */
    private Runnable hideSyncStatusTask = new Runnable() {
        @Override
        public void run() {
            updateSyncState(0);
        }
    };

    /**
     * @param state 0-正常，1-同步成功，2-同步失败,3-正在同步
     */
    private void updateSyncState(int state) {
        // States 1 and 2 each replace any pending reset, so the label returns to idle
        // SYNC_MESSAGE_DELAY_MS after the latest result. State 3 schedules nothing and stays until
        // a result arrives. Any other value resets the icon but leaves the text unchanged.
        if (rootView == null) {
            return;
        }
        JZImageView siv = ViewFinder.find(rootView, R.id.sync_icon);
        TextView tv = ViewFinder.find(rootView, R.id.sync_desc);
        SyncIconDrawable sid = (SyncIconDrawable) siv.getDrawable();
        if (state == 0) {
            sid.setState(getContext(), 0);
            tv.setText("云同步");
        } else if (state == 1) {
            sid.setState(getContext(), 1);
            tv.setText("同步成功");
            JZApp.getMainHandler().removeCallbacks(hideSyncStatusTask);
            JZApp.getMainHandler().postDelayed(hideSyncStatusTask, SYNC_MESSAGE_DELAY_MS);
        } else if (state == 3) {
            sid.setState(getContext(), 3);
            tv.setText("同步中...");
        } else if (state == 2) {
            sid.setState(getContext(), 2);
            tv.setText("同步失败");
            JZApp.getMainHandler().removeCallbacks(hideSyncStatusTask);
            JZApp.getMainHandler().postDelayed(hideSyncStatusTask, SYNC_MESSAGE_DELAY_MS);
        } else {
            sid.setState(getContext(), 0);
        }

        // The icon takes the skin's secondary text color on every update; without a skin plugin
        // the drawable's filter is cleared again.
        siv.setImageColor(SkinManager.getInstance().getResourceManager().getColor("skin_color_text_second"));
        if (!SkinManager.getInstance().hasSkinPlugin()) {
            sid.setColorFilter(null);
        }
    }

    /**
     * Uses the home data held by the host MainActivity. Missing data or an empty ad list hides the
     * banner area.
     */
    private void loadBannerData() {
        MainActivity act = (MainActivity) getActivity();
        HomeData home = act.getHomeData();
        if (home == null) {
            showBanners(null);
        } else {
            List<HomeData.AdItem> banners = home.getAdItems();
            if (banners == null || banners.size() <= 0) {
                showBanners(null);
            } else {
                showBanners(banners);
            }

            // Each popup item becomes a menu row whose click opens its link in the web view. The
            // list is handed over even when empty, which replaces any earlier popup rows.
            List<MineMenuItem> items = new ArrayList<>(2);
            final List<HomeData.PopupItem> popups = home.getPopupItems();
            if (popups != null && popups.size() > 0) {
                for (final HomeData.PopupItem popup : popups) {
                    Uri icon = Uri.parse(AmountFormatter.formatUrl(popup.getImageUrl()));
                    items.add(new MineMenuItem(icon, popup.getTitle(), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AmountFormatter.openWebView(getContext(), popup.getTitle(), AmountFormatter.formatUrl(popup.getLink()), false);
                        }
                    }));
                }
            }
            menuAdapter.updateItems(items);
        }
    }

    private void showBanners(List<HomeData.AdItem> banners) {
        if (rootView == null) {
            return;
        }
        View bannersView = ViewFinder.find(rootView, R.id.banner_container);
        // Non-empty banners show the area, go to the adapter and start auto-scroll.
        if (banners != null && banners.size() != 0) {
            bannersView.setVisibility(View.VISIBLE);
            bannerAdapter.setItems(banners);
            scheduleBannerScroll();
        } else {
            bannersView.setVisibility(View.GONE);
        }
    }

    /**
     * runnable for banner pager
     */
    private Runnable bannerRunnable;

    /**
     * 开启自动滑动
     */
    private void scheduleBannerScroll() {
        if (rootView == null) {
            return;
        }
        final ViewPager pager = ViewFinder.find(rootView, R.id.vp_banners);
        // Auto-scroll needs a visible pager, at least two banners and the tab shown to the user.
        // The runnable checks the same conditions again when it fires, because they can change
        // during the delay.
        if (pager.getVisibility() == View.VISIBLE && bannerAdapter.getCount() >= 2
                && isVisible() && getUserVisibleHint()) {
            // Built once and reused, so the same instance can always be removed. It captures this
            // view's pager.
            if (bannerRunnable == null) {
                bannerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (pager.getVisibility() == View.VISIBLE && bannerAdapter.getCount() >= 2
                                && isVisible() && getUserVisibleHint()) {
                            int idx = pager.getCurrentItem();
                            // Advancing one page fires onPageSelected, which posts this runnable
                            // again, so pages keep moving every BANNER_DELAY_MS.
                            pager.setCurrentItem(idx + 1);
                        }
                    }
                };
            }
            // Removing first keeps at most one advance pending.
            pager.removeCallbacks(bannerRunnable);
            pager.postDelayed(bannerRunnable, BANNER_DELAY_MS);
        }
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // Only the new-message and agent-typing actions are delivered to the receiver.
        filter.addAction("new_msg_received_action");
        filter.addAction("agent_inputting_action");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner timer is posted on the pager, so it is removed here while a view still
        // exists.
        if (rootView != null) {
            ViewPager pager = ViewFinder.find(rootView, R.id.vp_banners);
            pager.removeCallbacks(bannerRunnable);
        }
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    /**
     * Fetches red-dot data for the current user. On success the whole response is saved as JSON in
     * preferences and applied through loadRedDotFromCache; a failure only logs and keeps the old
     * cache.
     */
    private void checkRedDot() {
        lastRedDotTime = System.currentTimeMillis();
        addDisposable(JZApp.getApiService().checkRemind("4.3.7", JZApp.requireUser().getUserId())
                .compose(JZApp.workerToMain()).subscribe(new Consumer<ApiResponse<RemindData>>() {
                    @Override
                    public void accept(ApiResponse<RemindData> resultApiResponse) throws Exception {
                        if (resultApiResponse.isSuccess()) {
                            String body = JsonStream.serialize(resultApiResponse);
                            PreferenceUtils.putString(getContext(), "CHECK_REMIND_STATUS_STR", body);
                            loadRedDotFromCache();
                        } else {
                            logger.error("load red dot failed!" + resultApiResponse.toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.error("load red dot failed", throwable);
                    }
                }));
    }

    private void loadRedDotFromCache() {
        if (rootView == null) {
            return;
        }
        // Reads the JSON saved by checkRedDot, so onResume and VIP events can update the skin dot
        // without a request.
        String cache = PreferenceUtils.getString(getContext(), "CHECK_REMIND_STATUS_STR", null);
        if (!TextUtils.isEmpty(cache)) {
            try {
                TypeLiteral<ApiResponse<RemindData>> type = new TypeLiteral<ApiResponse<RemindData>>() {
                };
                ApiResponse<RemindData> resp = JsonIterator.deserialize(JZApp.getJsoniterConfig(), cache, type);
                RemindData remindData = resp.getResult();
                String skinStr = remindData.getCount();
                // A count of "5" against a saved skin version of "3" shows the skin dot and gives
                // the adapter 5. An empty count is treated as 0, so no dot shows. Non-numeric
                // values or a missing result throw and are logged below, leaving the menu
                // unchanged.
                int skinCount = TextUtils.isEmpty(skinStr) ? 0 : Integer.valueOf(skinStr);
                String skinV = PreferenceUtils.getString(getContext(), "SP_SKIN_VERSION", "0");
                int curSkin = Integer.valueOf(skinV);

                // 初始化皮肤包的小红点
                boolean showSkinDot = skinCount > curSkin;
                menuAdapter.setSkinDot(showSkinDot);
                menuAdapter.setSkinVersion(skinCount);

            } catch (Exception e) {
                logger.error("parse CheckRemindResData failed!", e);
            }
        }
    }


    /**
     * Asks the server about the user's status and toasts the server's description when the
     * response is not a success. Guests and offline devices skip the request.
     */
    private void fetchUserWarning() {
        if (!JZApp.requireUser().isUserRegistered()
                || !AmountFormatter.isNetworkAvailable(activity)) {
            return;
        }
        addDisposable(JZApp.getApiService().getUserWarning().compose(JZApp.workerToMain())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        if (!apiResponse.isSuccess()) {
                            Toast.makeText(context, apiResponse.getDesc(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.error("getUserWarning failed", throwable);
                    }
                }));
    }

    /**
     * 刷新未读消息数量
     */
    private void refreshMessageBadge() {
        if (rootView == null) {
            return;
        }
        // When offline, the method toasts and returns, so each trigger (becoming visible, profile
        // or read events) repeats the toast while the device stays offline.
        if (!AmountFormatter.isNetworkAvailable(getContext())) {
            Toast.makeText(context, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        User user = JZApp.requireUser();
        if (!user.isUserRegistered()) {
            return;
        }

        // 合并消息列表、已缓存的消息id和未读数
        Single<ApiResponse<PushHistory>> messageList = JZApp.getApiService().getPushHistory();
        io.reactivex.Observable<Set<String>> cacheObs = CacheUtils.getInstance().loadCache("CACHE_PUSH_MESSAGE");
        Single<ApiResponse<NotificationCount>> allUnread = JZApp.getApiService().getNotificationCount();

        // The combining function receives one value from each of the message list, the seen-id
        // cache and the unread count. It only updates fields; the unread response passes through
        // unchanged to the main-thread handler. Refreshes run one at a time on one thread: the next reads the
        // seen ids and the first-open mark this one saves, and the count it leaves for the handler.
        addDisposable(io.reactivex.Observable.zip(messageList.toObservable(), cacheObs,
                allUnread.toObservable(), new Function3<ApiResponse<PushHistory>, Set<String>, ApiResponse<NotificationCount>, ApiResponse<NotificationCount>>() {
                    // Ids newly added to the seen-id cache on the first open; this list is what
                    // saveCache receives.
                    List<String> tmpList = new ArrayList<>();

                    @Override
                    public ApiResponse<NotificationCount> apply(ApiResponse<PushHistory> messageResp,
                                                     Set<String> cacheSaved,
                                                     ApiResponse<NotificationCount> redDotInfoApiResponse) throws Exception {
                        //标记最新消息
                        if (messageResp.isSuccess()) {
                            messages = messageResp.getResult().getItems();
                        }
                        if (messages == null) {
                            // No list has come yet: the seen ids and the first-open mark wait for one.
                            return redDotInfoApiResponse;
                        }
                        // Cached ids that no longer appear in the message list are dropped, so the
                        // later subtraction counts only listed messages. For example, a list with
                        // ids 1 to 4 and a cache of {2, 3, 9} leaves {2, 3}.
                        Iterator<String> iterator = cacheSaved.iterator();
                        while (iterator.hasNext()) {
                            String cache = iterator.next();
                            boolean found = false;
                            for (int i = 0; i < messages.size(); i++) {
                                if (cache.equals(String.valueOf(messages.get(i).getId()))) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                iterator.remove();
                            }
                        }

                        //第一次打开消息中心，不显示最新消息数
                        if (!PreferenceUtils.getBoolean(context, firstOpenKey, false)) {
                            // On the first list seen, every id is marked seen and saved and
                            // pendingCount becomes 0, so existing messages are not counted as new.
                            PreferenceUtils.putBoolean(context, firstOpenKey, true);
                            //刷新缓存消息。
                            for (int i = 0; i < messages.size(); i++) {
                                String messageId = String.valueOf(messages.get(i).getId());
                                if (!cacheSaved.contains(messageId)) {
                                    cacheSaved.add(messageId);
                                    tmpList.add(messageId);
                                }
                            }
                            CacheUtils.getInstance().saveCache("CACHE_PUSH_MESSAGE", tmpList);
                            pendingCount = 0;
                        } else {
                            // With the example above, 4 messages minus 2 seen ids gives
                            // pendingCount 2.
                            pendingCount = messages.size() - cacheSaved.size();
                        }
                        return redDotInfoApiResponse;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.single()).compose(JZApp.workerToMain()).subscribe(new Consumer<ApiResponse<NotificationCount>>() {
            @Override
            public void accept(ApiResponse<NotificationCount> response) throws Exception {
                // The badge shows the unseen count plus the server's unread count, so pendingCount
                // 2 and a count of 5 show 7. A total of 0 hides the badge, and a failed unread
                // response leaves the badge as it was.
                if (response.isSuccess()) {
                    NotificationCount data = response.getResult();
                    pushCount = data.getCount();
                    int count = pendingCount + pushCount;
                    if (count > 0) {
                        showBadgeCount(count);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logger.error("refreshMessageBadge failed", throwable);
            }
        }));
    }

    /**
     * 加载头条
     */
    private void loadHeadMessage() {
        // Loads headlines and shows only the first one, unless its id matches the id saved when a
        // headline was last tapped.
        addDisposable(JZApp.getApiService().getHeadlines("com.zhangbu.jz")
                .compose(JZApp.workerToMain())
                .subscribe(new Consumer<ApiResponse<HeadLines>>() {
                    @Override
                    public void accept(ApiResponse<HeadLines> response) throws Exception {
                        final View titleContainer = ViewFinder.find(rootView, R.id.title_container);
                        if (response.isSuccess()) {
                            HeadLines data = response.getResult();
                            if (data != null && data.getLines().size() > 0) {
                                final HeadLines.HeadLine line = data.getLines().get(0);
                                TextView textView = ViewFinder.find(rootView, R.id.message_title);
                                JZImageView imageView = ViewFinder.find(rootView, R.id.message_close);

                                // The headline text takes focus; when there is no headline, focus
                                // moves to the avatar instead.
                                textView.setFocusable(true);
                                textView.setFocusableInTouchMode(true);
                                textView.requestFocus();

                                final String id = line.getId();
                                String last = PreferenceUtils.getString(getContext(), "SP_LAST_HEAD_ID");
                                titleContainer.setVisibility(
                                        TextUtils.equals(id, last) ? View.GONE : View.VISIBLE);
                                if (titleContainer.getVisibility() == View.VISIBLE) {
                                    final String title = line.getTitle();
                                    final String url = line.getUrl();
                                    final int type = line.getType();
                                    textView.setText(title);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Type 0 opens an in-app link, type 1 a web view, and
                                            // other types do nothing. The id is saved in every
                                            // case, so a tapped headline stays hidden on later
                                            // loads.
                                            if (type == 0) {
                                                openHeadLink(url);
                                            } else if (type == 1) {
                                                AmountFormatter.openWebView(getContext(), null, url, false);
                                            }
                                            PreferenceUtils.putString(getContext(), "SP_LAST_HEAD_ID", id);
                                        }
                                    });
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closing only hides the bar without saving the id, so
                                            // the same headline comes back on the next load.
                                            titleContainer.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                titleContainer.setVisibility(View.GONE);
                                View userImage = ViewFinder.find(rootView, R.id.user_image);
                                userImage.requestFocus();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.error("loadHeadMessage failed", throwable);
                    }
                }));
    }

    /**
     * 打开头条
     */
    private void openHeadLink(String url) {
        try {
            // A link that does not start with "jz" gets the app's scheme and host prepended,
            // turning a path into a full app URI. Errors such as a null url or no matching
            // activity are caught and logged.
            if(!url.startsWith("jz")){
                url = "jz://com.zhangbu.jz" + url;
            }
            final Uri uri = Uri.parse(url);
            activity.startActivity(AmountFormatter.getIntentForUri(getContext(), uri));
        } catch (Exception e) {
            logger.error("open native uri failed!->uri=" + url, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootView == null) {
            return;
        }
        // Cached red-dot data is applied at once; a fresh request follows only after the interval
        // below.
        loadRedDotFromCache();
        // 每1分钟加载一次红点
        if (System.currentTimeMillis() - lastRedDotTime > 60000) {
            checkRedDot();
        }
        loadWallet();
    }

    /**
     * 显示消息数量
     */
    private void showBadgeCount(int count) {
        // Counts above 99 get a 24dp badge with no right margin instead of the 15dp one. For
        // example, 120 gets the wide badge and 42 the narrow one.
        if (count > 99) {
            badgeView.setWidth(AmountFormatter.dpToPx(context, 24));
            badgeView.setBadgeMargin(0, 8, 0, 0);
        } else {
            badgeView.setWidth(AmountFormatter.dpToPx(context, 15));
            badgeView.setBadgeMargin(0, 8, 8, 0);
        }
        badgeView.setHeight(AmountFormatter.dpToPx(context, 15));
        badgeView.setBadgeCount(count);
        badgeView.setTextSize(8);
        // The badge is attached to the message icon on each call, right before it is shown.
        badgeView.setTargetView(newMessageIcon);
        badgeView.setVisibility(View.VISIBLE);


    }

}
