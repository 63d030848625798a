/*
 * Keeps the backend configuration in two maps, platform lists keyed by ad type string and
 * configurations keyed by platform name, plus a ready flag. init picks the server and requests
 * /admob/config. The answer is applied on the main thread: both maps are swapped in, platforms are
 * initialised, ready is set, and each waiting ReadyListener is called once. Loaders check isReady
 * and otherwise register a listener. send adds the app id and does nothing until init has set the
 * server.
 */
package cn.ixdania.admobgensdk.biz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.ixdania.admobgensdk.admob.other.AdmobOtherControllerImp;
import cn.ixdania.admobgensdk.admob.other.AdmobShowAdControllerImp;
import cn.ixdania.admobgensdk.biz.entity.BasePlatformList;
import cn.ixdania.admobgensdk.biz.flow.FlowSwitch;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.ISdkInit;
import cn.ixdania.admobgensdk.entity.ADMobGenCommon;
import cn.ixdania.admobgensdk.entity.ADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenShowAdController;
import cn.ixdania.admobgensdk.http.HttpRequester;
import cn.ixdania.admobgensdk.util.AdControllerFactory;
import cn.ixdania.admobgensdk.util.AdLog;

import com.ciba.network.callback.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's configuration from the ad backend (its base URL is the setting admob.server): per ad type
 * the platforms in the order they are tried, per platform its ids. Once init's fetch is applied, the
 * platforms the app named are initialised and the waiting ready listeners are told, on the main thread.
 */
public class AdConfigManager {
    public static final String SERVER_PROPERTY = "admob.server";

    private static AdConfigManager instance;

    /**
     * Bound to the main looper, so apply, and with it every ReadyListener, runs on the main thread
     * whatever thread the request callback uses.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so loaders can add or remove listeners while apply copies the list.
     */
    private final List<ReadyListener> readyListeners = new CopyOnWriteArrayList<>();
    /**
     * Both maps are replaced whole and never changed in place, so a reader sees either the old or
     * the new configuration.
     */
    private volatile Map<String, List<String>> platforms = new HashMap<>();
    private volatile Map<String, IADMobGenConfiguration> configurations = new HashMap<>();
    private volatile boolean ready;
    private int downLoadTip;
    private String server;
    private IADMobGenShowAdController showAdController;

    public interface ReadyListener {
        void onReady();
    }

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    /** Fetches the configuration of the app id given to initSdk; a failed fetch leaves the SDK not ready. */
    public void init(boolean isTestEnvironment, Context context) {
        // Cleared first, so loaders that request during a refetch wait for the new configuration.
        ready = false;
        // The system property wins; without it the flag picks the test or the production server.
        server = System.getProperty(SERVER_PROPERTY, isTestEnvironment ? "http://test.admob.example" : "https://admob.example");
        Map<String, String> params = new HashMap<>();
        params.put("sdkVersion", ADMobGenCommon.getSdkVersion());
        send("/admob/config", params, new RequestCallback() {
            @Override
            public void onSuccess(final String body) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        apply(body);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                // Only logged: ready stays false and waiting listeners are not called, so their
                // loads wait until a later init succeeds.
                AdLog.log("config failed: " + code + " " + message);
            }
        });
    }

    /** Sends the app id and the params to a path of the ad backend; the answer is not read. */
    public void send(String path, Map<String, String> params) {
        send(path, params, null);
    }

    private void send(String path, Map<String, String> params, RequestCallback callback) {
        // Before init the server is null, so nothing is sent and no callback runs.
        if (server != null) {
            // Puts the app id into the caller's map, so the map passed in is changed.
            params.put("appId", String.valueOf(ADMobGenSDK.instance().getAppId()));
            HttpRequester.getInstance().sendRequest(server + path, params, callback);
        }
    }

    private void apply(String body) {
        // Parsed into fresh maps first; any parse error, such as a missing "platforms" or
        // "configs" object, returns before the fields change, keeping the previous configuration
        // and ready state.
        Map<String, List<String>> lists = new HashMap<>();
        Map<String, IADMobGenConfiguration> configs = new HashMap<>();
        try {
            JSONObject json = new JSONObject(body);
            // Example: {"platforms":{"1003":["baidu"]},"configs":{"baidu":{}}} makes
            // getPlatforms(1003) the one-item list baidu and gives getConfiguration("baidu") a
            // configuration.
            JSONObject platformJson = json.getJSONObject("platforms");
            for (Iterator<String> it = platformJson.keys(); it.hasNext(); ) {
                String adType = it.next();
                JSONArray names = platformJson.getJSONArray(adType);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < names.length(); i++) {
                    list.add(names.getString(i));
                }
                lists.put(adType, list);
            }
            JSONObject configJson = json.getJSONObject("configs");
            for (Iterator<String> it = configJson.keys(); it.hasNext(); ) {
                String platform = it.next();
                configs.put(platform, new ADMobGenConfiguration(platform, configJson.getJSONObject(platform)));
            }
            // Missing keys fall back: downLoadTip to 0 and flow to false.
            downLoadTip = json.optInt("downLoadTip");
            FlowSwitch.setEnabled(json.optBoolean("flow"));
        } catch (Exception e) {
            AdLog.log("config unreadable: " + e);
            return;
        }
        platforms = lists;
        configurations = configs;
        // Platforms are initialised before ready is set and before listeners run, so a loader
        // woken here starts after the platform SDKs got their configuration.
        initPlatforms();
        ready = true;
        // The list is copied and cleared before the calls, so each waiting listener runs once, and
        // one added during onReady is not called here.
        List<ReadyListener> waiting = new ArrayList<>(readyListeners);
        readyListeners.clear();
        for (ReadyListener listener : waiting) {
            listener.onReady();
        }
    }

    /** Each platform the app named that has a configuration and an SdkInitImp is initialised. */
    private void initPlatforms() {
        for (String platform : ADMobGenSDK.instance().getPlatforms()) {
            Object sdkInit = AdControllerFactory.newInstance(AdControllerFactory.getSdkInitClass(platform));
            IADMobGenConfiguration configuration = configurations.get(platform);
            // A platform with no init class, no configuration, or an init object of another type
            // is skipped.
            if (sdkInit instanceof ISdkInit && configuration != null) {
                ((ISdkInit) sdkInit).init(configuration);
            }
        }
        new AdmobOtherControllerImp().init();
        showAdController = new AdmobShowAdControllerImp();
    }

    public boolean isReady() {
        return ready;
    }

    public void addReadyListener(ReadyListener listener) {
        readyListeners.add(listener);
    }

    public void removeReadyListener(ReadyListener listener) {
        // Null is ignored: a loader that never had to wait passes null from onDestroy.
        if (listener != null) {
            readyListeners.remove(listener);
        }
    }

    public IADMobGenConfiguration getConfiguration(String platform) {
        return configurations.get(platform);
    }

    public BasePlatformList getPlatformList() {
        return PlatformList.getInstance();
    }

    /** Null when the configuration has no list for the ad type. */
    public List<String> getPlatforms(int adType) {
        // The int ad type is looked up as its string, so 1003 finds the key "1003".
        return platforms.get(String.valueOf(adType));
    }

    public int getDownLoadTip() {
        return downLoadTip;
    }

    public IADMobGenShowAdController getShowAdController() {
        return showAdController;
    }
}
