package com.lormevio.accounting.jz;

import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.shareBook.JoinShareBooksActivity;
import com.lormevio.accounting.jz.vip.VipCenterActivity;
import com.lormevio.accounting.utils.PreferenceUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import server.AppApiRoutes;
import server.StubServer;

/** The app as a user starts it: the launcher, its launch pages, and the main screen they lead to. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Opens the screen with the intent, as the system does when the app asks for it. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Every screen a test opened ends with it (their work would go on into the next test). */
    @After
    public void closeScreens() {
        closeAll();
        StubServer.reset(); // the answers a test changed
    }

    static void closeAll() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        screens.clear();
    }

    /** Starts the launcher with the intent and runs the app until it has opened the main screen. */
    static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        StartActivity start = open(StartActivity.class, intent).get();
        Intent main = started(start, MainActivity.class);
        assertTrue(start.isFinishing());
        return open(MainActivity.class, main);
    }

    /** The intent of the screen of that class the app opens next (others it opened meanwhile aside), time going on. */
    static Intent started(Activity activity, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Intent i; next[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Runs each service the app started, as the system does, until it has stopped itself. */
    static void runServices() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create()
                    .startCommand(0, 1);
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
        // FileProvider keeps the folders of the first app it served, while each test's app has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void firstLaunchOpensTheAccountTab() throws Exception {
        MainActivity main = launch(launcher()).get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("account") != null);
        assertEquals(0, main.getCurrentPagerItem());
        assertTrue(main.isAccountPageVisible());
    }

    /** The intent sent to the app's screen that the system finds for it. */
    static Intent resolved(Intent intent) {
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(screen.activityInfo.packageName, screen.activityInfo.name);
    }

    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** A tap on the app's event in the calendar, which names the app's URI to open. */
    static Intent calendarEvent(String uri) {
        return new Intent("android.provider.calendar.action.HANDLE_CUSTOM_EVENT").putExtra("customAppUri", uri)
                .setDataAndType(Uri.parse("content://com.android.calendar/events/1"), "vnd.android.cursor.item/event");
    }

    @Test
    public void theAppsLinksAndCalendarEventsStartTheLauncherScreen() {
        String start = StartActivity.class.getName();
        assertEquals(start, resolved(link("https://jz.example/joinShareBook?code=AB12")).getComponent().getClassName());
        assertEquals(start, resolved(calendarEvent("https://jz.example/a.html")).getComponent().getClassName());
        // other pages of the site are not the app's
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link("https://jz.example/a.html"), 0));
    }

    @Test
    public void aJoinLinkOpensTheJoinScreenWithItsCodeOnceSignedIn() throws Exception {
        ActivityController<MainActivity> main = launch(resolved(link("https://jz.example/joinShareBook?code=AB12")));
        // a guest signs in first, then main goes on to the join screen
        LoginsActivity login = open(LoginsActivity.class, started(main.get(), LoginsActivity.class)).get();
        ((TextView) login.findViewById(R.id.login_mobile)).setText("13800000000");
        ((TextView) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
        main.pause().resume();
        Intent join = started(main.get(), JoinShareBooksActivity.class);
        assertEquals("AB12", join.getStringExtra(JoinShareBooksActivity.PARAM_CODE));
    }

    @Test
    public void aJoinLinkWithoutACodeOpensTheJoinScreenWithAnEmptyCode() throws Exception {
        SettingsScreensTest.signIn("13900000097", "secret");
        ActivityController<MainActivity> main = launch(resolved(link("https://jz.example/joinShareBook")));
        JoinShareBooksActivity join = open(JoinShareBooksActivity.class, started(main.get(), JoinShareBooksActivity.class)).get();
        assertEquals("", ((EditText) join.findViewById(R.id.et_code)).getText().toString());
    }

    @Test
    public void aWebLinkALaunchCarriesOpensInTheWebScreenOnceMainIsUp() throws Exception {
        String page = "https://jz.example/app/bonuses/index.html";
        ActivityController<MainActivity> main = launch(resolved(calendarEvent(page)));
        assertEquals(page, started(main.get(), WebActivity.class).getStringExtra(WebActivity.WEBPAGE_URL));
    }

    /** The texts shown under the view. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The ads' permissions granted, and the guide seen, as the first launch leaves it. */
    static Application allowAds() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        PreferenceUtils.putString(app, "INTRO_VERSION_10", "1");
        return app;
    }

    @Test
    public void theSplashAdChosenByTheSettingShowsThenGoesToMain() throws Exception {
        Application app = allowAds();
        String[] ads = {"GDT splash ad", "跳过广告", "|  跳过"}; // each stand-in's own mark
        String[] names = {"gdt", "xunfei", "ADmobile"};
        for (int i = 0; i < names.length; i++) { // the first launch while the app still loads its user
            PreferenceUtils.putString(app, "SP_SHOW_AD_NAME", names[i]);
            StartActivity start = open(StartActivity.class, launcher()).get();
            String ad = ads[i];
            waitFor(() -> texts(start.getWindow().getDecorView()).contains(ad));
            assertFalse(start.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            started(start, MainActivity.class);
        }
        // a VIP user goes straight to main
        AppApiRoutes.setVip(JZApp.getCurrentUserId(), true);
        SettingsScreensTest.signIn("13900000091", "secret");
        assertTrue(JZApp.requireUser().isVipUser());
        StartActivity start = open(StartActivity.class, launcher()).get();
        started(start, MainActivity.class);
        assertTrue(start.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void theGuideTheWordPageAndTheLockEachLeadToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an older version's user (keywords seeded, this guide not seen): the guide, whose offer opens the VIP centre
        PreferenceUtils.putStringSet(app, "SP_AUTOCONFIG_KEY", new HashSet<>(Arrays.asList("工资")));
        StartActivity guide = open(StartActivity.class, launcher()).get();
        waitFor(() -> guide.findViewById(R.id.btn_open_vip) != null);
        guide.findViewById(R.id.btn_open_vip).performClick();
        started(open(MainActivity.class, started(guide, MainActivity.class)).get(), VipCenterActivity.class);

        // the cached word page: its words, the days since the user started, the crown
        File cache = new File(app.getCacheDir(), StartActivity.CACHE_FILE_PATH);
        assertTrue(cache.getParentFile().mkdirs());
        Files.write(cache.toPath(), "{\"word\": {\"words\": \"积少成多\", \"author\": \"小鱼\", \"vipMark\": \"1\"}}".getBytes("UTF-8"));
        PreferenceUtils.putLong(app, "SP_START_DATE" + JZApp.getCurrentUserId(), System.currentTimeMillis() - 2 * 86400000L - 5000);
        StartActivity word = open(StartActivity.class, launcher()).get();
        waitFor(() -> word.findViewById(R.id.text) != null);
        assertEquals("2天|你已坚持记账|积少成多|小鱼|跳过|会员去广告|", texts(word.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, word.findViewById(R.id.iv_vip_crown).getVisibility());
        word.findViewById(R.id.btn_next).performClick();
        started(word, MainActivity.class);

        // a lock: the launch goes through the password screen to main
        JZApp.requireUser().getUserExtra().setGesturePwd("1234");
        StartActivity locked = open(StartActivity.class, launcher()).get();
        Intent target = started(locked, LockPwdActivity.class).getParcelableExtra("PARAM_TARGET");
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void theNextLaunchShowsTheOwnAdTheConfigChoseWhoseTapOpensItsJumpInTheWebScreen() throws Exception {
        launch(launcher());
        runServices(); // the first launch fetched the start-up config
        StartActivity start = open(StartActivity.class, launcher()).get();
        waitFor(() -> start.findViewById(R.id.image_view) != null);
        start.findViewById(R.id.image_view).performClick();
        MainActivity main = open(MainActivity.class, started(start, MainActivity.class)).get();
        assertEquals("https://jz.example/app/ad/start.html", started(main, WebActivity.class).getStringExtra(WebActivity.WEBPAGE_URL));
    }

    @Test
    public void aConfigWithoutAnAdShowsItsWordPageOnTheNextLaunch() throws Exception {
        AppApiRoutes.setStartUp("ad", null);
        launch(launcher());
        runServices();
        StartActivity word = open(StartActivity.class, launcher()).get();
        waitFor(() -> word.findViewById(R.id.text) != null);
        assertEquals("积少成多，聚沙成塔|记账小鱼|跳过|会员去广告|", texts(word.getWindow().getDecorView()));
        started(word, MainActivity.class);
    }

    @Test
    public void theSplashAdTheConfigNamesShowsOnTheNextLaunch() throws Exception {
        allowAds();
        AppApiRoutes.setStartUp("showAdName", "gdt");
        launch(launcher());
        runServices();
        StartActivity start = open(StartActivity.class, launcher()).get();
        waitFor(() -> texts(start.getWindow().getDecorView()).contains("GDT splash ad"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        started(start, MainActivity.class);
    }
}
