package zalverio.library.config;

import android.content.Context;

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

    public static AdmAdConfig getInstance() {
        return INSTANCE;
    }

    public void initialization(Context context, String appId, String adId, String bgColor, String textColor,
                               int downLoadTipLayoutRes, int downLoadTip, int turn) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.adId = adId;
        this.downLoadTipLayoutRes = downLoadTipLayoutRes;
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

    public String getServer() {
        return System.getProperty(SERVER_PROPERTY, "https://adm.example");
    }
}
