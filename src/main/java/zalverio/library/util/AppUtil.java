package zalverio.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import zalverio.library.config.AdmAdConfig;

/** Installs a downloaded apk and opens an installed app. */
public final class AppUtil {
    private AppUtil() {
    }

    /** Asks the system to install the apk; when it is gone, says so if showError. */
    public static void installApk(File dir, String fileName, boolean showError) {
        File apk = new File(dir, fileName);
        if (!apk.exists()) {
            if (showError) {
                ToastUtil.showToast("安装包不存在");
            }
            return;
        }
        Context context = AdmAdConfig.getInstance().getContext();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".admob.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** True when the app is installed and its start screen was opened. */
    public static boolean openApp(String packageName) {
        Context context = AdmAdConfig.getInstance().getContext();
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
