package com.lormevio.accounting.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Toast;

import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.ToastUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Checks that the app is the one its maker signed: {@link #start} reads the SHA-1 of the installed package's signing
 * certificate, {@link #checkSignature} compares it with the release certificate's and tells the user of a copy that
 * doesn't match (signed with another key, or not at all) to install the official app.
 */
public class SignatureService {

    /** SHA-1 of the release certificate; the release key is no part of this project, so builds here don't match. */
    private static final String RELEASE_CERT_SHA1 = "RELEASE_CERT_SHA1_PLACEHOLDER";
    private static final Logger LOGGER = new Logger("SignatureService");
    private static Context appContext;
    private static volatile String certSha1;

    public static void start(Context context) {
        appContext = context.getApplicationContext();
        certSha1 = "";
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                certSha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())));
            }
        } catch (Exception e) {
            LOGGER.error("reading the signature failed", e);
        }
    }

    /** May be called on any thread. */
    public static void checkSignature() {
        if (certSha1 == null) {
            start(JZApp.getContext());
        }
        if (RELEASE_CERT_SHA1.equalsIgnoreCase(certSha1)) {
            return;
        }
        LOGGER.error("signature mismatch: " + certSha1);
        JZApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeText(appContext, "当前应用不是官方版本，请到应用市场下载安装正版", Toast.LENGTH_LONG).show();
            }
        });
    }
}
