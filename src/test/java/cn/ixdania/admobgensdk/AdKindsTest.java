/*
 * Drives the SDK's native, reward video, banner and information ads against a stub ad server under
 * Robolectric. Each test checks both the order of the listener calls and the tracking events the
 * server records. Every test builds a fresh activity, waits until AdConfigManager is ready, and
 * then calls initSdk with an app id that picks how the stub answers: jz-android gives a normal
 * fill, and jz-android-fallback makes the first platform hand on to the next. heard collects
 * listener events as text and got collects delivered ad objects; both are copy-on-write lists.
 */
package cn.ixdania.admobgensdk;

import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInformationAdListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenRewardVodAdListener;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNative;
import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;
import cn.ixdania.admobgensdk.admob.adapter.BannerAdapter;
import cn.ixdania.admobgensdk.admob.adapter.InformationAdapter;
import cn.ixdania.admobgensdk.biz.manager.AdConfigManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;
import cn.ixdania.admobgensdk.toutiao.feed.ToutiaoNativeAd;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AdBackendRoutes;
import server.StubServer;
import zalverio.library.web.BaseWebActivity;

/** The SDK's native, reward video, banner and information ads, each through its public class. */
@RunWith(RobolectricTestRunner.class)
public class AdKindsTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<Object> got = new CopyOnWriteArrayList<>();
    private StubServer server;
    private Activity activity;

    /**
     * Runs once before any test's app is built, as the method name says, so the app's own start
     * can reach the stub server.
     */
    @BeforeClass
    public static void startServerBeforeTheApp() throws Exception {
        StubServer.start();
    }

    @Before
    public void startApp() throws Exception {
        // The handle returned here is the one AdBackendRoutes reads recorded events from in
        // waitForSent.
        server = StubServer.start();
        StubServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        waitFor(AdConfigManager.getInstance()::isReady); // the app's own start configures the SDK first
    }

    private void initSdk(String appId) {
        // The platform list includes "AdMob"; SplashAdTest's aPlatformListWithoutAdMobIsRefused
        // shows that initSdk throws for a list lacking it.
        ADMobGenSDK.instance().initSdk(activity, appId, false, "AdMob", "gdt", "toutiao", "baidu");
    }

    /**
     * The check ignores order: every named event must be among those the server recorded, and
     * other events may be present too.
     */
    private void waitForSent(String... events) throws InterruptedException {
        waitFor(() -> AdBackendRoutes.events(server).containsAll(Arrays.asList(events)));
    }

    private ADMobGenNative loadNativeAds(int count) throws Exception {
        initSdk("jz-android");
        ADMobGenNative nativeAd = new ADMobGenNative(activity);
        nativeAd.setListener(new ADMobGenNativeListener() {
            @Override
            public void onADFailed(String error) {
                heard.add("failed " + error);
            }

            @Override
            public void onADReceiv(List<IADMobGenNativeAd> ads) {
                got.addAll(ads);
            }

            @Override
            public void onADExposure(IADMobGenNativeAd ad) {
                heard.add("exposure " + ad.getTitle());
            }

            @Override
            public void onADClick(IADMobGenNativeAd ad) {
                heard.add("click " + ad.getTitle());
            }
        });
        nativeAd.loadAd(count);
        // At most three ads are expected back, so loadAd(5) waits for 3 and loadAd(1) waits for 1.
        waitFor(() -> got.size() == Math.min(count, 3));
        return nativeAd;
    }

    @Test
    public void nativeAdsComeUpToTheAskedCountWithTheirContentAndReportClicks() throws Exception {
        loadNativeAds(5);
        IADMobGenNativeAd ad = (IADMobGenNativeAd) got.get(0);
        assertEquals("Placeholder feed ad 1", ad.getDescription());
        assertEquals("https://toutiao.example/feed/1.png", ad.getImage());

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View title = new View(activity);
        View image = new View(activity);
        // Binding the views starts exposure tracking. Waiting for the first heard event keeps the
        // exposure ahead of the click in the asserted list.
        ad.registerViewForInteraction(container, Collections.singletonList(title), Collections.singletonList(image));
        waitFor(() -> !heard.isEmpty());
        title.performClick();
        assertEquals(Arrays.asList("exposure Toutiao feed ad 1", "click Toutiao feed ad 1"), heard);
        waitForSent("report toutiao native request", "report toutiao native success", "report toutiao native display",
                "report toutiao native click");
    }

    @Test
    public void aDownloadFeedAdsConfirmedTipRegistersTheViewsBoundLast() throws Exception {
        ADMobGenNative nativeAd = loadNativeAds(1); // its app's download tip is 1: always ask
        TTFeedAd feed = (TTFeedAd) ((IADMobGenNativeAd) got.get(0)).getNative();
        // A dynamic proxy over the loaded feed ad answers getInteractionType with the download
        // type and forwards every other call. This turns the ad into a download ad without a
        // second server answer.
        TTFeedAd download = (TTFeedAd) Proxy.newProxyInstance(TTFeedAd.class.getClassLoader(), new Class<?>[] {TTFeedAd.class},
                (proxy, method, args) -> "getInteractionType".equals(method.getName())
                        ? TTAdConstant.INTERACTION_TYPE_DOWNLOAD : method.invoke(feed, args));
        // The proxy is wrapped directly with the native ad's own listener, so this wrapper's
        // events land in heard.
        ToutiaoNativeAd ad = new ToutiaoNativeAd(download, nativeAd, null, nativeAd.getListener());
        View firstTitle = new View(activity);
        ad.registerViewForInteraction(new FrameLayout(activity), Collections.singletonList(firstTitle),
                Collections.singletonList(new View(activity)));
        firstTitle.performClick();
        // The first tip is declined, so nothing downloads from the first binding.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // the ad is bound again to other views, then tapped and confirmed there
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View title = new View(activity);
        ad.registerViewForInteraction(container, Collections.singletonList(title), Collections.singletonList(new View(activity)));
        title.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted after the confirmation, before the last tap.
        shadowOf(Looper.getMainLooper()).idle();
        title.performClick();
        // Three taps produce only two clicks, with the exposure between them, so one of the taps
        // adds no listener click.
        assertEquals(Arrays.asList("click Toutiao feed ad 1", "exposure Toutiao feed ad 1", "click Toutiao feed ad 1"), heard);
    }

    /**
     * Loads and shows one reward video and waits for its exposure. It then advances the main
     * looper by 16 simulated seconds so playback can reach completion, reward and close.
     */
    private void playRewardVideo(String appId) throws Exception {
        initSdk(appId);
        ADMobGenRewardVod rewardVod = new ADMobGenRewardVod(activity);
        rewardVod.setListener(new SimpleADMobGenRewardVodAdListener() {
            @Override
            public void onADFailed(String error) {
                heard.add("failed " + error);
            }

            @Override
            public void onADReceiv(IADMobGenRewardVod vod) {
                got.add(vod);
            }

            @Override
            public void onADExposure(IADMobGenRewardVod vod) {
                heard.add("exposure");
            }

            @Override
            public void onReward(IADMobGenRewardVod vod) {
                heard.add("reward");
            }

            @Override
            public void onVideoComplete(IADMobGenRewardVod vod) {
                heard.add("complete");
            }

            @Override
            public void onADClose(IADMobGenRewardVod vod) {
                heard.add("close");
            }
        });
        rewardVod.loadAd();
        waitFor(() -> !got.isEmpty());
        ((IADMobGenRewardVod) got.get(0)).showRewardVod(activity);
        waitFor(() -> heard.contains("exposure"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    }

    @Test
    public void aRewardVideoLoadsPlaysToItsRewardAndCloses() throws Exception {
        playRewardVideo("jz-android");
        assertEquals(Arrays.asList("exposure", "complete", "reward", "close"), heard);
        waitForSent("report toutiao rewardvod request", "report toutiao rewardvod success", "report toutiao rewardvod display");
    }

    @Test
    public void aRewardVideoPlatformWithoutAnAdHandsOnToTheNext() throws Exception {
        playRewardVideo("jz-android-fallback");
        // The fallback platform reports reward before complete, the reverse of the order in the
        // previous test; both end with close.
        assertEquals(Arrays.asList("exposure", "reward", "complete", "close"), heard);
        // The events show the first platform was asked, then the second platform was asked and
        // displayed the ad.
        waitForSent("report toutiao rewardvod request", "report gdt rewardvod request", "report gdt rewardvod display");
    }

    private ADMobGenBannerView loadBanner(String appId) throws Exception {
        initSdk(appId);
        ADMobGenBannerView banner = new ADMobGenBannerView(activity);
        banner.setListener(new ADMobGenBannerAdListener() {
            @Override
            public void onADExposure() {
                heard.add("exposure");
            }

            @Override
            public void onADFailed(String error) {
                heard.add("failed " + error);
            }

            @Override
            public void onADReceiv() {
                heard.add("receiv");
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
        // The banner is set as content before loadAd, so it is attached when the test waits for
        // exposure.
        activity.setContentView(banner);
        banner.loadAd();
        waitFor(() -> heard.contains("exposure"));
        return banner;
    }

    @Test
    public void aBannerLoadsAndReportsExposureAndClick() throws Exception {
        ADMobGenBannerView banner = loadBanner("jz-android");
        waitForSent("impression banner-1", "report AdMob banner request", "report AdMob banner success",
                "report AdMob banner display");
        // The adapter sits one level down: the banner's child 0 is a container whose child 0 is
        // the BannerAdapter. Tapping the adapter's top click view counts as a tap on the ad.
        BannerAdapter adapter = (BannerAdapter) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        adapter.getTopClickView().performClick();
        assertEquals(Arrays.asList("receiv", "exposure", "click"), heard);
        // Two click events are expected: one keyed by the ad's key banner-1 and one platform
        // report.
        waitForSent("click banner-1", "report AdMob banner click");
    }

    @Test
    public void aBannerPlatformWithoutAnAdHandsOnToTheNext() throws Exception {
        loadBanner("jz-android-fallback");
        // No tap is made here; the list only shows that the fallback platform's ad arrived and was
        // exposed.
        assertEquals(Arrays.asList("receiv", "exposure"), heard);
        waitForSent("report baidu banner display");
    }

    @Test
    public void anInformationAdLoadsReportsExposureAndClickAndOpensItsLandingPage() throws Exception {
        initSdk("jz-android");
        ADMobGenInformation information = new ADMobGenInformation(activity, 1);
        information.setListener(new ADMobGenInformationAdListener() {
            @Override
            public void onADFailed(String error) {
                heard.add("failed " + error);
            }

            @Override
            public void onADReceiv(IADMobGenInformation ad) {
                got.add(ad);
            }

            @Override
            public void onADExposure(IADMobGenInformation ad) {
                heard.add("exposure");
            }

            @Override
            public void onADClick(IADMobGenInformation ad) {
                heard.add("click");
            }
        });
        information.loadAd();
        waitFor(() -> !got.isEmpty());
        IADMobGenInformation ad = (IADMobGenInformation) got.get(0);
        activity.setContentView(ad.getInformationAdView());
        ad.render();
        // onExposured is called directly, as an app would call it when the ad becomes visible.
        ad.onExposured();
        // As with the banner, the adapter is child 0 of the ad's view, and its top click view
        // performs the click.
        InformationAdapter view = (InformationAdapter) ((ViewGroup) ad.getInformationAdView()).getChildAt(0);
        view.getTopClickView().performClick();
        assertEquals(Arrays.asList("exposure", "click"), heard);
        waitForSent("report AdMob information request", "report AdMob information success", "impression info-1",
                "report AdMob information display", "click info-1", "report AdMob information click");

        // The click also starts BaseWebActivity. getNextStartedActivity reads that intent without
        // running the activity, and its EXTRA_URL must be the server's landing URL for key info-1.
        Intent landingPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), landingPage.getComponent().getClassName());
        assertEquals(server.url() + "/adm/landing?key=info-1", landingPage.getStringExtra(BaseWebActivity.EXTRA_URL));
    }
}
