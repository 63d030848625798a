package com.lormevio.accounting.jz.skin;

import com.jsoniter.output.JsonStream;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.RemindData;
import com.lormevio.accounting.utils.PreferenceUtils;

import io.reactivex.functions.Consumer;

/**
 * Asks the server for the newest skin version and keeps the answer where the Mine tab reads it
 * (CHECK_REMIND_STATUS_STR): its skin row shows a dot while that version is above the user's.
 */
public final class SkinUpdater {

    private SkinUpdater() {
    }

    public static void checkUpdate() {
        if (JZApp.getCurrentUser() == null) {
            return;
        }
        JZApp.getApiService().checkRemind("4.3.7", JZApp.getCurrentUserId())
                .compose(JZApp.<ApiResponse<RemindData>>workerToMain())
                .subscribe(new Consumer<ApiResponse<RemindData>>() {
                    @Override
                    public void accept(ApiResponse<RemindData> response) {
                        if (response.isSuccess()) {
                            PreferenceUtils.putString(JZApp.getContext(), "CHECK_REMIND_STATUS_STR", JsonStream.serialize(response));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // checked again at the next start
                    }
                });
    }
}
