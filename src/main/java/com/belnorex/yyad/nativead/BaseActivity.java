/*
 * Base activity for the ad screens. onCreate applies a translucent status bar through
 * StatusBarCompat, and setSupportActionBar styles the toolbar and links its back arrow to
 * onBackPressed through onOptionsItemSelected. Helper methods show throttled toasts through
 * ToastCompat and a single reusable progress dialog. Toast throttling keeps per-instance state for
 * resource ids and static state for string messages.
 */
package com.belnorex.yyad.nativead;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.belnorex.yyad.R;
import com.belnorex.yyad.utils.StatusBarCompat;
import com.belnorex.yyad.utils.ToastCompat;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first showProgressDialog call and reused after that; null until then.
     */
    private Dialog progressDialog;

    public void updateStatusBar() {
        // Translucent status flags exist only from KITKAT, so older releases leave the window
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (shouldUseTranslucentStatus()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Asks for dark status bar icons, because the bar becomes see-through over the
                // content.
                StatusBarCompat.setLightStatusBar(getWindow(), true);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Static, so every activity extending this class shares one string-toast throttle.
     */
    private static String lastToastMessage;
    private static long lastToastTime;
    private
    @StringRes
    int lastToastResId;
    private long lastToastResTime;

    /**
     * A toast for the same resource id within 2000 ms of the previous call is skipped. The time is
     * stamped on every call, shown or not, so calls every 1500 ms with one id show only the first
     * toast.
     */
    public void showToastById(final @StringRes int messageResId) {
        if (lastToastResId != messageResId || System.currentTimeMillis() - lastToastResTime > 2000) {
            ToastCompat.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
        }
        lastToastResTime = System.currentTimeMillis();
        lastToastResId = messageResId;
    }

    public void showToast(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Null or empty messages are ignored. Unlike showToastById, the time is stamped only when
        // a toast is shown, so repeating one message every 1500 ms shows it at 0, 3000 and 6000
        // ms.
        if (!TextUtils.equals(message, lastToastMessage) || System.currentTimeMillis() - lastToastTime > 2000) {
            ToastCompat.makeText(this, message, Toast.LENGTH_SHORT).show();
            lastToastTime = System.currentTimeMillis();
        }
        lastToastMessage = message;
    }

    public boolean shouldUseTranslucentStatus() {
        // The second operand makes this true on every release from KITKAT, whatever the vendor
        // check reports.
        return StatusBarCompat.isDarkStatusBarSupported(this)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public void showProgressDialog() {
        // Posted to the UI thread so worker threads can call it. The dialog is cancelable, so the
        // back key can close it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new Dialog(BaseActivity.this, R.style.progressDialog);
                    progressDialog.setCancelable(true);
                    progressDialog.setContentView(R.layout.ad_progress_dialog_content);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        updateStatusBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's home/up button act like the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);

        // A zero inset keeps the title right next to the navigation icon instead of leaving the
        // default gap.
        toolbar.setContentInsetStartWithNavigation(0);

        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);

        ActionBar actionBar = getSupportActionBar();
        // With no action bar, the up arrow and back icon are not set.
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_back_arrow));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the support action bar gets the title; super.setTitle is not called, so with no
        // action bar the title is dropped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * TextWatcher that does nothing, so subclasses can override only the callbacks they need.
     */
    public static class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
