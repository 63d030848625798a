/*
 * Receives one ad load's outcome: the loaded AdmAdBean, or failure.
 */
package zalverio.library.event;

import zalverio.library.bean.AdmAdBean;

public interface AdLoadListener {
    void onSuccess(AdmAdBean ad);

    void onFailed();
}
