/*
 * Receives one splash load's outcome: a GetHomeAd, or failure.
 */
package zalverio.library.event;

import zalverio.library.bean.GetHomeAd;

public interface SplashAdLoadListener {
    void onSuccess(GetHomeAd ad);

    void onFailed();
}
