package zalverio.library.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The house network's settings, given once by the aggregation SDK; the house ad server's base URL is
 * the setting zalverio.server.
 */
public class AdmAdConfig {
    public static final String SERVER_PROPERTY = "zalverio.server";

    private static final AdmAdConfig INSTANCE = new AdmAdConfig();
    private Context context;
    private String appId;
    private String adId;
    private int downLoadTipLayoutRes;
    private int downLoadTip;

    public static AdmAdConfig getInstance() {
        return INSTANCE;
    }

    public void initialization(Context context, String appId, String adId, String bgColor, String textColor,
                               int downLoadTipLayoutRes, int downLoadTip, int turn) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.adId = adId;
        this.downLoadTipLayoutRes = downLoadTipLayoutRes;
        this.downLoadTip = downLoadTip;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdId() {
        return adId;
    }

    /** 0: the default download tip. */
    public int getDownLoadTipLayoutRes() {
        return downLoadTipLayoutRes;
    }

    /** Whether a download asks first: download tip 1 always does, 2 unless on Wi-Fi, 0 never. */
    public boolean needShowTipDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return downLoadTip == 1 || downLoadTip == 2 && (network == null || network.getType() != ConnectivityManager.TYPE_WIFI);
    }

    /** Not a Google Play build: a landing page's certificate errors are not offered to go on. */
    public boolean isGoogle() {
        return false;
    }

    public String getServer() {
        return System.getProperty(SERVER_PROPERTY, "https://adm.example");
    }
}
