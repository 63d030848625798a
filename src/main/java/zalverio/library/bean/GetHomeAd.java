package zalverio.library.bean;

import org.json.JSONObject;

/** The house network's start-up (splash) ad. */
public class GetHomeAd extends AdmAdBean {
    public GetHomeAd(JSONObject json) {
        super(json);
    }
}
