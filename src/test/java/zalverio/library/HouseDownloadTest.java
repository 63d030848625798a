/*
 * Drives a house-network ad from loading to its landing page and the download of its app under
 * Robolectric, with StubServer serving the ad backend and the apk. openLandingPage resets the
 * download singletons, waits for the ad SDK's configuration and loads one information ad. It then
 * clicks the ad and builds the BaseWebActivity that the click starts, keeping its WebView and
 * WebViewClient. Tests pass URLs to that client: apk links raise a confirmation dialog and other
 * schemes start activities. The download test does the system's part by fetching the apk,
 * completing the DownloadManager request and installing the package, then checks that each
 * tracking event is sent exactly once.
 */
package zalverio.library;

import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInformationAdListener;
import cn.ixdania.admobgensdk.admob.adapter.InformationAdapter;
import cn.ixdania.admobgensdk.biz.manager.AdConfigManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import server.AdBackendRoutes;
import server.StubServer;
import zalverio.library.download.DownloadController;
import zalverio.library.download.DownloadTaskManager;
import zalverio.library.web.BaseWebActivity;
import zalverio.library.widget.AdmobInstalledStatusView;

/** A house-network ad's landing page and the download of its app. */
@RunWith(RobolectricTestRunner.class)
public class HouseDownloadTest {
    /**
     * Package the test installs and then expects to be launched from the status view.
     */
    private static final String APP = "com.example.houseapp";
    /**
     * Ads delivered to onADReceiv, held in a thread-safe list because the test thread polls it
     * while callbacks add to it.
     */
    private final List<IADMobGenInformation> got = new CopyOnWriteArrayList<>();
    private StubServer server;
    private Application app;
    private BaseWebActivity page;
    private WebView web;
    private WebViewClient client;

    @BeforeClass
    public static void startServerBeforeTheApp() throws Exception {
        StubServer.start();
    }

    @Before
    public void openLandingPage() throws Exception {
        server = StubServer.start();
        StubServer.reset();
        // Clears the static instance field of both classes, so no controller or task manager, with
        // its download tasks, is carried over from an earlier test.
        for (Class<?> singleton : new Class<?>[] {DownloadController.class, DownloadTaskManager.class}) {
            java.lang.reflect.Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        waitFor(AdConfigManager.getInstance()::isReady); // the app's own start configures the SDK first
        ADMobGenSDK.instance().initSdk(activity, "jz-android", false, "AdMob");
        ADMobGenInformation information = new ADMobGenInformation(activity, 1);
        information.setListener(new ADMobGenInformationAdListener() {
            @Override
            public void onADFailed(String error) {
            }

            @Override
            public void onADReceiv(IADMobGenInformation ad) {
                got.add(ad);
            }

            @Override
            public void onADExposure(IADMobGenInformation ad) {
            }

            @Override
            public void onADClick(IADMobGenInformation ad) {
            }
        });
        information.loadAd();
        waitFor(() -> !got.isEmpty());
        // The ad has to be rendered before its view exists; clicking the adapter's top view starts
        // the activity that is built next.
        got.get(0).render();
        ((InformationAdapter) ((ViewGroup) got.get(0).getInformationAdView()).getChildAt(0)).getTopClickView().performClick();
        page = Robolectric.buildActivity(BaseWebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The WebView is the first child of the first child of the content view; the status view
        // used later is its sibling at index 1.
        web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        client = shadowOf(web).getWebViewClient();
        // The landing URL carries the key info-1, the same key the backend later reports in
        // "landpage info-1 start".
        assertEquals(server.url() + "/adm/landing?key=info-1", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Events the ad backend received, as strings such as "track start clk-1 10".
     */
    private List<String> sent() {
        return AdBackendRoutes.events(server);
    }

    private String apkUrl() {
        return server.url() + "/adm/app.apk";
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void theDownloadTipAsksFirstWhenConfigured() {
        // The storage permission is granted, so the dialog is what stands between the link and any
        // download request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // true tells the WebView not to load the link itself; cancelling the dialog leaves
        // DownloadManager with no request.
        assertTrue(client.shouldOverrideUrlLoading(web, apkUrl()));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals("是否开始下载安装这个APP？", shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void theLandingPageRoutesApkLinksToTheDownloadAndOtherSchemesAsItsCodeSays() throws Exception {
        // Signals that the landing page has started loading before any links are passed to the
        // client; the last wait checks for "landpage info-1 start".
        client.onPageStarted(web, server.url() + "/adm/landing?key=info-1", null);
        // tel: opens the dialer, and https and other schemes each start an activity whose data is
        // the link itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/more"));
        assertEquals(Uri.parse("https://example.org/more"), shadowOf(page).getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays:platformapi/startapp"));
        assertEquals(Uri.parse("alipays:platformapi/startapp"), shadowOf(page).getNextStartedActivity().getData());
        // Returns false for the about:blank link, so the WebView loads it itself.
        assertEquals(false, client.shouldOverrideUrlLoading(web, "about:blank?back=https://example.org"));
        // Without the permission grant made in the other tests, an apk link still raises the
        // dialog.
        assertTrue(client.shouldOverrideUrlLoading(web, apkUrl()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        waitFor(() -> sent().contains("landpage info-1 start"));
    }

    @Test
    public void aHouseAdsDownloadStartsCompletesInstallsAndOpensWithEachEventSentOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // public downloads in external storage, as on a device
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Confirming the dialog starts the download, and the status view under the WebView shows
        // the downloading text.
        client.shouldOverrideUrlLoading(web, apkUrl());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdmobInstalledStatusView status = (AdmobInstalledStatusView) ((ViewGroup) web.getParent()).getChildAt(1);
        TextView state = (TextView) status.getChildAt(1);
        TextView action = (TextView) status.getChildAt(2);
        assertEquals("正在下载，请稍候...", state.getText().toString());

        // the system downloads the apk from the stand-in and tells it is done
        long id = DownloadTaskManager.getInstance().getTask(apkUrl()).getDownloadId();
        // The download id comes from the task registered for the apk URL, and it leads to the
        // request that was sent to DownloadManager.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        // The apk is fetched from the request's URI and written to its destination, creating the
        // parent folders. The request is then marked successful and ACTION_DOWNLOAD_COMPLETE is
        // sent with its id, which leads to the install intent for an Android package archive.
        byte[] apk = new OkHttpClient().newCall(new Request.Builder().url(request.getUri().toString()).build())
                .execute().body().bytes();
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载完成，开始安装", state.getText().toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the system installs it
        PackageInfo installed = new PackageInfo();
        // The package is registered with a main activity that has a MAIN/LAUNCHER filter, so a
        // launch intent can resolve. ACTION_PACKAGE_ADDED with a package: URI then moves the
        // status text to its final step.
        installed.packageName = APP;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(APP, APP + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装完成，打开应用", state.getText().toString());

        // The action button starts the installed app's main activity, and the open event is sent
        // after that.
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        waitFor(() -> sent().contains("track open clk-1 10"));
        // start, downloaded, installed and open must each appear exactly once for click clk-1.
        for (String step : new String[] {"start", "downloaded", "installed", "open"}) {
            assertEquals(step, 1, Collections.frequency(sent(), "track " + step + " clk-1 10"));
        }
    }
}
