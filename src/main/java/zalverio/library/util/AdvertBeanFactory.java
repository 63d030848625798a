/*
 * Reads the device's ANDROID_ID through the context held by AdmAdConfig.
 * AdmAdConfig.initialization must have run first; otherwise getContext returns null and the lookup
 * throws.
 */
package zalverio.library.util;

import android.provider.Settings;

import zalverio.library.config.AdmAdConfig;

/** What the house network tells about this device. */
public final class AdvertBeanFactory {
    private AdvertBeanFactory() {
    }

    public static DeviceInfo getDeviceInfo() {
        return new DeviceInfo(Settings.Secure.getString(AdmAdConfig.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    /**
     * Holds the id as it was read, which can be null if the setting is absent.
     */
    public static class DeviceInfo {
        private final String androidId;

        DeviceInfo(String androidId) {
            this.androidId = androidId;
        }

        public String getAndroidId() {
            return androidId;
        }
    }
}
