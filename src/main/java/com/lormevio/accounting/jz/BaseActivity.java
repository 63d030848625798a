package com.lormevio.accounting.jz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lormevio.accounting.utils.Logger;

import java.lang.ref.WeakReference;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens: window style hooks, subscriptions that end with the screen,
 * toasts, a progress dialog and click binding.
 */
public class BaseActivity extends AppCompatActivity {

    private static WeakReference<Activity> current = new WeakReference<>(null);

    protected Context context;
    protected Activity activity;
    protected final Logger logger = new Logger(getClass().getSimpleName());

    private final CompositeDisposable disposables = new CompositeDisposable();
    private ProgressDialog progressDialog;

    /** The screen in front, or the last one that was. */
    public static Activity getInstance() {
        return current.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        activity = this;
        super.onCreate(savedInstanceState);
        if (isTitleHidden()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isFullscreenAllowed()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (isTranslucentStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !isTitleBarVisible()) {
            actionBar.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = new WeakReference<Activity>(this);
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isBackAllowed()) {
            super.onBackPressed();
        }
    }

    /** Ends with this screen. */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public Context getContext() {
        return this;
    }

    /** A name for this screen in statistics. */
    public String getPageTag() {
        return getClass().getSimpleName();
    }

    /** False once this screen is finishing or gone. */
    public boolean isSessionValid() {
        return !isFinishing() && !isDestroyed();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(@StringRes int message) {
        showToast(getString(message));
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Makes this screen the click listener of the views with the given ids. */
    public void setClickListeners(int[] ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener((View.OnClickListener) this);
            }
        }
    }

    /** The app skin changed; {@code sameSkin} when it was set again. */
    public void onSkinChanged(boolean sameSkin) {
    }

    /** Content runs under a see-through status bar (screens pad their top for it). */
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    protected boolean isFullscreenAllowed() {
        return false;
    }

    /** Whether the window has no title feature. */
    protected boolean isTitleHidden() {
        return true;
    }

    /** Whether a theme's action bar shows. */
    protected boolean isTitleBarVisible() {
        return false;
    }

    /** Back leaves the screen. */
    protected boolean isBackAllowed() {
        return true;
    }

    /** Whether the status bar takes the screen's colour. */
    protected boolean isStatusBarTinted() {
        return true;
    }

    /** Whether the skin's window background is drawn behind the screen. */
    protected boolean isWindowBackgroundApplied() {
        return true;
    }

    /** Whether the screen can be closed by swiping it away. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /** Whether this screen may show ads. */
    protected boolean shouldShowAd() {
        return false;
    }

    protected void onAdShown() {
    }

    protected void onAdHidden() {
    }
}
