/*
 * Drives the home screen: a ViewPager of tabs, plus a side drawer that lists personal and shared
 * account books above a promo banner, with voice input and a chain of startup dialogs. onCreate
 * wires the views first and then starts async loads for books, totals, home data, headlines and
 * notices. Each load is an RxJava subscription kept through addDisposable that delivers results on
 * the main thread. App-wide events from JZApp.getAppStatus() reach subscribeEvents, which re-runs
 * those loads and changes the selected book, manage mode, ad header and voice tip. The two books
 * adapters, bannerInfo/bannerClosed, privilegeConfig and the voice tip popup are state shared by
 * many of these handlers.
 */
package com.lormevio.accounting.jz;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.BooksAdapter;
import com.lormevio.accounting.adapter.BooksItemAnimator;
import com.lormevio.accounting.adapter.MainPagerAdapter;
import com.lormevio.accounting.adapter.ViewFinder;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.d.AdPagerRefreshEvent;
import com.lormevio.accounting.event.BannerHideEvent;
import com.lormevio.accounting.d.BookModeEvent;
import com.lormevio.accounting.event.BookSyncEvent;
import com.lormevio.accounting.event.BooksChangedEvent;
import com.lormevio.accounting.event.BooksEvent;
import com.lormevio.accounting.event.BooksRefreshEvent;
import com.lormevio.accounting.event.HomeDataEvent;
import com.lormevio.accounting.event.OpenDrawerEvent;
import com.lormevio.accounting.event.SessionEvent;
import com.lormevio.accounting.event.SyncDoneEvent;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.event.VoiceToggleEvent;
import com.lormevio.accounting.data.BooksItem;
import com.lormevio.accounting.data.FragmentInfo;
import com.lormevio.accounting.data.TotalAmount;
import com.lormevio.accounting.db.AccountBook;
import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.PrivilegeConfig;
import com.lormevio.accounting.db.ShareBooks;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserExtra;
import com.lormevio.accounting.e.MessageDialog;
import com.lormevio.accounting.e.PromptDialog;
import com.lormevio.accounting.e.ResultDialog;
import com.lormevio.accounting.jz.setup.MigrateBookActivity;
import com.lormevio.accounting.jz.shareBook.JoinShareBooksActivity;
import com.lormevio.accounting.jz.shareBook.ShareBooksMbListActivity;
import com.lormevio.accounting.jz.skin.SkinUpdater;
import com.lormevio.accounting.jz.tree.AccountTreeActivity;
import com.lormevio.accounting.jz.vip.VipCenterActivity;
import com.lormevio.accounting.jz.voice.VoiceFragment;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.HomeData;
import com.lormevio.accounting.net.data.HeadLines;
import com.lormevio.accounting.sync.SignatureService;
import com.lormevio.accounting.sync.SyncService;
import com.lormevio.accounting.ui.VoiceTipPopup;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Analytics;
import com.lormevio.accounting.utils.DateFormats;
import com.lormevio.accounting.utils.PreferenceUtils;
import com.lormevio.accounting.utils.StatusBarHelper;
import com.lormevio.accounting.utils.StringUtils;
import com.lormevio.accounting.utils.ToastUtils;
import com.lormevio.accounting.utils.PermissionUtils;
import com.jsoniter.JsonIterator;
import com.jsoniter.output.JsonStream;
import com.jsoniter.spi.TypeLiteral;
import com.squareup.picasso.Picasso;
import com.belnorex.yyad.ServiceAdDataHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Body text for the full-screen popup built in showInvitationPopup; its closing parenthetical
     * sentence is matched there by StringUtils.highlight and drawn in red, so editing that
     * sentence here must be mirrored in that call.
     */
    public static final String UPGRADE_NOTICE_TEXT = "亲爱的用户，为了更好的打造示例公司产品，我们将对品牌进行升级。此后APP将更名为“示例账簿”，logo(商标）也将更换，你现使用的APP将不再进行维护和更新。请及时升级，体验“示例账簿”更到位的服务吧！（升级后请重新登录哦)";

    /**
     * Request code for SyncLoadingActivity, started from handleIntent after a login that already
     * has a sync session; onActivityResult reacts to an OK result with the loading hint and a
     * SyncDoneEvent.
     */
    private static final int REQUEST_CODE_SYNC_LOADING = 18;
    private static final int REQUEST_CODE_ACCOUNT = 16;

    private static final String BOOK_TYPE_PARAM = "PARAM_BOOK_TYPE";
    /**
     * Maximum gap in milliseconds between two back presses for the second one to leave the app;
     * see onBackPressed.
     */
    private static final int BACK_EXIT_INTERVAL_MS = 1500;
    /**
     * Time in milliseconds of the back press that showed the "press again" toast; 0 until the
     * first press.
     */
    private long lastBackPressTime;

    private ViewPager pager;
    private LinearLayout pagerTitles;
    private DrawerLayout drawerLayout;
    private RecyclerView accountBooksRecycler;
    private BooksAdapter personalBooksAdapter, shareBooksAdapter;
    private MainPagerAdapter pagerAdapter;
    private TextView manageButton;
    /**
     * Upgrade popup from showInvitationPopup; kept as a field so a repeated call and onDestroy can
     * dismiss a popup that is still showing.
     */
    private PopupWindow invitationPopup;

    /**
     * Banner from the latest home data with a non-null result; read by the banner click handler
     * and by resetBooksManageMode to decide whether the banner may reappear.
     */
    private HomeData.BannerInfo bannerInfo;
    private HomeData homeData;
    /**
     * Dialog from showDataLoadingHint; a successful BooksRefreshEvent dismisses it and clears the
     * field.
     */
    private MessageDialog syncDialog;
    private VoiceFragment voiceFragment;
    private VoiceTipPopup voiceTipView;
    /**
     * Privilege settings cached by checkVoiceEnabled; null means not yet loaded, and in that case
     * showVoiceTip does not block the tip on the showMic flag.
     */
    private PrivilegeConfig privilegeConfig;

    /**
     * True once the user closed the banner or no banner is to be shown; while true, leaving manage
     * mode does not make the banner visible again.
     */
    private boolean bannerClosed = false;
    /**
     * Returned by shouldShowAd for BaseActivity; other screens can change it through
     * setAdsAllowed.
     */
    private boolean adsAllowed = true;

    private Dialog newVersionDialog;

    public HomeData getHomeData() {
        return homeData;
    }

    /**
     * Setup order matters: initViews must run first because the pager adapter, the two books
     * adapters and drawerLayout it creates are used by the loads that follow. The startup dialogs
     * are scheduled only on a fresh start, so recreation after a configuration change does not
     * show them again. The signature and skin checks run once, 2 seconds later, on JZApp's worker
     * thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        checkLoginHint();
        DownloadService.start(this);
        SignatureService.start(this);
        loadAccountBooks();
        refreshTotalAmounts();
        fetchHomeData();
        setupStatusBarStyle();
        loadHeadLines();
        startRedDotPolling();
        adjustVipIconMargin();
        loadAccountNotice();
        subscribeEvents();

        if (savedInstanceState == null) {
            scheduleStartupDialogs();
        }

        addDisposable(Observable.timer(2L, TimeUnit.SECONDS, JZApp.workerThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        SignatureService.checkSignature();
                        SkinUpdater.checkUpdate();
                    }
                }));
        // The launch intent goes through the same handling as a later one delivered to
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected boolean shouldShowAd() {
        return adsAllowed;
    }

    public void setAdsAllowed(boolean adsAllowed) {
        this.adsAllowed = adsAllowed;
    }

    public boolean isAdsAllowed() {
        return adsAllowed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Reads the "fragment" extra, a fully qualified fragment class name, and switches the pager to
     * the tab whose class matches. For a tab with children it also selects the matching child. For
     * example, when the second tab has children and its third child matches, the pager goes to
     * item 1 and child 2 is selected. The loop stops at the first tab that has children, even when
     * none of them matches.
     */
    private void handleIntent(Intent intent) {
        String selectFragment = intent.getStringExtra("fragment");
        if (!TextUtils.isEmpty(selectFragment)) {
            List<FragmentInfo> fragmentInfos = pagerAdapter.getFragmentInfos();
            for (int i = 0; i < fragmentInfos.size(); i++) {
                FragmentInfo fragmentInfo = fragmentInfos.get(i);
                if (fragmentInfo.hasChildren) {
                    List<FragmentInfo> checkTypeItem = fragmentInfo.children;
                    // The assert only fires when the VM has assertions enabled, which is not the
                    // case for a normal Android runtime, so a null or empty children list is not
                    // caught here.
                    assert checkTypeItem != null && checkTypeItem.size() > 0;
                    int typeIndex = -1;
                    for (int n = 0; n < checkTypeItem.size(); n++) {
                        FragmentInfo info = checkTypeItem.get(n);
                        if (selectFragment.equals(info.fragmentClass.getName())) {
                            typeIndex = n;
                            break;
                        }
                    }

                    if (typeIndex != -1) {
                        pager.setCurrentItem(i, false);
                        pagerAdapter.setCurrentChild(i, typeIndex);
                    }
                    break;
                } else if (fragmentInfo.fragmentClass != null && selectFragment.equals(fragmentInfo.fragmentClass.getName())) {
                    pager.setCurrentItem(i, false);
                    break;
                }
            }
            // A boolean extra keyed by the LoginsActivity class name marks a return from login; it
            // is read only when a "fragment" extra is also present. With a session id the data is
            // pulled through SyncLoadingActivity, and without one local user data is set up for
            // the current user.
            if (intent.getBooleanExtra(LoginsActivity.class.getName(), false)) {
                String sessionId = SyncService.getSessionId();
                if (!TextUtils.isEmpty(sessionId)) {
                    startActivityForResult(new Intent(this, SyncLoadingActivity.class), REQUEST_CODE_SYNC_LOADING);
                } else {
                    String userId = JZApp.requireUser().getUserId();
                    DataManager.getInstance().getUserDataService().initUserData(this, userId).subscribe();
                }
            }
            // Dropping the extra stops a later call on the same Intent object from moving the
            // pager again.
            intent.removeExtra("fragment");
        }

        // Opening the VIP center is checked separately, so it works with or without the "fragment"
        // extra.
        if (intent.getBooleanExtra("PARAM_OPEN_VIP", false)) {
            startActivity(VipCenterActivity.newIntent(context));
        }
    }


    /********************* HomeData ***********************/

    private void fetchHomeData() {
        // concat subscribes to the cached copy first and to the network only after it, so the
        // consumer can run twice: once with the file cache and once with fresh data. Both sources
        // turn errors into an empty ApiResponse, whose null result makes the consumer return at
        // once, so a missing cache or a failed request leaves the current screen unchanged.
        addDisposable(Single.concat(readCachedHomeData(), requestHomeDataFromNet())
                .compose(JZApp.<ApiResponse<HomeData>>workerToMain())
                .subscribe(new Consumer<ApiResponse<HomeData>>() {
                    @Override
                    public void accept(ApiResponse<HomeData> response) throws Exception {
                        if (response == null || response.getResult() == null) {
                            return;
                        }
                        homeData = response.getResult();
                        if (homeData != null) { //通知Fragment刷新数据
                            // Fragments listening for HomeDataEvent read the new data back through
                            // getHomeData.
                            JZApp.getAppStatus().post(new HomeDataEvent());
                            bannerInfo = homeData.getBanner();
                        }
                        // The banner is shown only when it has an image URL and its status is not
                        // "0". In every other case its container is hidden and bannerClosed is
                        // set, so manage mode will not bring it back.
                        if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.getImageUrl()) && !"0".equals(bannerInfo.getStatus())) {
                            showBanner(bannerInfo);
                        } else {
                            ViewFinder.find(drawerLayout, R.id.main_fl_banner).setVisibility(View.GONE);
                            bannerClosed = true;
                        }
                    }
                }));
    }

    /**
     * Downloads the banner bitmap synchronously with Picasso.get() inside a Single, so it runs on
     * the worker thread that workerToMain supplies, and then sizes the image view on the main
     * thread. A failed download hides the banner container.
     */
    private void showBanner(final HomeData.BannerInfo bannerInfo) {
        addDisposable(Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(SingleEmitter<Bitmap> e) throws Exception {
                try {
                    Bitmap bitmap = Picasso.with(getApplicationContext())
                            .load(AmountFormatter.formatUrl(bannerInfo.getImageUrl()))
                            .get();
                    e.onSuccess(bitmap);
                } catch (IOException ex) {
                    e.onError(ex);
                }
            }
        }).compose(JZApp.<Bitmap>workerToMain())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(final Bitmap bitmap) throws Exception {
                        ViewFinder.find(drawerLayout, R.id.main_fl_banner).setVisibility(View.VISIBLE);
                        final ImageView view = findViewById(R.id.main_iv_banner);
                        if (view == null)
                            return;

                        // The view's measured width is known only after layout, so the sizing runs
                        // in a one-shot global layout listener that removes itself on its first
                        // call.
                        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                // Keeps the bitmap's aspect ratio at the view's width. For
                                // example, a 1080x180 bitmap in a view 720 px wide gets a height
                                // of 180 * 720 / 1080 = 120 px.
                                layoutParams.height = (int) (((float) bitmap.getHeight()) * view.getMeasuredWidth() / bitmap.getWidth());
                                // When the banner is taller than 60 dp, the drawer's books list
                                // gets bottom padding equal to the banner height, so the last
                                // books can scroll clear of the banner that sits over them.
                                if (layoutParams.height > AmountFormatter.dpToPx(MainActivity.this, 60.0F)) {
                                    RecyclerView.LayoutManager layoutManager = accountBooksRecycler.getLayoutManager();
                                    accountBooksRecycler.setPadding(0, layoutManager.getPaddingTop(), 0, layoutParams.height);
                                }
                                view.setLayoutParams(layoutParams);
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.d("show main banner image failed!", throwable);
                        ViewFinder.find(drawerLayout, R.id.main_fl_banner).setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Reads the last saved home data response from BANNER_CACHE_FILE in internal storage. The
     * Single never signals an error: a missing file, a read failure or a JSON parse failure all
     * emit an empty ApiResponse, which lets concat in fetchHomeData go on to the network request.
     */
    private Single<ApiResponse<HomeData>> readCachedHomeData() {
        return Single.create(new SingleOnSubscribe<ApiResponse<HomeData>>() {
            @Override
            public void subscribe(SingleEmitter<ApiResponse<HomeData>> e) throws Exception {
                FileInputStream is = null;
                try {
                    File bannerFile = new File(getFilesDir(), BANNER_CACHE_FILE);
                    if (!bannerFile.exists() || !bannerFile.isFile()) {
                        e.onSuccess(new ApiResponse<HomeData>());
                        return;
                    }
                    is = new FileInputStream(bannerFile);
                    TypeLiteral<ApiResponse<HomeData>> bannerType = new TypeLiteral<ApiResponse<HomeData>>() {
                    };
                    ApiResponse<HomeData> bannerInfo = JsonIterator.deserialize(JZApp.getJsoniterConfig(),
                            AmountFormatter.readString(is), bannerType);
                    e.onSuccess(bannerInfo);
                } catch (Exception ex) {
                    logger.d("read cached banner failed!", ex);
                    e.onSuccess(new ApiResponse<HomeData>());
                } finally {
                    AmountFormatter.closeQuietly(is);
                }
            }
        });
    }

    /**
     * Writes the whole response as JSON over the cache file on the calling thread; doOnSuccess
     * calls it on whatever thread the API Single runs on. Failures are only logged, and the
     * previous cache may then be partly overwritten.
     */
    private void cacheHomeData(ApiResponse<HomeData> response) {
        FileOutputStream os = null;
        try {
            File bannerFile = new File(getFilesDir(), BANNER_CACHE_FILE);
            os = new FileOutputStream(bannerFile);
            TypeLiteral<ApiResponse<HomeData>> bannerType = new TypeLiteral<ApiResponse<HomeData>>() {
            };
            JsonStream.serialize(bannerType, response, os);
        } catch (Exception e) {
            logger.d("cacheBanner failed !", e);
        } finally {
            AmountFormatter.closeQuietly(os);
        }
    }

    private static final String BANNER_CACHE_FILE = "jz_banner.json";

    /**
     * Fetches home data from the API. Only a successful response is cached and used to prefetch
     * images. fetch() only warms Picasso's cache, so later loads of the banner, ad and popup
     * images can be served from it. Errors are logged and replaced by an empty response, so
     * fetchHomeData sees no error.
     */
    private Single<ApiResponse<HomeData>> requestHomeDataFromNet() {
        return JZApp.getApiService().fetchBanners()
                .doOnSuccess(new Consumer<ApiResponse<HomeData>>() {
                    @Override
                    public void accept(ApiResponse<HomeData> response) throws Exception {
                        if (response == null || !response.isSuccess()) {
                            return;
                        }
                        cacheHomeData(response); //cache banner

                        HomeData homeData = response.getResult();

                        // getResult() is used without a null check here, so a success response is
                        // expected to carry a result.
                        if (homeData.getBanner() != null) {
                            Picasso.with(JZApp.getContext()).load(Uri.decode(AmountFormatter.formatUrl(homeData.getBanner().getImageUrl()))).fetch();
                        }

                        if (homeData.getAdItems().size() > 0) {
                            for (HomeData.AdItem adItem : homeData.getAdItems()) {
                                if (TextUtils.isEmpty(adItem.getImageUrl())) {
                                    continue;
                                }
                                Picasso.with(JZApp.getContext()).load(Uri.decode(AmountFormatter.formatUrl(adItem.getImageUrl()))).fetch();
                            }
                        }

                        if (homeData.getPopupItems().size() > 0) {
                            for (HomeData.PopupItem popupItem : homeData.getPopupItems()) {
                                if (TextUtils.isEmpty(popupItem.getImageUrl())) {
                                    continue;
                                }
                                Picasso.with(JZApp.getContext()).load(Uri.decode(AmountFormatter.formatUrl(popupItem.getImageUrl()))).fetch();
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        logger.d("readBannerFromNet failed" + e.getMessage());
                    }
                })
                .onErrorResumeNext(Single.create(new SingleOnSubscribe<ApiResponse<HomeData>>() {
                    @Override
                    public void subscribe(SingleEmitter<ApiResponse<HomeData>> e) throws Exception {
                        e.onSuccess(new ApiResponse<HomeData>());
                    }
                }));
    }

    private void setupStatusBarStyle() {
        StatusBarHelper statusBarHelper = StatusBarHelper.getInstance();
        if (!AmountFormatter.isNetworkAvailable(this)) {
            statusBarHelper.applyOffline(this);
        } else {
            statusBarHelper.applyOnline(this);
        }
    }

    /**
     * Polls every 100 ms, starting after 500 ms, for the red-dot config that ServiceAdDataHelper
     * fills in elsewhere. As soon as it is non-empty, polling stops and the config is applied
     * once. If it is still empty at tick 2000, about 200.5 seconds after subscribing, polling
     * stops without applying anything.
     */
    private void startRedDotPolling() {
        Observable.interval(500L, 100L, TimeUnit.MILLISECONDS)
                .compose(JZApp.<Long>workerToMain())
                .subscribe(new Observer<Long>() {
                    // Kept from onSubscribe so onNext can cancel its own subscription; it is also
                    // registered through addDisposable so the activity can dispose of it.
                    io.reactivex.disposables.Disposable disposable;

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        Map<String, String> redDotMsg = ServiceAdDataHelper.getInstance().mRedDotMsg;
                        if (redDotMsg != null && !redDotMsg.isEmpty()) {
                            disposable.dispose();
                            applyServiceConfig(redDotMsg);
                        }

                        if (aLong == 2000 && (redDotMsg == null || redDotMsg.isEmpty())) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only when the stored INTRO_VERSION_10 value is "1": shows the VIP icon and sets its right
     * margin to half of what is left in a quarter of the screen width after 70 dp. For example, a
     * 1080 px screen at density 3 gives (270 - 210) / 2 = 30 px.
     */
    private void adjustVipIconMargin() {
        String isOldUser = PreferenceUtils.getString(getContext(), "INTRO_VERSION_10");
        if (isOldUser.equals("1")) {
            vipIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vipIcon.getLayoutParams();
            int margin = (AmountFormatter.getScreenWidth() / 4 - AmountFormatter.dpToPx(MainActivity.this, 70.0F)) / 2;
            params.setMargins(0, 0, margin, 0);
            vipIcon.setLayoutParams(params);
        }
    }

    /**
     * Runs only for a registered user with network access. A response that is not a success shows
     * its description as a toast, and a request failure shows the exception message.
     */
    private void loadAccountNotice() {
        if (!JZApp.requireUser().isUserRegistered() || !AmountFormatter.isNetworkAvailable(context))
            return;
        addDisposable(JZApp.getApiService().checkAccountState()
                .compose(JZApp.<ApiResponse>workerToMain())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        if (!response.isSuccess()) {
                            showToast(response.getDesc());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast(throwable.getMessage());
                    }
                })
        );
    }

    /**
     * Decides whether the service tab shows a red dot. The dot is on only when "open" is "1", the
     * start date has passed, and the end date, if any, has not. It also stays off once the user
     * has clicked it during the current campaign. A campaign is identified by its formatted start
     * date: a new start date clears the stored click flag.
     */
    private void applyServiceConfig(Map<String, String> redDotMsg) {
        int isOpen;
        String sDateStr, eDateStr;
        if (!TextUtils.isEmpty(redDotMsg.get("open"))) {
            isOpen = Integer.valueOf(redDotMsg.get("open"));
        } else {
            isOpen = 0;
        }

        sDateStr = redDotMsg.get("sdate");
        eDateStr = redDotMsg.get("edate");
        final Date sDate;
        final Date eDate;

        // Without a start date the config is ignored entirely and no tab dot is changed.
        if (!TextUtils.isEmpty(sDateStr)) {
            sDate = DateFormats.parse(sDateStr, "yyyy-MM-dd HH:mm:ss");
            eDate = !TextUtils.isEmpty(eDateStr) ? DateFormats.parse(eDateStr, "yyyy-MM-dd HH:mm:ss") : null;
        } else {
            logger.d("start date must not null");
            return;
        }

        String lastDateStr = PreferenceUtils.getString(getContext(), "SP_SERVICE_START_DATE");

        if (!DateFormats.format(sDate).equals(lastDateStr)) {
            PreferenceUtils.putBoolean(getContext(), "SP_SERVICE_DOT_CLICK", false);
        }

        boolean hadClick = PreferenceUtils.getBoolean(getContext(), "SP_SERVICE_DOT_CLICK", false);

        Calendar calendar = Calendar.getInstance();
        // Zeroing the milliseconds makes now equal to a start or end time given to the second in
        // the "yyyy-MM-dd HH:mm:ss" format, so before/after treat that exact second as inside the
        // window.
        calendar.set(Calendar.MILLISECOND, 0);
        Date now = calendar.getTime();

        boolean canShow = isOpen == 1 && !now.before(sDate) && !hadClick;

        if (eDate != null) {
            canShow = canShow && !now.after(eDate);
        }

        PreferenceUtils.putString(getContext(), "SP_SERVICE_START_DATE", DateFormats.format(sDate));

        // Once the campaign has ended, the click flag is cleared as well, so no stale click
        // carries over.
        if (eDate != null && now.after(eDate)) {
            PreferenceUtils.putBoolean(getContext(), "SP_SERVICE_DOT_CLICK", false);
        }

        // Only the first tab whose fragment class is ServiceFragment gets the flag, and titles are
        // redrawn right away.
        for (FragmentInfo fragmentInfo : pagerAdapter.getFragmentInfos()) {
            if (fragmentInfo.fragmentClass == ServiceFragment.class) {
                fragmentInfo.setShowDot(canShow);
                pagerAdapter.refreshTitles();
                return;
            }
        }

    }


    /**
     * Shows a dot on the MineFragment tab when the newest headline id differs from
     * SP_LAST_HEAD_ID. The new id goes only into SP_TEMP_LAST_HEAD_ID here, and nothing in this
     * method moves it into SP_LAST_HEAD_ID. A failed response, or an empty or null headline list,
     * clears the dot.
     */
    private void loadHeadLines() {
        addDisposable(JZApp.getApiService().getHeadlines("com.zhangbu.jz")
                .compose(JZApp.<ApiResponse<HeadLines>>workerToMain())
                .subscribe(new Consumer<ApiResponse<HeadLines>>() {
                    @Override
                    public void accept(ApiResponse<HeadLines> response) throws Exception {
                        boolean canShow = false;
                        if (response.isSuccess()) {
                            HeadLines headLines = response.getResult();
                            if (headLines != null && headLines.getLines().size() > 0) {
                                HeadLines.HeadLine headLine = headLines.getLines().get(0);
                                String headId = headLine.getId();
                                String lastHeadId = PreferenceUtils.getString(getContext(), "SP_LAST_HEAD_ID");
                                if (!TextUtils.equals(headId, lastHeadId)) {
                                    canShow = true;
                                    // 暂存本次头条id
                                    PreferenceUtils.putString(getContext(), "SP_TEMP_LAST_HEAD_ID", headId);
                                }
                            }
                        }

                        for (FragmentInfo fragmentInfo : pagerAdapter.getFragmentInfos()) {
                            if (fragmentInfo.fragmentClass == MineFragment.class) {
                                fragmentInfo.setShowDot(canShow);
                                pagerAdapter.refreshTitles();
                                return;
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.d("loadHeadLines failed->", throwable);
                    }
                }));
    }

    /**
     * Single dispatcher for the app event bus; each event type maps to one UI reaction. The
     * subscription lives as long as the activity's disposables and has no error handler.
     */
    private void subscribeEvents() {
        addDisposable(JZApp.getAppStatus().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (o instanceof BooksEvent) {
                    handleBooksAction((BooksEvent) o);
                } else if (o instanceof OpenDrawerEvent) {
                    drawerLayout.openDrawer(Gravity.START);
                } else if (o instanceof BooksRefreshEvent) {
                    BooksRefreshEvent refreshEvent = (BooksRefreshEvent) o;
                    // Only a successful refresh matters: it closes the data loading hint and
                    // reloads books, totals, the ad header and voice availability.
                    if (refreshEvent.success) {
                        if (syncDialog != null && syncDialog.isShowing()) {
                            syncDialog.dismiss();
                        }
                        syncDialog = null;
                        loadAccountBooks();
                        refreshTotalAmounts();
                        updateAdPager();
                        checkVoiceEnabled();
                    }
                } else if (o instanceof SessionEvent) {
                    SessionEvent sessionEvent = (SessionEvent) o;
                    if (sessionEvent.failed) {
                        // Session code -5555 is treated as an expired account: mobile number and
                        // nickname are cleared from the in-memory user, sync stops, and the login
                        // screen opens. Any other session failure only re-evaluates the ad header.
                        if (sessionEvent.code == -5555) {
                            User user = JZApp.requireUser();
                            user.setMobileNo(null);
                            user.setNickName(null);
                            SyncService.stopSync(getContext());
                            ToastUtils.makeText(JZApp.getContext(), "账户信息已过期，请重新登录", Toast.LENGTH_LONG).show();
                            startActivity(LoginsActivity.createIntent(getContext(), 0));
                        } else {
                            updateAdPager();
                        }
                    }
                } else if (o instanceof BookModeEvent) {
                    BookModeEvent modeEvent = (BookModeEvent) o;
                    if (modeEvent.type == 1) {
                        updateAdPager();
                    } else if (modeEvent.type == 3) {
                        checkVoiceEnabled();
                    }
                } else if (o instanceof BooksChangedEvent) {
                    loadAccountBooks();
                    refreshTotalAmounts();
                } else if (o instanceof BookSyncEvent) {
                    handleBooksSyncEvent((BookSyncEvent) o);
                } else if (o instanceof VipStateEvent) {
                    VipStateEvent vipStateEvent = (VipStateEvent) o;
                    if (vipStateEvent.isChanged()) {
                        updateAdPager();
                    }
                } else if (o instanceof VoiceToggleEvent) {
                    VoiceToggleEvent voiceToggleEvent = (VoiceToggleEvent) o;
                    if (voiceToggleEvent.show) {
                        showVoiceTip();
                    } else {
                        hideVoiceTip();
                    }
                } else if (o instanceof BannerHideEvent) {
                    vipIcon.setVisibility(View.GONE);
                }
            }
        }));
    }

    /**
     * For type 1 with a books id equal to the current book's id, the selection goes back to the
     * book whose id equals the user id, or to the first personal book if there is none. Manage
     * mode is reset whenever the id is non-empty. A BooksRefreshEvent is posted for type 1 either
     * way. Type 0 selects the shared book with that id.
     */
    private void handleBooksSyncEvent(BookSyncEvent syncEvent) {
        final String booksId = syncEvent.booksId;
        final User user = JZApp.requireUser();
        if (syncEvent.type == 1) {
            if (!TextUtils.isEmpty(booksId)) {
                if (booksId.equals(user.getUserExtra().getAccountBook().getBooksId())) {
                    if (!personalBooksAdapter.selectById(user.getUserId())) {
                        personalBooksAdapter.selectAt(0);
                    }
                }
                resetBooksManageMode();
            }
            JZApp.getAppStatus().post(new BooksRefreshEvent(JZApp.requireUser()));
        } else if (syncEvent.type == 0) {
            selectShareBook(booksId, user);
        }

    }

    /**
     * Loads the user's shared books and, when one has the requested id, makes it the current book
     * in both adapters and in the saved UserExtra. A books refresh is posted after 1 second, and
     * the join success dialog is scheduled for 1 second after this point. Both happen even when no
     * shared book matched.
     */
    private void selectShareBook(final String booksId, final User user) {
        if (TextUtils.isEmpty(booksId)) {
            return;
        }
        addDisposable(DataManager.getInstance().getShareBooksService().getShareBooks(this, user.getUserId())
                .compose(JZApp.<List<ShareBooks>>workerToMain())
                .subscribe(new Consumer<List<ShareBooks>>() {
                    @Override
                    public void accept(List<ShareBooks> shareBooksList) {
                        for (ShareBooks shareBooks : shareBooksList) {
                            if (!booksId.equals(shareBooks.getBooksId()))
                                continue;
                            UserExtra userExtra = JZApp.requireUser().getUserExtra();
                            userExtra.setAccountBook(shareBooks);
                            shareBooksAdapter.clearSelection();
                            personalBooksAdapter.clearSelection();
                            shareBooksAdapter.select(shareBooks);
                            saveUserExtra(userExtra);
                            break;
                        }

                        JZApp.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JZApp.getAppStatus().post(new BooksEvent(null, 2, true, true));
                            }
                        }, 1000);
                        showJoinShareSuccess();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        logger.d("increase sharebooks failed ", throwable);
                    }
                }));
    }

    /**
     * Chooses the pager header: VIP users whose privilege config has hideAdvertising == 1 get the
     * plain header, and everyone else gets the ad header. A header is replaced only when its type
     * differs, so repeated calls do not rebuild it. Only a switch to the ad header posts
     * AdPagerRefreshEvent.
     */
    private void updateAdPager() {
        if (JZApp.requireUser().isVipUser()) {
            addDisposable(DataManager.getInstance().getPrivilegeConfigService().getPrivilegeConfig(this, JZApp.getCurrentUserId())
                    .compose(JZApp.<PermissionUtils<PrivilegeConfig>>workerToMain())
                    .subscribe(new Consumer<PermissionUtils<PrivilegeConfig>>() {
                        @Override
                        public void accept(PermissionUtils<PrivilegeConfig> holder) throws Exception {
                            PrivilegeConfig privilegeConfig = holder.get();
                            if (privilegeConfig != null && privilegeConfig.getHideAdvertising() == 1) {
                                if (!(pagerAdapter.getHeaderFragment() instanceof HeaderFragments.PlainHeader)) {
                                    pagerAdapter.setHeaderFragment(HeaderFragments.createPlainHeader());
                                }
                            } else if (!(pagerAdapter.getHeaderFragment() instanceof HeaderFragments.AdHeader)) {
                                pagerAdapter.setHeaderFragment(HeaderFragments.createAdHeader());
                                JZApp.getAppStatus().post(new AdPagerRefreshEvent());
                            }
                        }
                    }));
        } else if (!(pagerAdapter.getHeaderFragment() instanceof HeaderFragments.AdHeader)) {
            pagerAdapter.setHeaderFragment(HeaderFragments.createAdHeader());
            JZApp.getAppStatus().post(new AdPagerRefreshEvent());
        }
    }

    private ImageView vipIcon;

    /**
     * Builds the adapters and listeners that every later method relies on. Both books adapters are
     * created here, so handlers that touch personalBooksAdapter or shareBooksAdapter must not run
     * before this.
     */
    private void initViews() {
        pager = findViewById(R.id.pager);
        pagerTitles = findViewById(R.id.pager_titles);
        drawerLayout = findViewById(R.id.drawer_layout);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), pager, pagerTitles);
        setupTotalCard();

        manageButton = findViewById(R.id.books_manager);
        manageButton.setOnClickListener(this);
        pager.setAdapter(pagerAdapter);
        // Keeps up to 3 pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        pager.setOffscreenPageLimit(3);
        vipIcon = findViewById(R.id.iv_online_vip);

        updateAdPager();

        // A null toolbar with string resources 0 gives a toggle that only tracks drawer state; it
        // draws no navigation icon.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, 0, 0);
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);
        loadDrawerBackground();
        // The voice tip is a popup window over the pager, so it has to be hidden by hand while the
        // drawer moves or is open, and shown again when the drawer closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                hideVoiceTip();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Analytics.onEvent(getApplicationContext(), "main_account_book", "账本首页");
                hideVoiceTip();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                resetBooksManageMode();
                showVoiceTip();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                    showVoiceTip();
                }
            }
        });

        accountBooksRecycler = findViewById(R.id.account_books);
        setupBooksRecycler(accountBooksRecycler, false);
        setupBooksRecycler((RecyclerView) findViewById(R.id.account_books_share), true);

        // The banner stays hidden until fetchHomeData decides it can show.
        ViewFinder.find(drawerLayout, R.id.main_fl_banner).setVisibility(View.GONE);

        findViewById(R.id.main_banner_close).setOnClickListener(this);
        findViewById(R.id.main_iv_banner).setOnClickListener(this);

        updateDrawerTitlePadding();

        checkVoiceEnabled();
        initVoiceFragment();
    }

    /**
     * Adds the voice fragment once, hidden, to R.id.voice_mask_container.
     * commitNowAllowingStateLoss makes it exist at once, so startVoiceInput can show it with a
     * plain transaction.
     */
    private void initVoiceFragment() {
        if (voiceFragment == null) {
            voiceFragment = new VoiceFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.voice_mask_container, voiceFragment, VoiceFragment.class.getSimpleName())
                    .hide(voiceFragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * For VIP users the tip follows the privilege config's showMic flag, which is also cached in
     * privilegeConfig for showVoiceTip. Non-VIP users go straight to showVoiceTip.
     */
    private void checkVoiceEnabled() {
        if (!"dev".equals("zhangbu") && !"sample".equals("zhangbu")) {//渠道控制
            return;
        }
        User user = JZApp.requireUser();
        if (!user.isVipUser()) {
            showVoiceTip();
            return;
        }

        addDisposable(DataManager.getInstance().getPrivilegeConfigService().getPrivilegeConfig(getContext(), JZApp.getCurrentUserId())
                .compose(JZApp.<PermissionUtils<PrivilegeConfig>>workerToMain())
                .subscribe(new Consumer<PermissionUtils<PrivilegeConfig>>() {
                    @Override
                    public void accept(PermissionUtils<PrivilegeConfig> holder) throws Exception {
                        privilegeConfig = holder.get();
                        if (privilegeConfig != null && privilegeConfig.getShowMic() == 1) {
                            showVoiceTip();
                        } else {
                            hideVoiceTip();
                        }
                    }
                }));
    }

    /**
     * Returns the visible hint of the first fragment tagged "account", searched in tab order,
     * either at the top level or among a tab's child fragments. If a visible tab with no child
     * fragments is found before one, the answer is false.
     */
    public boolean isAccountPageVisible() {
        for (FragmentInfo info : pagerAdapter.getFragmentInfos()) {
            Fragment target = getSupportFragmentManager().findFragmentByTag(info.tag);
            if (target != null) {
                if ("account".equals(target.getTag())) {
                    return target.getUserVisibleHint();
                }
                List<Fragment> fragments = target.getChildFragmentManager().getFragments();
                if (fragments.isEmpty()) {
                    if (target.getUserVisibleHint()) {
                        return false;
                    }
                }
                for (Fragment f : fragments) {
                    if ("account".equals(f.getTag())) {
                        return f.getUserVisibleHint();
                    }
                }
            }
        }
        return false;
    }


    /**
     * Guards run in order. The tip is hidden when showMic is off, when the account page is not
     * visible, when the drawer is open or when the voice fragment is showing. Otherwise the popup
     * is created on first use, anchored to the pager, and shown if it is not already showing.
     */
    private void showVoiceTip() {
        if (!"dev".equals("zhangbu") && !"sample".equals("zhangbu")) {//渠道控制
            return;
        }

        if (privilegeConfig != null && privilegeConfig.getShowMic() != 1) {
            hideVoiceTip();
            return;
        }

        if (!isAccountPageVisible()) {
            hideVoiceTip();
            return;
        }

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            hideVoiceTip();
            return;
        }

        if (voiceFragment != null && voiceFragment.isVisible()) {
            hideVoiceTip();
            return;
        }

        if (voiceTipView == null) {
            voiceTipView = new VoiceTipPopup(this, pager);
        }

        if (voiceTipView.isShowing()) {
            return;
        }
        voiceTipView.show();
        // The click listener is set after show() on every call, replacing the previous one; a
        // click opens voice input.
        voiceTipView.setListener(new VoiceTipPopup.VoiceTipListener() {
            @Override
            public void onVoiceClick() {
                Analytics.onEvent(context, "voice_jz_click", "语音记账-点击语音图标");
                startVoiceInput();
            }
        });
    }

    private void hideVoiceTip() {
        if (voiceTipView != null && voiceTipView.isShowing()) {
            voiceTipView.dismiss();
        }
    }

    /**
     * Does nothing before the voice fragment exists. When permission is missing,
     * checkRecordAudioPermission starts an async request and returns false. A grant calls this
     * method again, so voice input continues then.
     */
    public void startVoiceInput() {
        if (voiceFragment == null) {
            return;
        }

        if (!checkRecordAudioPermission()) {
            return;
        }

        if (!voiceFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out)
                    .show(voiceFragment)
                    .commitNow();
        }
        // voiceTipView is dereferenced without a check, so this path expects the tip popup to have
        // been created by showVoiceTip, which is where the click that normally leads here comes
        // from.
        voiceTipView.dismiss();
        voiceFragment.onShown(true);
    }

    /**
     * Hides the voice fragment with the slide-out animation and unlocks the drawer. The tip popup
     * comes back after 300 ms, once the hide animation has had time to run.
     */
    private void hideVoiceFragment() {
        if (voiceFragment == null) {
            return;
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out)
                .hide(voiceFragment)
                .commitNowAllowingStateLoss();

        voiceFragment.onHidden();

        JZApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.voiceTipView.show();

            }
        }, 300);
    }


    /**
     * Returns true when recording may start now: below Android M, or when RECORD_AUDIO is already
     * granted. Otherwise it requests the permission and returns false. If the user denied it with
     * "don't ask again", shouldShowRequestPermissionRationale is false and a dialog offers the app
     * settings screen.
     */
    private boolean checkRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            addDisposable(new com.tbruyelle.rxpermissions2.RxPermissions(this)
                    .requestEach(Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<com.tbruyelle.rxpermissions2.Permission>() {
                        @Override
                        public void accept(com.tbruyelle.rxpermissions2.Permission result) throws Exception {
                            if (result.granted) {
                                startVoiceInput();
                            } else if (!result.shouldShowRequestPermissionRationale) {
                                new MessageDialog(getContext())
                                        .setMessage("语音识别需要录音权限哦，是否开启权限？")
                                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AmountFormatter.openAppSettings(getContext());
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        }
                    }));
            return false;
        }
        return true;
    }

    /**
     * With a skin plugin loaded, the card color comes from the skin resources through
     * AmountFormatter.getColor; otherwise the app's own white background color is used.
     */
    private void setupTotalCard() {
        CardView cardView = findViewById(R.id.card_total);
        if (com.skin.loader.SkinManager.getInstance().hasSkinPlugin()) {
            cardView.setCardBackgroundColor(AmountFormatter.getColor(this, R.color.skin_color_bg_fund_account_detail));
        } else {
            cardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.skin_color_bg_white));
        }
    }

    /**
     * Both drawer lists are two-column grids inside a scrolling parent, so nested scrolling is
     * turned off. Each adapter's actions open the edit, copy or migrate screen, or delete, and
     * then leave manage mode. Which field gets the adapter depends on isShare.
     */
    private void setupBooksRecycler(RecyclerView recyclerView, final boolean isShare) {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        recyclerView.setItemAnimator(new BooksItemAnimator());

        final int spacing = AmountFormatter.dpToPx(this, 25.0F);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets the full spacing on both sides and half of it above and below, so
                // two rows are one full spacing apart. For example, at density 2 the spacing is 50
                // px, giving 25 + 25 = 50 px between rows.
                outRect.left = spacing;
                outRect.top = spacing / 2;
                outRect.right = spacing;
                outRect.bottom = spacing / 2;
            }
        });

        BooksAdapter booksAdapter = new BooksAdapter(recyclerView, this, isShare);
        booksAdapter.setBooksActionListener(new BooksAdapter.BooksActionListener() {
            @Override
            public void onEdit(AccountBook accountBook) {
                Intent intent = AddBookTypeActivity.createIntent(getContext(), accountBook, isShare, accountBook.getParentType(), 1);
                startActivity(intent);
                resetBooksManageMode();
                if (!isShare) {
                    Analytics.onEvent(JZApp.getContext(), "accountbook_edit", "账本-编辑");
                } else {
                    Analytics.onEvent(JZApp.getContext(), "sb_edit_share_books", "共享记账-账本页-点击编辑账本");
                }
            }

            @Override
            public void onCopy(AccountBook accountBook) {
                Intent intent = AddBookTypeActivity.createIntent(getContext(), accountBook, isShare, accountBook.getParentType(), 2);
                startActivity(intent);
                resetBooksManageMode();
                if (!isShare) {
                    Analytics.onEvent(JZApp.getContext(), "accountbook_copy", "账本-复制");
                }
            }

            @Override
            public void onDelete(AccountBook accountBook) {
                confirmDeleteBook(accountBook, isShare);
                if (!isShare) {
                    Analytics.onEvent(JZApp.getContext(), "accountbook_delete", "账本-删除");
                } else {
                    Analytics.onEvent(JZApp.getContext(), "sb_delete_share_books", "共享记账-账本页-删除共享账本");
                }
            }

            @Override
            public void onMigrate(AccountBook book) {
                startActivity(MigrateBookActivity.createIntent(getContext(), book));
                resetBooksManageMode();
            }
        });

        if (isShare) {
            shareBooksAdapter = booksAdapter;
        } else {
            personalBooksAdapter = booksAdapter;
        }

        if (isShare) {
            recyclerView.setAdapter(shareBooksAdapter);
        } else {
            recyclerView.setAdapter(personalBooksAdapter);
        }
    }

    /**
     * With a translucent status bar the drawer title is pushed down by the status bar height, so
     * it is not drawn under the bar.
     */
    private void updateDrawerTitlePadding() {
        View drawerTitle = ViewFinder.find(drawerLayout, R.id.drawer_title);
        if (isTranslucentStatusBar()) {
            drawerTitle.setPadding(0, AmountFormatter.getStatusBarHeight(getContext()), 0, 0);
        } else {
            drawerTitle.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * Dispatches BooksEvent action codes. 1 reselects the default personal book; 2 closes the
     * drawer unless keepDrawer is set and posts a refresh; 3 opens the create flow; 4 handles
     * manage mode; 6 selects or updates a book; any other code only closes the drawer.
     */
    private void handleBooksAction(BooksEvent booksEvent) {
        switch (booksEvent.action) {
            case 1:
                if (!personalBooksAdapter.selectById(JZApp.requireUser().getUserId())) {
                    personalBooksAdapter.selectAt(0);
                }
                break;
            case 2:
                if (!booksEvent.keepDrawer && drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // The refresh is posted 160 ms later, after the drawer has had time to start
                // closing.
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JZApp.getAppStatus().post(new BooksRefreshEvent(JZApp.requireUser()));
                    }
                }, 160);
                break;
            case 3:
                // For shared books, action 3 shows the choice between creating and joining, which
                // first requires a registered user; personal books go straight to the book type
                // list.
                if (booksEvent.isShare) {
                    showShareBookDialog();
                    break;
                }
                startActivity(BooksParentListActivity.createIntent(this, -1, false, false));
                if (personalBooksAdapter.getMode() == 1 || shareBooksAdapter.getMode() == 1) {
                    resetBooksManageMode();
                }
                break;
            case 4:
                if (personalBooksAdapter.getMode() == 1 || shareBooksAdapter.getMode() == 1) {
                    if (booksEvent.isShare) {
                        personalBooksAdapter.setMode(1);
                    } else {
                        shareBooksAdapter.setMode(1);
                    }
                    if (!bannerClosed) {
                        ViewFinder.find(drawerLayout, R.id.main_fl_banner).setVisibility(View.GONE);
                    }
                    manageButton.setText("完成");
                }
                break;
            case 6:
                final AccountBook selectBooks = booksEvent.book;
                if (selectBooks == null)
                    return;
                final boolean selectShare = selectBooks instanceof ShareBooks;
                // Operation type 0 makes the book current: both adapters lose their selection, the
                // matching adapter selects it, and UserExtra is saved. Any other operation type
                // only replaces the item in its adapter.
                if (selectBooks.getOperationType() == 0) {
                    UserExtra userExtra = JZApp.requireUser().getUserExtra();
                    userExtra.setAccountBook(selectBooks);
                    shareBooksAdapter.clearSelection();
                    personalBooksAdapter.clearSelection();
                    if (selectShare) {
                        shareBooksAdapter.select(selectBooks);
                    } else {
                        personalBooksAdapter.select(selectBooks);
                    }
                    saveUserExtra(userExtra);
                } else if (selectShare) {
                    shareBooksAdapter.update(selectBooks);
                } else {
                    personalBooksAdapter.update(selectBooks);
                }


                // If the book is now the current one, after 1 second it is set on UserExtra again
                // and a refresh with keepDrawer=true is posted, so the drawer stays open.
                if (selectBooks.getBooksId().equals(JZApp.requireUser().getUserExtra().getAccountBook().getBooksId())) {
                    JZApp.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JZApp.requireUser().getUserExtra().setAccountBook(selectBooks);
                            JZApp.getAppStatus().post(new BooksEvent(null, 2, selectShare, true));
                        }
                    }, 1000);
                }
                break;
            default:
                if (!booksEvent.keepDrawer && drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
        }

    }

    /**
     * Unregistered users are sent to login instead. The dialog's two rows open new shared-book
     * creation and joining by code.
     */
    private void showShareBookDialog() {
        User user = JZApp.requireUser();
        if (!user.isUserRegistered()) {
            startActivity(LoginsActivity.createIntent(this, 0));
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.dialog2);
        dialog.setContentView(R.layout.dialog_enter_or_add_share_book);
        dialog.findViewById(R.id.ll_new_sharebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BooksParentListActivity.createIntent(getContext(), -1, true, false));
                if (personalBooksAdapter.getMode() == 1 || shareBooksAdapter.getMode() == 1) {
                    resetBooksManageMode();
                }
                dialog.dismiss();
                Analytics.onEvent(JZApp.getContext(), "sb_create_share_book", " 共享记账-选择新建账本");
            }
        });


        dialog.findViewById(R.id.ll_secret_sharebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(JoinShareBooksActivity.createIntent(getContext()));
                dialog.dismiss();
                Analytics.onEvent(JZApp.getContext(), "sb_anhao_join_share_book", " 共享记账-选择暗号加入");
            }
        });

        dialog.show();

    }

    /**
     * Picks the drawer background. The skin's "skin_bg_activity" drawable comes first; without it,
     * the image at the URI stored in SP_CUSTOM_BG_URI is loaded, falling back to the built-in
     * drawable when that load fails. With no skin drawable and no stored URI, the view keeps its
     * current image.
     */
    private void loadDrawerBackground() {
        ImageView drawerBg = ViewFinder.find(drawerLayout, R.id.drawer_bg);
        Drawable drawable = com.skin.loader.SkinManager.getInstance().getResourceManager().getDrawableByName("skin_bg_activity");
        if (drawable == null) {
            String backgroundUri = PreferenceUtils.getString(this, "SP_CUSTOM_BG_URI");
            if (TextUtils.isEmpty(backgroundUri)) {
                logger.d("set up customBg, but sp not found uri!");
                return;
            }
            drawable = CustomBackgroundLoader.loadDrawable(this, Uri.parse(backgroundUri));
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(this, R.drawable.skin_bg_activity);
            }
        }
        drawerBg.setImageDrawable(drawable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SYNC_LOADING && resultCode == RESULT_OK) {
            showDataLoadingHint();
            JZApp.getAppStatus().post(new SyncDoneEvent());
        } else if ((requestCode & 0xffff) == VoiceFragment.REQUEST_ADD_RECORD && resultCode == RESULT_OK && voiceFragment != null && voiceFragment.isVisible()) {
            if (voiceFragment != null && voiceFragment.isVisible()) {
                hideVoiceFragment();
            }
            // 交给AccountFragment处理
            AccountFragment accountFragment = null;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AccountFragment) {
                    accountFragment = (AccountFragment) fragment;
                    break;
                }
            }
            if (accountFragment != null) {
                accountFragment.onActivityResult(AccountFragment.requestAddRecord, resultCode, data);
            }
        }
    }

    /**
     * Saves the changed UserExtra in the background; the result is ignored and errors have no
     * handler.
     */
    private void saveUserExtra(UserExtra userExtra) {
        addDisposable(DataManager.getInstance().getUserExtraService().updateUserExtra(this, userExtra)
                .compose(JZApp.<Integer>workerToMain())
                .subscribe());
    }


    private void showDataLoadingHint() {
        syncDialog = new MessageDialog(this)
                .setMessage("数据加载还需等待，您可开始记账让APP自动同步数据即可...")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        syncDialog.show();
    }


    /**
     * After a skin change the pager goes back to its first page, and the drawer background, total
     * card and tab titles are redrawn. Each fragment is notified through BaseFragment or
     * SkinChangedListener.
     */
    @Override
    public void onSkinChanged(boolean sameSkin) {
        super.onSkinChanged(sameSkin);
        pager.setCurrentItem(0, false);
        loadDrawerBackground();

        setupTotalCard();
        pagerAdapter.onSkinChanged();

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onSkinChanged();
            } else if (fragment instanceof com.skin.loader.callback.SkinChangedListener) {
                ((com.skin.loader.callback.SkinChangedListener) fragment).onSkinChanged(false);
            }
        }
        updateDrawerTitlePadding();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels Picasso requests tagged "CustomBgAdapter", which are started elsewhere under
        // that tag, and dismisses popups still attached to this window.
        Picasso.with(this).cancelTag("CustomBgAdapter");
        if (invitationPopup != null && invitationPopup.isShowing()) {
            invitationPopup.dismiss();
        }
        if (voiceTipView != null) {
            voiceTipView.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.books_manager:
                // Adapter mode 0 is normal browsing and 1 is manage mode. The button toggles both
                // adapters together and hides the banner while managing, unless it is already
                // closed.
                if (personalBooksAdapter.getMode() == 0) {
                    manageButton.setText("完成");
                    personalBooksAdapter.setMode(1);
                    shareBooksAdapter.setMode(1);
                    if (!bannerClosed) {
                        ViewFinder.find(drawerLayout, R.id.main_fl_banner).setVisibility(View.GONE);
                    }
                    Analytics.onEvent(JZApp.getContext(), "accountbook_manage", "账本-管理");
                } else {
                    resetBooksManageMode();
                }
                break;
            case R.id.main_banner_close:
                bannerClosed = true;
                ViewFinder.find(drawerLayout, R.id.main_fl_banner).setVisibility(View.GONE);
                Analytics.onEvent(JZApp.getContext(), "main_banner_close", "关闭广告");
                break;
            case R.id.main_iv_banner:
                if (bannerInfo != null) {
                    Analytics.onEvent(JZApp.getContext(), "main_banner_value", "账本广告", "url", bannerInfo.getLinkUrl());
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("WEBPAGE_URL", AmountFormatter.formatUrl(bannerInfo.getLinkUrl()));
                    intent.putExtra("WEBPAGE_TITLE", "");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Leaves manage mode. The banner is shown again only if the user has not closed it and home
     * data supplied one.
     */
    private void resetBooksManageMode() {
        manageButton.setText("管理");
        if (!bannerClosed && bannerInfo != null) {
            ViewFinder.find(drawerLayout, R.id.main_fl_banner).setVisibility(View.VISIBLE);
        }
        personalBooksAdapter.setMode(0);
        shareBooksAdapter.setMode(0);
    }

    /**
     * Personal books are deleted without asking; shared books first show a confirmation prompt.
     */
    private void confirmDeleteBook(final AccountBook book, final boolean isShare) {
        if (!isShare) {
            deleteBook(book, isShare);
            return;
        }
        new PromptDialog(this)
                .setMessage(isShare ? R.string.dialog_delete_share_book : R.string.dialog_delete_personal_book)
                .setConfirm(isShare ? "确认" : "删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBook(book, isShare);
                    }
                })
                .show();
    }

    /**
     * The personal book whose id equals the user id is the daily book and is never deleted. For a
     * shared book this only opens its member list screen. A personal delete that returns 0 means
     * the service refused because at least one book must remain.
     */
    private void deleteBook(final AccountBook book, final boolean isShare) {
        final User user = JZApp.requireUser();
        if (book.getBooksId().equals(user.getUserId())) {
            showToast("日常账本不可删除");
            return;
        }
        if (isShare) {
            Analytics.onEvent(JZApp.getContext(), "delete_share_books", "删除共享账本");
            ShareBooksMbListActivity.start(this, book.getBooksId());
            return;
        }
        addDisposable(DataManager.getInstance().getBooksTypeService().deleteBooksType(this, user.getUserId(), (BooksType) book)
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer == 0) {
                            showToast("必须至少保留一个账本！");
                        } else {
                            personalBooksAdapter.remove(book);
                            // If the deleted book was the current one, the selection falls back to
                            // the default book, or to the first book.
                            if (user.getUserExtra().getAccountBook().getBooksId()
                                    .equals(book.getBooksId())) {
                                if (!personalBooksAdapter.selectById(user.getUserId())) {
                                    personalBooksAdapter.selectAt(0);
                                }
                            }
                            showToast("删除成功！");
                            JZApp.scheduleSync();
                            JZApp.getAppStatus().post(new BooksRefreshEvent(JZApp.requireUser()));
                            resetBooksManageMode();
                        }

                        if (!isShare) {
                            ResultDialog resultDialog = new ResultDialog(getContext(), 1);
                            resultDialog.show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("删除账本失败！");
                        logger.d("deleteBooks failed ->", throwable);
                    }
                }));
    }

    /**
     * With no registered user on the device, the first run stores the current time; a later run
     * shows the login hint once at least two calendar days have passed. For example, a time stored
     * at any hour on day D lets the hint appear from midnight of day D+2. When registered users
     * exist but the current one is not registered, a stored logout flag is cleared and the login
     * dialog is shown once.
     */
    private void checkLoginHint() {
        addDisposable(DataManager.getInstance().getUserService().hasRegisteredUser(getApplicationContext())
                .compose(JZApp.<Boolean>workerToMain())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        if (!success) {
                            String lastLoginTime = PreferenceUtils.getString(getApplicationContext(), "SP_KEY_LOGIN_HINT_TIME");
                            if (TextUtils.isEmpty(lastLoginTime)) {
                                PreferenceUtils.putString(getApplicationContext(), "SP_KEY_LOGIN_HINT_TIME", String.valueOf(System.currentTimeMillis()));
                            } else {
                                long lastTime = Long.valueOf(lastLoginTime);
                                Calendar calendar = Calendar.getInstance();
                                DateFormats.toStartOfDay(calendar);
                                long today = calendar.getTimeInMillis();
                                calendar.setTimeInMillis(lastTime);
                                DateFormats.toStartOfDay(calendar);
                                calendar.add(Calendar.DATE, 2);
                                if (today >= calendar.getTimeInMillis()) {
                                    showLoginHintDialog();
                                }
                            }
                        } else if (!JZApp.requireUser().isUserRegistered()) {
                            if (PreferenceUtils.getBoolean(getApplicationContext(), "SP_LAST_LOGOUT", false)) {
                                PreferenceUtils.putBoolean(getApplicationContext(), "SP_LAST_LOGOUT", false);
                                showLoginDialog(null);
                            }
                        }
                    }
                }));
    }

    /**
     * All three buttons, and only they, store a new hint time; a dismissal by touching outside
     * leaves the stored time unchanged.
     */
    private void showLoginHintDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog2);
        dialog.setContentView(R.layout.view_login_hint);
        dialog.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveLoginHintTime();
            }
        });
        dialog.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginsActivity.createIntent(MainActivity.this, 0));
                dialog.dismiss();
                saveLoginHintTime();
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveLoginHintTime();
            }
        });
        TextView hintMsg = dialog.findViewById(R.id.hint_msg);
        hintMsg.setText("亲爱的用户，为更好保存您的数据，请您登录后再使用吧！");
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * A null or empty message is replaced by the default login prompt.
     */
    public void showLoginDialog(String hintMsg) {
        if (TextUtils.isEmpty(hintMsg)) {
            hintMsg = "亲爱的用户，为更好保存您的数据，请您登录后再使用吧！";
        }
        MessageDialog messageDialog = new MessageDialog(MainActivity.this);
        messageDialog.setMessage(hintMsg);
        messageDialog.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(LoginsActivity.createIntent(MainActivity.this, 0));
                dialog.dismiss();
            }
        });
        messageDialog.setNegativeButton("知道了", null);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.show();
    }

    private void saveLoginHintTime() {
        PreferenceUtils.putString(getApplicationContext(), "SP_KEY_LOGIN_HINT_TIME", String.valueOf(System.currentTimeMillis()));
    }


    /**
     * Loads income and expense totals across the user's books. If either formatted amount is
     * longer than 11 characters, both use 16 sp instead of 20 sp, so the two totals always share
     * one size.
     */
    private void refreshTotalAmounts() {
        addDisposable(DataManager.getInstance().getChargeService().getTotalAmount(this, null, 3, JZApp.requireUser().getUserId(),
                null, null, false)
                .compose(JZApp.<TotalAmount>workerToMain())
                .subscribe(new Consumer<TotalAmount>() {
                    @Override
                    public void accept(TotalAmount totalAmount) throws Exception {
                        TextView totalIn = ViewFinder.find(drawerLayout, R.id.all_books_total_in);
                        TextView totalOut = ViewFinder.find(drawerLayout, R.id.all_books_total_out);
                        String amountIn = AmountFormatter.formatMoney(totalAmount.income);
                        String amountOut = AmountFormatter.formatMoney(totalAmount.expense);
                        boolean bigText = amountIn.length() > 11 || amountOut.length() > 11;
                        totalIn.setTextSize(bigText ? 16 : 20);
                        totalOut.setTextSize(bigText ? 16 : 20);
                        totalIn.setText(amountIn);
                        totalOut.setText(amountOut);
                    }
                }));
    }

    /**
     * The list from the service is split at the first shared book: everything before it goes to
     * the personal adapter and the rest to the shared one. For example, [P, P, S, S] gives index
     * 2. A personal book after a shared one would land in the shared list, so the service's order
     * matters.
     */
    private void loadAccountBooks() {
        addDisposable(DataManager.getInstance().getBooksTypeService().getBooksItems(this, JZApp.getCurrentUserId())
                .compose(JZApp.<List<BooksItem>>workerToMain())
                .subscribe(new Consumer<List<BooksItem>>() {
                    @Override
                    public void accept(List<BooksItem> booksItems) throws Exception {
                        int index = 0;
                        for (BooksItem booksItem : booksItems) {
                            if (!booksItem.isShare) {
                                index++;
                            } else {
                                break;
                            }
                        }
                        personalBooksAdapter.setData(booksItems.subList(0, index), false);
                        // subList returns views backed by booksItems rather than copies.
                        shareBooksAdapter.setData(booksItems.subList(index, booksItems.size()), false);
                    }
                }));
    }

    /**
     * Shows the join success dialog 1 second after being called, at 80% of the display width (864
     * px on a 1080 px display). The name comes from the user's current shared book as it is when
     * the dialog is built.
     */
    private void showJoinShareSuccess() {
        JZApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(MainActivity.this, R.style.dialog2);
                dialog.setContentView(R.layout.dialog_event_success);
                Display display = getWindowManager().getDefaultDisplay();
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = (int) (display.getWidth() * 0.8);
                    dialogWindow.setAttributes(lp);
                }
                TextView msgText = dialog.findViewById(R.id.text);
                msgText.setText(String.format("你已成功加入共享账本【%s】，今后，将和ta一起，共同记账，祝你们记账愉快～", JZApp.requireUser().getUserExtra().getCurShareBooks().getName()));
                dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }, 1000);
    }

    /**
     * A forced update applies when the stored forceUpdate flag is set and the stored
     * forceUpdateVer is newer than the built-in version. The dialog then opens the stored URL and
     * cannot be dismissed by touching outside. When the dialog closes, the voice fragment is
     * hidden. Without a forced update, the normal version check runs.
     */
    private void checkForceUpdate() {
        boolean forceUpdate = PreferenceUtils.getBoolean(this, "forceUpdate", false);
        String maxVer = "4.3.7";
        if (forceUpdate && isVersionBefore(maxVer, PreferenceUtils.getString(getApplicationContext(), "forceUpdateVer"))) {
            final String url = PreferenceUtils.getString(getApplicationContext(), "forceUpdateUrl");
            String message = PreferenceUtils.getString(getApplicationContext(), "forceUpdateMsg");
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessage(message);
            messageDialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(url)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            messageDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideVoiceFragment();
                }
            });
            messageDialog.show();
        } else {
            checkVersionUpdate();
        }
    }

    /** Whether version a comes before b, part by part as numbers: 4.3.7 comes before 4.3.10. */
    private static boolean isVersionBefore(String a, String b) {
        // Missing parts count as "0", so "4.3" and "4.3.0" are equal. Parts of different length
        // compare by length, which works for numeric text without leading zeros: "9" comes before
        // "12". Equal versions return false.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int d = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (d != 0) {
                return d < 0;
            }
        }
        return false;
    }

    /**
     * The first run stores the built-in version, so no "new version" dialog appears on a fresh
     * install. Versions become one number as major * 1000000 + minor * 1000 + patch, with anything
     * after "_" ignored; for example 4.3.7 becomes 4003007. An older stored value is overwritten
     * and the new version dialog is shown. Otherwise the chain goes on to the VIP hint or the
     * rating prompt.
     */
    private void checkVersionUpdate() {
        if (StringUtils.isEmpty(PreferenceUtils.getString(this, "SP_VERSION_NAME"))) {
            PreferenceUtils.putString(this, "SP_VERSION_NAME", "4.3.7");
        }
        String[] last = PreferenceUtils.getString(this, "SP_VERSION_NAME").split("_")[0].split("\\.");

        long lastLong = Long.valueOf(last[0]) * 1000000 + Long.valueOf(last[1]) * 1000 + Long.valueOf(last[2]);
        String[] now = "4.3.7".split("_")[0].split("\\.");
        long nowLong = Long.valueOf(now[0]) * 1000000 + Long.valueOf(now[1]) * 1000 + Long.valueOf(now[2]);
        if (nowLong <= lastLong) { //没有新版本
            if (!JZApp.requireUser().isVipUser() && !PreferenceUtils.getBoolean(this, "SP_VIP_HINT", false)) {
                checkVipHint();
            } else {
                checkGoodPraise();
            }
        } else {
            PreferenceUtils.putString(this, "SP_VERSION_NAME", "4.3.7");
            showNewVersionDialog();
        }

    }

    /**
     * Handles a deep link saved in JZApp. The join shared book path needs a registered user, so an
     * unregistered one is sent to login with the URI attached. The account tree screen also needs
     * login: the URI is kept pending, so a later resume tries it again. Any failure to build or
     * start the intent drops the URI.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Uri pendingUri = JZApp.getPendingUri();
        if (pendingUri != null) {
            if (!JZApp.requireUser().isUserRegistered() && ("/" + JoinShareBooksActivity.class.getCanonicalName()).equals(JZApp.getPendingUri().getPath())) {
                startActivity(LoginsActivity.createIntent(this, pendingUri));
                JZApp.setPendingUri(null);
                return;
            }
            Intent intent = AmountFormatter.getIntentForUri(this, JZApp.getPendingUri());
            if (intent != null) {
                try {
                    //判断未登录情况，弹窗
                    if (intent.getComponent().getClassName().equals(AccountTreeActivity.class.getName())
                            && !JZApp.requireUser().isUserRegistered()) {
                        showLoginDialog(null);
                        JZApp.setPendingUri(pendingUri);
                    } else {
                        startActivity(intent);
                        JZApp.setPendingUri(null);
                    }
                } catch (Exception e) {
                    logger.d("can't find activity for Uri->%s", JZApp.getPendingUri());
                    JZApp.setPendingUri(null);
                }
            }
        }
    }

    /**
     * The dialog is built once and reused. The version with its dots removed goes into the update
     * notes page query, and show is skipped while it is already showing.
     */
    private void showNewVersionDialog() {
        if (newVersionDialog == null) {
            final AmountFormatter.ThemeInfo themeInfo = AmountFormatter.getThemeInfo(JZApp.getContext());
            final String version = "4.3.7".replace(".", "");
            newVersionDialog = new Dialog(this, R.style.dialog2);
            newVersionDialog.setContentView(R.layout.dialog_new_version);
            TextView versionDetail = newVersionDialog.findViewById(R.id.tv_version_introduce);
            versionDetail.setText(String.format("我是一个更新了%s的小鱼,我有许多小秘密～新版本多了哪些功能，了解一下？",
                    "4.3.7"));
            newVersionDialog.findViewById(R.id.tv_look).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newVersionDialog.dismiss();
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("WEBPAGE_URL", "https://jz.example/app/updateDescription/index.html?" +
                            "version=" + version + "&source=" + String.valueOf(themeInfo.getSource()) + "&releaseVersion=" + version);
                    intent.putExtra("WEBPAGE_TITLE", "示例账簿4.3.7更新说明");
                    startActivity(intent);
                    newVersionDialog.dismiss();
                }
            });
        }
        if (!newVersionDialog.isShowing()) {
            newVersionDialog.show();
        }
    }

    /**
     * Waits 500 ms after creation, then tries the upgrade popup. When it does not show, the chain
     * goes on with the forced update and version checks.
     */
    private void scheduleStartupDialogs() {
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("sample".equals("zhangbu")) {
                    checkForceUpdate();
                } else {
                    if (!showInvitationPopup()) {
                        checkForceUpdate();
                    }
                }
            }
        }, 500);
    }

    /**
     * Reached only by non-VIP users who have not had the hint yet. With 10 or more charge records
     * the hint is marked as shown and displayed; otherwise the chain goes on to the rating prompt.
     */
    private void checkVipHint() {
        addDisposable(DataManager.getInstance().getChargeService().getChargeCount(this, JZApp.getCurrentUserId())
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer >= 10) {
                            PreferenceUtils.putBoolean(MainActivity.this, "SP_VIP_HINT", true);
                            showVipHintDialog();
                        } else {
                            checkGoodPraise();
                        }
                    }
                }));
    }

    private void showVipHintDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog2);
        dialog.setContentView(R.layout.dialog_vip_hint);
        dialog.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), VipCenterActivity.class));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * SP_GOOD_PRISE_LEFT holds three kinds of value. Negative means never ask again. 0 to 9 is a
     * countdown: starting from the default 9, the first nine calls store 8 down to 0, and the
     * tenth call shows the dialog. Above 9 it is a time in epoch milliseconds from which the
     * dialog may show again.
     */
    private void checkGoodPraise() {
        long left = PreferenceUtils.getLong(this, "SP_GOOD_PRISE_LEFT", 9);
        if (left < 0) {
            return;
        } else if (left <= 9) {
            if (left > 0) {
                PreferenceUtils.putLong(this, "SP_GOOD_PRISE_LEFT", --left);
            } else {
                showGoodPraiseDialog();
            }
        } else {
            long now = new Date().getTime();
            if (now >= left) {
                showGoodPraiseDialog();
            }
        }
    }

    /**
     * Each exit sets the next prompt time. Complaining, or opening the store, stops further
     * prompts with -1. "Next", cancelling, or a missing app store pushes the next prompt 30 days
     * ahead. A dismissal that goes through none of these listeners keeps the value at 0, so the
     * dialog shows again on the next check.
     */
    private void showGoodPraiseDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog2);
        dialog.setContentView(R.layout.dialog_good_prise);
        TextView complain = dialog.findViewById(R.id.complain);
        TextView next = dialog.findViewById(R.id.next);
        GradientDrawable drawable = AmountFormatter.createRoundRectDrawable(this, R.color.skin_color_divider, 8, 0.5f);
        complain.setBackgroundDrawable(drawable);
        next.setBackgroundDrawable(drawable);
        complain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SuggestActivity.class));
                dialog.dismiss();
                PreferenceUtils.putLong(getContext(), "SP_GOOD_PRISE_LEFT", -1L);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                long now = new Date().getTime();
                now += 1000L * 60 * 60 * 24 * 30;
                PreferenceUtils.putLong(getContext(), "SP_GOOD_PRISE_LEFT", now);
            }
        });
        dialog.findViewById(R.id.good_prise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.zhangbu.jz"));
                    startActivity(intent);
                    PreferenceUtils.putLong(getContext(), "SP_GOOD_PRISE_LEFT", -1L);
                } catch (Exception e) {
                    ToastUtils.makeText(getContext(), "未安装应用市场!", Toast.LENGTH_SHORT).show();
                    long now = new Date().getTime();
                    now += 1000L * 60 * 60 * 24 * 30;
                    PreferenceUtils.putLong(getContext(), "SP_GOOD_PRISE_LEFT", now);

                }
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                long now = new Date().getTime();
                now += 1000L * 60 * 60 * 24 * 30;
                PreferenceUtils.putLong(getContext(), "SP_GOOD_PRISE_LEFT", now);
            }
        });
        dialog.show();
    }

    /**
     * Back first closes the drawer, then the voice panel. Only then does it need two presses
     * within BACK_EXIT_INTERVAL_MS to exit, with the exit time stored.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (voiceFragment != null && voiceFragment.isVisible()) {
            hideVoiceFragment();
        } else {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime < BACK_EXIT_INTERVAL_MS) {
                super.onBackPressed();
                Analytics.onExit(this);
                PreferenceUtils.putLong(this, "SP_APP_LAST_EXIT_TIME", System.currentTimeMillis());
            } else {
                showToast("再按一次退出");
                lastBackPressTime = now;
            }
        }
    }

    /**
     * 展示更换品牌弹窗
     */
    private boolean showInvitationPopup() {
        // Shows the brand upgrade popup only when the user has a mobile number,
        // SP_INVITATION_STATE is "1" and a download URL is stored, and at most once a day. It
        // returns true only when the popup was really shown, and the caller then skips the update
        // dialog chain.
        if (invitationPopup != null && invitationPopup.isShowing()) {
            invitationPopup.dismiss();
        }
        final User user = JZApp.requireUser();
        final String inviteState = PreferenceUtils.getString(getContext(), "SP_INVITATION_STATE");
        final String lastTime = PreferenceUtils.getString(getContext(), "SP_INVITATION_SHOW_TIME");
        String remindContent = UPGRADE_NOTICE_TEXT;
        final String adUrl = PreferenceUtils.getString(getApplicationContext(), "SP_INVITATION_URL");
        if (!TextUtils.isEmpty(user.getMobileNo())) {
            if ("1".equals(inviteState) &&
                    !TextUtils.isEmpty(adUrl)) {
                // 每天最多提醒一次
                if (!TextUtils.isEmpty(lastTime)) {
                    Date lastShowTime = new Date(Long.valueOf(lastTime));
                    Date nowTime = new Date();
                    int i = DateFormats.daysBetween(nowTime, lastShowTime);
                    if (i < 1) return false;
                }
                View inflate = getLayoutInflater().inflate(R.layout.view_update_later, null);
                invitationPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                invitationPopup.setBackgroundDrawable(new ColorDrawable(0));
                TextView message = inflate.findViewById(R.id.message_txt);
                CharSequence text = StringUtils.highlight(this, remindContent, "（升级后请重新登录哦)", R.color.red_color_ee4f4f, android.graphics.Color.WHITE);
                message.setText(text);
                inflate.findViewById(R.id.tv_upgrade).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The APK download goes into the external cache "apk" folder, with
                        // auto-install on and a callback that launches the installer when the file
                        // completes.
                        DownloadService.DownloadRequest request = new DownloadService.DownloadRequest(adUrl)
                                .setAutoInstall(true).setSaveDir(new File(getExternalCacheDir(), "apk"))
                                .setCallback(new DownloadService.DownloadCallback() {
                                    @Override
                                    public void onComplete(File result) {
                                        AmountFormatter.installApk(MainActivity.this.getContext(), result);
                                    }
                                });
                        DownloadService.enqueue(getApplicationContext(), request);
                        showToast("已开始下载，稍后请点击安装！");
                        invitationPopup.dismiss();
                    }
                });
                // Without a window token the pager is not attached yet, and showing a popup would
                // fail, so the method reports false and the update checks run instead.
                if (pager.getWindowToken() == null)
                    return false;
                try {
                    invitationPopup.showAtLocation(pager, Gravity.CENTER, 0, 0);
                    // The show time is stored only after a successful show, so a failed attempt
                    // does not use up the day's one showing.
                    PreferenceUtils.putString(getApplicationContext(), "SP_INVITATION_SHOW_TIME", String.valueOf(new Date().getTime()));
                    return true;
                } catch (Exception e) {
                    logger.d("could not show thirdUpgradeLetter!", e);
                }
            }
        }
        return false;
    }

    public int getCurrentPagerItem() {
        return pager.getCurrentItem();
    }
}
