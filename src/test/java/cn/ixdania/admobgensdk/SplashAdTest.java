/*
 * Checks the splash ad end to end against the stub server under Robolectric. loadSplash can re-run
 * initSdk with an app id and a platform order; it then puts an ADMobGenSplashView in the activity,
 * loads it, and records listener events in heard. The tests cover the house ad with its exposure
 * count, click and countdown close, falling over to a later platform, failure when no platform
 * fills, a timeout when the app id has no configuration, and refusal of a platform list without
 * AdMob. Time moves only when passSeconds idles the main looper, so countdowns and timeouts run in
 * simulated seconds.
 */
package cn.ixdania.admobgensdk;

import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.admob.adapter.SplashAdapter;
import cn.ixdania.admobgensdk.biz.exposure.ExposureRecorder;
import cn.ixdania.admobgensdk.biz.manager.AdConfigManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AdBackendRoutes;
import server.StubServer;

/** The app's start-up splash through the SDK: initSdk, then an ADMobGenSplashView in an activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private StubServer server;
    private Activity activity;

    @BeforeClass
    public static void startServerBeforeTheApp() throws Exception {
        StubServer.start();
    }

    @Before
    public void startApp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        waitFor(AdConfigManager.getInstance()::isReady); // the app's own start configures the SDK first
    }

    /** Without an app id, the SDK stays as the app's start initialised it. */
    private ADMobGenSplashView loadSplash(String appId, String... platforms) {
        if (appId != null) {
            ADMobGenSDK.instance().initSdk(activity, appId, false, platforms);
        }
        ADMobGenSplashView splash = new ADMobGenSplashView(activity, 0.85);
        splash.setListener(new ADMobGenSplashAdListener() {
            @Override
            public void onADFailed(String error) {
                heard.add("failed " + error);
            }

            @Override
            public void onADReceiv() {
                heard.add("receiv");
            }

            @Override
            public void onADExposure() {
                heard.add("exposure");
            }

            @Override
            public void onADClick() {
                heard.add("click");
            }

            @Override
            public void onAdClose() {
                heard.add("close");
            }
        });
        // The splash is wrapped in a FrameLayout root before setContentView, so it is attached to
        // the window when loadAd runs.
        FrameLayout root = new FrameLayout(activity);
        root.addView(splash);
        activity.setContentView(root);
        splash.loadAd();
        return splash;
    }

    private List<String> sent() {
        return AdBackendRoutes.events(server);
    }

    private void passSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void houseAdShowsReportsExposureAndClickAndItsCountdownClosesIt() throws Exception {
        // The count is read first and compared relatively, because the recorder is a shared
        // singleton whose value earlier tests may already have raised.
        int shown = ExposureRecorder.getInstance().count("startup");
        // null skips initSdk. The recorded platform order AdMob,gdt,toutiao,baidu is therefore the
        // one the app's start set.
        ADMobGenSplashView splash = loadSplash(null);
        waitFor(() -> sent().containsAll(Arrays.asList("event startup AdMob,gdt,toutiao,baidu", "show startup",
                "report AdMob startup request", "report AdMob startup success", "report AdMob startup display",
                "impression startup-1")));
        assertEquals(Arrays.asList("receiv", "exposure"), heard);
        assertEquals(shown + 1, ExposureRecorder.getInstance().count("startup"));

        ((SplashAdapter) splash.getChildAt(0)).getTopClickView().performClick();
        waitFor(() -> sent().containsAll(Arrays.asList("click startup-1", "report AdMob startup click")));

        // Six simulated seconds run the countdown out, which closes the splash.
        passSeconds(6);
        assertEquals(Arrays.asList("receiv", "exposure", "click", "close"), heard);
        // The skip view is child 1 and reads 0 once the countdown has ended. Tapping it then adds
        // no second close, so heard stays at four entries.
        TextView skip = (TextView) splash.getChildAt(1);
        assertEquals("0  |  跳过", skip.getText().toString());
        skip.performClick();
        assertEquals(4, heard.size());
    }

    @Test
    public void aPlatformWithoutAnAdFallsOverToTheNext() throws Exception {
        ADMobGenSplashView splash = loadSplash("jz-android-fallback", "AdMob", "baidu", "toutiao", "gdt");
        // The events show baidu was asked and toutiao was then asked and displayed, so the ad on
        // screen comes from toutiao.
        waitFor(() -> sent().containsAll(Arrays.asList("report baidu startup request",
                "report toutiao startup request", "report toutiao startup display")));
        // The splash's child 0 holds the platform's view, and its first child is a TextView with
        // the stub ad's text.
        TextView ad = (TextView) ((android.view.ViewGroup) splash.getChildAt(0)).getChildAt(0);
        assertEquals("Toutiao splash ad", ad.getText().toString());
        assertEquals(Arrays.asList("receiv", "exposure"), heard);
        passSeconds(6);
        // With no tap this time, close follows exposure directly once the countdown ends.
        assertEquals(Arrays.asList("receiv", "exposure", "close"), heard);
    }

    @Test
    public void whenNoPlatformHasAnAdTheSplashFails() throws Exception {
        loadSplash("jz-android-noad", "AdMob", "gdt", "baidu");
        waitFor(() -> !heard.isEmpty());
        // A single failure arrives, and its message names baidu, the last platform in this list,
        // along with the whole chain having no ad.
        assertEquals(Arrays.asList("failed baidu_no ad for placement and all platform no ad error"), heard);
    }

    @Test
    public void withoutItsConfigurationTheSplashTimesOut() throws Exception {
        loadSplash("jz-unknown", "AdMob", "gdt");
        // The wait makes sure the config request went out. With no configuration for this id
        // nothing loads, and after six seconds the timeout fails the splash.
        waitFor(() -> server.requests.contains("GET /admob/config"));
        passSeconds(6);
        assertEquals(Arrays.asList("failed time out with third sdk no exposure"), heard);
    }

    @Test
    public void aPlatformListWithoutAdMobIsRefused() throws Exception {
        // Clearing the private static sInstance by reflection makes instance() build a fresh SDK,
        // so the refusal is not hidden by the app's earlier setup.
        Field sdk = ADMobGenSDK.class.getDeclaredField("sInstance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        try {
            // The list has "admob" in lower case but no "AdMob", and initSdk throws.
            ADMobGenSDK.instance().initSdk(activity, "jz-android", false, "gdt", "admob");
            fail();
        } catch (RuntimeException e) {
            assertEquals("AdMob must be inited !!", e.getMessage());
        }
        // After the refusal, the fresh instance holds no platform list.
        assertNull(ADMobGenSDK.instance().getPlatforms());
    }
}
