/*
 * Each AdmAd serves one slot for one activity. load sends appId, adId and slot to the configured
 * server's /adm/ad, and deliver turns the answer into a GetHomeAd or an AdmNativeAd for the
 * listener, or a failure. Impressions and clicks go through the shared ReportClient to
 * /adm/impression and /adm/click, carrying slot, ad key and appId. Call onDestroy when the
 * activity goes away.
 */
package zalverio.library.business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ciba.network.callback.RequestCallback;
import com.ciba.network.client.SimpleHttpClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import zalverio.library.bean.AdmAdBean;
import zalverio.library.bean.AdmNativeAd;
import zalverio.library.bean.GetHomeAd;
import zalverio.library.config.AdmAdConfig;
import zalverio.library.download.DownloadTaskManager;
import zalverio.library.event.AdLoadListener;
import zalverio.library.event.SplashAdLoadListener;
import zalverio.library.report.ReportClient;
import zalverio.library.web.BaseWebActivity;

/**
 * One ad slot of the house network ("STARTUP", "BANNER"): loads the slot's ad from the house ad server
 * and records its impressions and clicks there. Loaded ads come on the main thread, and none after
 * onDestroy. A click opens the ad's landing page, where the ad's app can be downloaded.
 */
public class AdmAd {
    /**
     * Shared by all instances.
     */
    private static final SimpleHttpClient HTTP = new SimpleHttpClient();
    private static final ReportClient REPORTS = new ReportClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String slot;
    /**
     * Read only inside deliver's main-thread runnable, so an answer that arrives after onDestroy
     * reaches no listener; it is never reset.
     */
    private boolean destroyed;

    /**
     * Lets load serve both ad kinds: each public loader supplies how a JSON answer becomes its
     * bean.
     */
    private interface Answer {
        void onAd(JSONObject json);

        void onNone();
    }

    public AdmAd(Activity activity, String slot) {
        this.activity = activity;
        this.slot = slot;
    }

    public void loadSplashAd(final SplashAdLoadListener listener) {
        load(new Answer() {
            @Override
            public void onAd(JSONObject json) {
                listener.onSuccess(new GetHomeAd(json));
            }

            @Override
            public void onNone() {
                listener.onFailed();
            }
        });
    }

    public void loadBannerData(final AdLoadListener listener) {
        load(new Answer() {
            @Override
            public void onAd(JSONObject json) {
                listener.onSuccess(new AdmNativeAd(json));
            }

            @Override
            public void onNone() {
                listener.onFailed();
            }
        });
    }

    private void load(final Answer answer) {
        Map<String, String> params = new HashMap<>();
        // The ids and the server are read from AdmAdConfig on each request, so a change there
        // applies to later loads.
        params.put("appId", String.valueOf(AdmAdConfig.getInstance().getAppId()));
        params.put("adId", String.valueOf(AdmAdConfig.getInstance().getAdId()));
        params.put("slot", slot);
        HTTP.request(AdmAdConfig.getInstance().getServer() + "/adm/ad", params, new RequestCallback() {
            @Override
            public void onSuccess(String body) {
                deliver(answer, body);
            }

            @Override
            public void onFailed(int code, String message) {
                // A failed request is passed on as a null body, so the listener hears onFailed
                // just as for an empty or unreadable answer; code and message are dropped.
                deliver(answer, null);
            }
        });
    }

    private void deliver(final Answer answer, final String body) {
        // Posting moves the callback to the main thread whichever thread the HTTP client answers
        // on, and lets the destroyed check run there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                JSONObject json = null;
                try {
                    json = body == null ? null : new JSONObject(body);
                } catch (Exception e) {
                    // an unreadable answer is no ad
                }
                if (json == null) {
                    answer.onNone();
                } else {
                    answer.onAd(json);
                }
            }
        });
    }

    public void splashRecordImpression(View view, GetHomeAd ad) {
        record("impression", ad);
    }

    public void splashHandleClick(View view, GetHomeAd ad) {
        click(ad);
    }

    public void bannerRecordImpression(View view, AdmAdBean ad) {
        record("impression", ad);
    }

    public void bannerHandleClick(View view, AdmAdBean ad) {
        click(ad);
    }

    public void informationRecordImpression(View view, AdmAdBean ad) {
        record("impression", ad);
    }

    public void informationHandleClick(View view, AdmAdBean ad) {
        click(ad);
    }

    private void click(AdmAdBean ad) {
        record("click", ad);
        // Without a landing page the click is still reported, but nothing opens.
        if (TextUtils.isEmpty(ad.getLandingUrl())) {
            return;
        }
        // Only an AdmNativeAd carries the download tracking fields, so any other ad passes null
        // here.
        DownloadTaskManager.getInstance().setNativeAd(ad instanceof AdmNativeAd ? (AdmNativeAd) ad : null);
        activity.startActivity(new Intent(activity, BaseWebActivity.class).putExtra(BaseWebActivity.EXTRA_URL, ad.getLandingUrl()));
    }

    private void record(String event, AdmAdBean ad) {
        // Builds, for example, <server>/adm/click?slot=BANNER&key=<key>&appId=<id>;
        // appendQueryParameter encodes each value.
        send(Uri.parse(AdmAdConfig.getInstance().getServer() + "/adm/" + event).buildUpon()
                .appendQueryParameter("slot", slot)
                .appendQueryParameter("key", ad.getKey()));
    }

    /** Tells the house ad server that an ad was asked for at a location of the app. */
    public static void recordShow(String location) {
        // Static, so it needs no instance; it reports only the location and appId, without slot or
        // key.
        send(Uri.parse(AdmAdConfig.getInstance().getServer() + "/adm/show").buildUpon()
                .appendQueryParameter("location", location));
    }

    private static void send(Uri.Builder url) {
        url.appendQueryParameter("appId", String.valueOf(AdmAdConfig.getInstance().getAppId()));
        REPORTS.get(url.build().toString(), null, null);
    }

    public void onDestroy() {
        // Only sets the flag: a request already sent still completes, and deliver then drops its
        // answer.
        destroyed = true;
    }
}
