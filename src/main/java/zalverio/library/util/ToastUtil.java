/*
 * Shows a short toast through AdmAdConfig's application context, so the config must be initialised
 * first.
 */
package zalverio.library.util;

import android.widget.Toast;

import zalverio.library.config.AdmAdConfig;

public final class ToastUtil {
    private ToastUtil() {
    }

    public static void showToast(String message) {
        Toast.makeText(AdmAdConfig.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
