/*
 * Runs the launch screen. It stores any deep link from the starting intent, shows one launch page,
 * then forwards to MainActivity, possibly through the lock screen. The page can be a first-publish
 * splash, the guide intro, an ad fragment, a cached image or video ad, or a quote page. If a user
 * exists at onCreate, onUserReady picks the page; otherwise chooseLaunchPage runs at once and
 * onUserReady(false) runs on each VipStateEvent. Every page ends in goToMain, through a click, the
 * video ending or the shared handler's delayed runnable, and goToMain's isFinishing check turns
 * repeat calls into no-ops.
 */
package com.lormevio.accounting.jz;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.CompletableObserver;

import com.bumptech.glide.Glide;
import com.lormevio.accounting.AppFeatureFlags;
import com.lormevio.accounting.R;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.db.PrivilegeConfig;
import com.lormevio.accounting.db.UserExtra;
import com.lormevio.accounting.jz.shareBook.JoinShareBooksActivity;
import com.lormevio.accounting.jz.skin.SkinManager;
import com.lormevio.accounting.net.data.StartCacheData;
import com.lormevio.accounting.sync.SyncService;
import com.lormevio.accounting.ui.ResizeVideoView;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Analytics;
import com.lormevio.accounting.utils.PermissionUtils;
import com.lormevio.accounting.utils.PreferenceUtils;
import com.jsoniter.JsonIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class StartActivity extends BaseActivity {

    public static final String KEY_SHOW_LOGO_INTRO = "SP_HAS_SHOW_NEW_LOGO_INTRO";

    /**
     * When this boolean extra is true on the starting intent, goToMain skips the gesture and
     * fingerprint lock check.
     */
    public static final String EXTRA_NO_LOCK = "PARAM_NO_LOCK";
    /**
     * Put on the MainActivity intent only when openVipOnMain is set and the lock screen path is
     * not taken.
     */
    public static final String EXTRA_OPEN_VIP = "PARAM_OPEN_VIP";

    public static final String CACHE_DIR = "startCache";
    /**
     * Resolved under getCacheDir() by loadStartCache, giving cacheDir/startCache/start_cache.json.
     */
    public static final String CACHE_FILE_PATH = CACHE_DIR + "/start_cache.json";

    /**
     * How long the first-publish splash, the image ad and the quote page stay before
     * delayThenGoToMain forwards.
     */
    private static final long SPLASH_DELAY_MS = 2000;

    private FrameLayout rootLayout;

    private StartCacheData startData;

    /**
     * One handler carries both the video countdown ticks and the delayed forward, so each
     * removeCallbacksAndMessages(null) on it cancels both kinds.
     */
    private Handler handler = new Handler();
    /**
     * Playback position in ms, written by onPause and by each countdown tick and read by onResume
     * to seek back.
     */
    private int videoPosition;
    private ResizeVideoView videoView;
    /**
     * Set by onPause when a video exists and consumed by the next onResume.
     */
    private boolean resumeVideo;

    /**
     * Set by the VIP buttons on the quote page and the guide intro, or through setOpenVipOnMain;
     * goToMain then adds EXTRA_OPEN_VIP.
     */
    private boolean openVipOnMain;

    /**
     * Exposes the same handler whose queue goToMain and delayThenGoToMain clear.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        rootLayout = (FrameLayout) findViewById(R.id.rootView);

        handleIntentData();

        // With a user already loaded, onUserReady(true) chooses the page itself. Without one, the
        // page is chosen now, and each VipStateEvent calls onUserReady(false), which only handles
        // pending links and quick relaunches.
        if (JZApp.getCurrentUser() != null) {
            onUserReady(true);
        } else {
            chooseLaunchPage();
            addDisposable(JZApp.getAppStatus().toObservable(VipStateEvent.class)
                    .subscribe(new Consumer<VipStateEvent>() {
                        @Override
                        public void accept(VipStateEvent vipStateEvent) throws Exception {
                            onUserReady(false);
                        }
                    }));
        }

        SyncService.startSync(getApplicationContext(), true, null);
        requestStoragePermission();
        // After 1500 ms on the main thread, subscribeActual of the inner Completable runs the
        // keyword defaults, skin init and download service. Within this class, the keyword set is
        // written only here, after chooseLaunchPage has already run.
        Completable.timer(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .andThen(new Completable() {
                    @Override
                    protected void subscribeActual(CompletableObserver consumer) {
                        // 延迟 1.5 秒后初始化
                        initAutoConfigKeywords();
                        SkinManager.init();
                        DownloadService.start(getContext());
                    }
                })
                .subscribe();
    }

    /**
     * Records the launch URI for later. For the calendar custom-event action, a non-empty
     * customAppUri extra replaces getData(). Any non-null result becomes the pending URI, which
     * makes onUserReady forward straight to main.
     */
    private void handleIntentData() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        String action = intent.getAction();
        boolean isAction = "android.provider.calendar.action.HANDLE_CUSTOM_EVENT".equals(action);
        if (isAction) {
            String customData = intent.getStringExtra("customAppUri");
            if (!TextUtils.isEmpty(customData))
                data = Uri.parse(customData);
        }
        if (data != null) {
            String path = data.getPath();
            if ("/joinShareBook".equals(path)) {
                String code = data.getQueryParameter("code");
                HashMap<String, String> param = new HashMap<>(1);
                param.put("PARAM_CODE", code);
                data = AmountFormatter.buildUri(JoinShareBooksActivity.class, param);
            }
            JZApp.setPendingUri(data);
        }
    }

    /**
     * Launch flow for VIP users. It fetches the user's privilege config. skipLaunchPage is true
     * only when the config is non-null and its flag equals 1. The cached start data then decides
     * the page: with no cache the user goes straight to main.
     */
    private void loadPrivilegeConfig() {
        if (!JZApp.requireUser().isVipUser()) return;
        addDisposable(DataManager.getInstance().getPrivilegeConfigService()
                .getPrivilegeConfig(context, JZApp.getCurrentUserId())
                .subscribe(new Consumer<PermissionUtils<PrivilegeConfig>>() {
            @Override
            public void accept(PermissionUtils<PrivilegeConfig> result) throws Exception {
                PrivilegeConfig config = result.get();
                boolean skipLaunchPage = config != null && config.getSkipLaunchPage() == 1;

                loadStartCache();
                if (startData != null) {
                    String showAdName = PreferenceUtils.getString(getContext(), "SP_SHOW_AD_NAME");

                    if (!TextUtils.isEmpty(showAdName)) {
                        // Example: ad name "yofish" with an ad whose vipSkip is 0 still shows that
                        // ad to a VIP user. With vipSkip 1 and skipLaunchPage true, the user goes
                        // to main. With vipSkip 1 and skipLaunchPage false, the quote page is
                        // shown.
                        if ("yofish".equals(showAdName)) {
                            StartCacheData.AdData adData = startData.getAd();
                            if (adData != null && adData.getVipSkip() == 0) {
                                showYofishAd(adData);
                            } else if (skipLaunchPage) {
                                goToMain();
                            } else {
                                showWordPage();
                            }
                        } else if (skipLaunchPage) {
                            goToMain();
                        } else {
                            showWordPage();
                        }
                    } else if (skipLaunchPage) {
                        goToMain();
                    } else {
                        showWordPage();
                    }
                } else {
                    goToMain();
                }
            }
        }));
    }

    /**
     * Checks three cases in order. The first-publish branch needs a firstPublish build installed
     * less than 259200000 ms ago, which is 259200000 / 86400000 = 3 days. The intro branch runs
     * once, while INTRO_VERSION_10 is unset. All other launches use the ad flow.
     */
    private void chooseLaunchPage() {
        if (AppFeatureFlags.firstPublish && AmountFormatter.getInstalledDuration(getContext()) < 259200000) {
            View addView = LayoutInflater.from(context).inflate(R.layout.view_start_first_publish, rootLayout, false);
            rootLayout.addView(addView);
            delayThenGoToMain(SPLASH_DELAY_MS);
        } else if (TextUtils.isEmpty(PreferenceUtils.getString(getContext(), "INTRO_VERSION_10"))) {
            // With no keyword set stored, the intro is skipped and the user goes to main. goToMain
            // only finishes the activity, so the flag on the next line is still written.
            if (PreferenceUtils.getStringSet(getContext(), "SP_AUTOCONFIG_KEY") == null) {
                goToMain();
                PreferenceUtils.putString(getContext(), "INTRO_VERSION_10", "1");
            } else {
                showGuideIntro();
                PreferenceUtils.putString(getContext(), "INTRO_VERSION_10", "1");
            }
        } else {
            showAdFragment();
        }
    }

    /**
     * Returns without asking when the permission is already held or cannot be requested. The ad
     * branches below re-check hasPermission and fall back to showStartAd without it.
     */
    private void requestStoragePermission() {
        if (!AmountFormatter.canRequestPermission(this) || AmountFormatter.hasPermission(this)) {
            return;
        }
        AmountFormatter.requestPermission(this);
    }

    /**
     * VIP users are routed through loadPrivilegeConfig. For other users, SP_SHOW_AD_NAME picks one
     * of three fragments added over rootView, each only with the permission. Any other name,
     * including an empty one, falls back to the cached ad. commitAllowingStateLoss lets the commit
     * proceed even after the activity state was saved.
     */
    private void showAdFragment() {
        if (JZApp.requireUser().isVipUser()) {
            loadPrivilegeConfig();
            return;
        }
        String adName = PreferenceUtils.getString(this, "SP_SHOW_AD_NAME");
        if (TextUtils.equals(adName, "xunfei")) {
            boolean permissions = AmountFormatter.hasPermission(this);
            if (permissions) {
                AdXunfeiFragment adXunfeiFragment = new AdXunfeiFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rootView, adXunfeiFragment)
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .commitAllowingStateLoss();
            } else {
                showStartAd();
            }
        } else if (TextUtils.equals(adName, "ADmobile")) {
            boolean permissions = AmountFormatter.hasPermission(this);
            if (permissions) {
                AdMobileFragment adMobileFragment = new AdMobileFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rootView, adMobileFragment)
                        .commitAllowingStateLoss();
            } else {
                showStartAd();
            }
        } else if (TextUtils.equals(adName, "gdt")) {
            boolean permissions = AmountFormatter.hasPermission(this);
            if (permissions) {
                AdGDTFragment adGDTFragment = new AdGDTFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rootView, adGDTFragment)
                        .commitAllowingStateLoss();
            } else {
                showStartAd();
            }
        } else {
            showStartAd();
        }
    }

    /**
     * Deserializes the cached JSON into startData. A missing file sends the user to main and
     * leaves startData unchanged. Only FileNotFoundException and IOException are caught, and each
     * also goes to main. Callers test startData for null afterwards.
     */
    private void loadStartCache() {
        File startCache = new File(getCacheDir(), CACHE_FILE_PATH);
        if (!startCache.isFile() || !startCache.exists()) {
            goToMain();
            return;
        }
        // An empty file returns without forwarding. startData stays null on a first call, and each
        // caller then goes to main itself.
        if (startCache.length() == 0) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(startCache);
            startData = JsonIterator.deserialize(JZApp.getJsoniterConfig(),
                    AmountFormatter.readString(fis), StartCacheData.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            goToMain();
        } catch (IOException e) {
            e.printStackTrace();
            goToMain();
        }
    }

    /**
     * Ad fallback for non-VIP users. With cached data, a missing ad or an ad without localPath
     * shows the quote page; otherwise the ad is shown. With no cached data the user goes to main.
     */
    private void showStartAd() {
        loadStartCache();
        if (startData != null) {
            StartCacheData.AdData startAd = startData.getAd();
            if (TextUtils.isEmpty(startAd != null ? startAd.getLocalPath() : null)) {
                showWordPage();
            } else {
                showYofishAd(startAd);
            }
        } else {
            goToMain();
        }
    }

    private void showYofishAd(final StartCacheData.AdData adData) {
        // Types 0 and 1 are shown as an image; any other type plays as a video. In both cases an
        // empty localPath goes to main right after the view is added.
        if (adData.getType() == 0 || adData.getType() == 1) {
            View imageAdView = LayoutInflater.from(context).inflate(R.layout.view_start_yofish_image, rootLayout, false);
            rootLayout.addView(imageAdView);
            ImageView imageView = (ImageView) imageAdView.findViewById(R.id.image_view);
            String imagePic = adData.getLocalPath();
            if (!TextUtils.isEmpty(imagePic)) {
                File imageinfo = new File(imagePic);
                Glide.with(this).load(AmountFormatter.getFileUri(this, imageinfo)).into(imageView);
                // The image auto-forwards after SPLASH_DELAY_MS. A click first stores a non-empty
                // jumpUrl as the pending URI, so main receives it, then forwards at once.
                delayThenGoToMain(SPLASH_DELAY_MS);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String jumpUrl = adData.getJumpUrl();
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            JZApp.setPendingUri(Uri.parse(jumpUrl));
                        }
                        goToMain();
                    }
                });
            } else {
                goToMain();
            }
        } else {
            // A video gets no fixed delay. It ends only through completion, error or the skip
            // button that setupVideo wires.
            View videoAdView = LayoutInflater.from(context).inflate(R.layout.view_start_yofish_video, rootLayout, false);
            rootLayout.addView(videoAdView);

            String videoPath = adData.getLocalPath();
            if (!TextUtils.isEmpty(videoPath)) {
                setupVideo(videoAdView, videoPath);
            } else {
                goToMain();
            }
        }
    }

    /**
     * setupWordPage dereferences startData, so every caller reaches this only after a non-null
     * startData check.
     */
    private void showWordPage() {
        View wordPageView = LayoutInflater.from(context).inflate(R.layout.view_start_yofish_word, rootLayout, false);
        rootLayout.addView(wordPageView);
        setupWordPage(wordPageView);
    }

    /**
     * Each exit path here ends in goToMain. onError returns true so MediaPlayer treats the error
     * as handled and does not also call the completion listener.
     */
    private void setupVideo(View root, String fileName) {
        videoView = (ResizeVideoView) root.findViewById(R.id.video_view);
        videoView.setVideoPath(fileName);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                goToMain();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                goToMain();
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Drops any pending delayed forward, so the video runs until it ends or is
                // skipped.
                handler.removeCallbacksAndMessages(null);

                final int duration = mp.getDuration();

                // Rounds the duration to the nearest second: 14600 ms gives (14600 + 500) / 1000 =
                // 15.
                int seconds = (duration + 500) / 1000;
                final TextView nextBtn = root.findViewById(R.id.btn_next);
                nextBtn.setText("" + seconds + "秒  跳过");
                long uptimeMillis = SystemClock.uptimeMillis();
                // Aligns ticks to whole seconds of uptime: 123456 gives 123456 + (1000 - 456) =
                // 124000. An uptime already on a boundary, such as 124000, waits a full second to
                // 125000.
                final long next = uptimeMillis + (1000 - (uptimeMillis % 1000));
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        videoPosition = videoView.getCurrentPosition();

                        // With duration 15000 and position 14400, (600 + 500) / 1000 = 1. Ticking
                        // stops once fewer than 500 ms remain and the count reaches 0.
                        int secondsLeft = (duration - videoPosition + 500) / 1000;
                        nextBtn.setText("" + secondsLeft + "秒  跳过");
                        if (secondsLeft > 0) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            long next = uptimeMillis + (1000 - (uptimeMillis % 1000));
                            handler.postAtTime(this, next);
                        }
                    }
                }, next);

                nextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMain();
                    }
                });
            }
        });

        final ImageView voiceImage = root.findViewById(R.id.iv_voice);

        // A one-element array so the anonymous listener can flip the state. It starts unmuted; the
        // first click sets the volume to 0 and shows ic_voice_no.
        final boolean[] muted = {false};
        voiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    videoView.setVolume(muted[0] ? 1f : 0f);
                    voiceImage.setImageResource(muted[0] ? R.drawable.ic_voice_yes : R.drawable.ic_voice_no);
                    muted[0] = !muted[0];
                }
            }
        });
    }

    /**
     * Wires the skip button and the VIP button; the VIP button is hidden for VIP users and sets
     * openVipOnMain. It then fills the quote and the day counter from startData's word data.
     */
    private void setupWordPage(View root) {
        ImageView wordView = (ImageView) root.findViewById(R.id.word_bg);
        TextView text = (TextView) root.findViewById(R.id.text);
        TextView editor = (TextView) root.findViewById(R.id.editor);
        TextView day = (TextView) root.findViewById(R.id.account_days);
        ImageView vip = (ImageView) root.findViewById(R.id.iv_vip_crown);

        TextView next = (TextView) root.findViewById(R.id.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(context, "lunch_skip", "启动页-跳过");
                goToMain();
            }
        });
        TextView vipView = (TextView) root.findViewById(R.id.tv_vip);
        boolean isVip = JZApp.requireUser().isVipUser();
        vipView.setVisibility(isVip ? View.GONE : View.VISIBLE);
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(context, "lunch_remove_ad", "启动页-会员去广告");
                openVipOnMain = true;
                goToMain();
            }
        });

        // With a translucent status bar, the day counter's top margin becomes the status bar
        // height plus 30 dp. Example: 72 px plus 90 px at density 3 gives 162 px.
        if (isTranslucentStatusBar()) {
            int statusBar = AmountFormatter.getStatusBarHeight(this);
            int dp = AmountFormatter.dpToPx(StartActivity.this, 30f);
            int topMargin = statusBar + dp;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) day.getLayoutParams();
            lp.topMargin = topMargin;
            day.setLayoutParams(lp);
        }

        // Null word data hides the whole text block and skips the day counter; the page still
        // forwards after the delay below.
        StartCacheData.WordData wordData = startData.getWord();
        if (wordData != null) {
            root.findViewById(R.id.rl_texts).setVisibility(View.VISIBLE);
            String bgPath = wordData.getBgPath();
            if (!TextUtils.isEmpty(bgPath)) {
                File bg = new File(bgPath);
                Glide.with(this).load(AmountFormatter.getFileUri(this, bg)).into(wordView);
            }
            String words = wordData.getWords();
            String author = wordData.getAuthor();
            // Empty words or an empty author fall back to string resources.
            text.setText(TextUtils.isEmpty(words) ? getContext().getResources().getString(R.string.def_word) : words);
            editor.setText(TextUtils.isEmpty(author) ? getContext().getResources().getString(R.string.def_word_author) : author);
            vip.setVisibility(TextUtils.equals(wordData.getVipMark(), "1") ? View.VISIBLE : View.GONE);
            Date now = new Date();
            // The start date is stored per user id. The default of -1 means no date is stored,
            // which hides the counter and the sub message.
            long startLong = PreferenceUtils.getLong(this, "SP_START_DATE" + JZApp.requireUser().getUserId(), -1);
            if (startLong == -1) {
                day.setVisibility(View.GONE);
                root.findViewById(R.id.sub_msg).setVisibility(View.GONE);
            } else {
                long differ = now.getTime() - startLong;
                if (differ > 0) {
                    // Whole days, rounded down: a difference of 200000000 ms / 86400000 gives 2. A
                    // difference of zero or less, such as a stored date ahead of the clock, hides
                    // the counter instead.
                    long dayLong = differ / (86400 * 1000);
                    day.setText(((int) dayLong) + "天");
                } else {
                    day.setVisibility(View.GONE);
                    root.findViewById(R.id.sub_msg).setVisibility(View.GONE);
                }
            }
        } else {
            root.findViewById(R.id.rl_texts).setVisibility(View.GONE);
        }
        delayThenGoToMain(SPLASH_DELAY_MS);
    }

    /**
     * fromMain is true when onCreate found a user and false when called from a VipStateEvent. The
     * method throws if no user exists. A pending URI, such as a deep link, always goes straight to
     * main.
     */
    private void onUserReady(boolean fromMain) {
        if (JZApp.requireUser() == null) {
            throw new RuntimeException("onUserInit but user still null!");
        }
        Analytics.initUser(this);

        if (JZApp.getPendingUri() != null) {
            goToMain();
            return;
        }
        if ("com.jz.belnorex".equals("com.zhangbu.jz")) {
            if (fromMain) {
                goToMain();
            }
            return;
        }
        // A default of 0 makes now - mills far above 30000, so with no stored exit time the launch
        // page is shown.
        long mills = PreferenceUtils.getLong(this, "SP_APP_LAST_EXIT_TIME", 0);
        long now = System.currentTimeMillis();
        // Relaunching within 30 s (30000 ms) of the last exit skips the launch pages entirely.
        // Without a user at onCreate the page was chosen there already.
        if (now - mills > 30000) {
            if (fromMain) chooseLaunchPage();
        } else {
            goToMain();
        }
    }

    /**
     * Cancels every pending callback first, countdown ticks included, so only the latest delay
     * counts. After the delay it polls every 10 ms until a current user exists, then forwards.
     */
    private void delayThenGoToMain(long delay) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (JZApp.getCurrentUser() == null) {
                    handler.postDelayed(this, 10);
                } else {
                    goToMain();
                }
            }
        }, delay);
    }

    public void setOpenVipOnMain(boolean openVipOnMain) {
        this.openVipOnMain = openVipOnMain;
    }

    /**
     * True when the user has a gesture password or a fingerprint password set.
     */
    private boolean needsUnlock() {
        UserExtra extra = JZApp.requireUser().getUserExtra();
        return extra.hasGesturePwd() || extra.hasFingerPwd(getContext());
    }

    /**
     * Both intro actions forward to main; only onStart requests the VIP page.
     */
    private void showGuideIntro() {
        Analytics.onEvent(getContext(), "start_new_guide", "新手引导");

        IntroFragmentVip introFragmentVip = new IntroFragmentVip();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rootView, introFragmentVip)
                .commitAllowingStateLoss();

        introFragmentVip.setListener(new IntroFragmentVip.IntroActionListener() {
            @Override
            public void onStart() {
                Analytics.onEvent(context, "guide_open_vip", "引导页-立即开通");
                openVipOnMain = true;
                goToMain();
            }

            @Override
            public void onIgnore() {
                Analytics.onEvent(context, "guide_skip", "引导页-跳过");
                goToMain();
            }
        });
    }

    public void goToMain() {
        if (isFinishing()) return; // started main already: the launch paths may end here more than once
        // Without a user, retries through delayThenGoToMain(10), which also clears anything
        // pending on the handler.
        if (JZApp.getCurrentUser() == null) {
            delayThenGoToMain(10);
            return;
        }
        handler.removeCallbacksAndMessages(null);
        // The lock screen takes precedence over openVipOnMain. A user with a gesture password who
        // tapped the VIP button gets LockPwdActivity wrapping a plain MainActivity intent, without
        // EXTRA_OPEN_VIP.
        if (!getIntent().getBooleanExtra(EXTRA_NO_LOCK, false) && needsUnlock()) {
            Intent targetIntent = new Intent(this, MainActivity.class);
            targetIntent = LockPwdActivity.getStartIntent(this, targetIntent);
            startActivity(targetIntent);
        } else if (openVipOnMain) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(EXTRA_OPEN_VIP, true);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // After finish, isFinishing returns true, which the first check above relies on.
        finish();
    }

    @Override
    protected boolean isBackAllowed() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks back once to the position saved in onPause. Clearing resumeVideo stops a later
        // resume without a pause from seeking again.
        if (videoView != null && resumeVideo) {
            videoView.seekTo(videoPosition);
            videoView.start();
            resumeVideo = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoPosition = videoView.getCurrentPosition();
            resumeVideo = true;
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels pending forwards and ticks so they never run after destroy, and stops playback.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (this.startData != null) {
            this.startData= null;
        }
        super.onDestroy();
        ((ViewGroup) (getWindow().getDecorView())).removeAllViews();
    }

    /**
     * 启动页缓存版本低于当前版本时，清除 SP 中保存的启动页图片路径
     */
    private void migrateStartCache() {
        int lastCacheVer = PreferenceUtils.getInt(this, "SP_START_VERSION", 0);

        // A stored version of 0 or anything below 828 clears both image paths and stores 828, so
        // the clearing happens only once.
        if (828 > lastCacheVer) {

            // 清除图片路径
            PreferenceUtils.putString(this, "SP_START_BG1", "");
            PreferenceUtils.putString(this, "SP_START_TEXTIMG", "");

            PreferenceUtils.putInt(this, "SP_START_VERSION", 828);
        }
    }

    private void initAutoConfigKeywords() {
        // Writes the default keywords only when no set is stored, so an existing set is never
        // overwritten.
        if (PreferenceUtils.getStringSet(this, "SP_AUTOCONFIG_KEY") == null) {
            Set<String> keys = new HashSet<>();
            keys.add("居住");
            keys.add("房租");
            keys.add("租房");
            keys.add("住房");
            keys.add("房贷");
            keys.add("车贷");
            keys.add("工资");
            keys.add("公积金");
            keys.add("社保金");
            PreferenceUtils.putStringSet(this, "SP_AUTOCONFIG_KEY", keys);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home key events, so they never reach the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onAdShown() {

    }

    @Override
    protected void onAdHidden() {

    }

    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected boolean isFullscreenAllowed() {
        return true;
    }
}
