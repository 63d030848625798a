/*
 * Sends the entered phone number and password to the login API, passes the returned login data to
 * the user service for a local sign-in, and then makes the resulting user current. The two async
 * steps are chained, each run on a worker and observed on main. The progress shown before the
 * first call is hidden on a server refusal, on a failure in either step (the shared failed
 * consumer), or in onSignedIn. Intent extras then decide whether a URI is kept for later and
 * whether the main screen reopens.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.LoginData;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.sync.SyncService;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;

/**
 * Sign-in with a phone number and password. A number the server doesn't know yet becomes an account of the user
 * on this device. Afterwards the user is registered and current (a {@link VipStateEvent} with loggedIn is posted)
 * and its data syncs.
 */
public class LoginsActivity extends BaseActivity implements View.OnClickListener {

    private static final String PARAM_TYPE = "PARAM_TYPE";
    private static final String PARAM_TO_MAIN = "PARAM_TO_MAIN";
    private static final String PARAM_URI = "PARAM_URI";

    /** type: where the sign-in is asked from. */
    public static Intent createIntent(Context context, int type) {
        return createIntent(context, type, false);
    }

    /** toMain: the main screen opens afterwards, told (extra named after this class) that a sign-in happened. */
    public static Intent createIntent(Context context, int type, boolean toMain) {
        // The URI variant below never sets PARAM_TO_MAIN, so for it the boolean reads false and
        // only the URI is handled.
        return new Intent(context, LoginsActivity.class).putExtra(PARAM_TYPE, type).putExtra(PARAM_TO_MAIN, toMain);
    }

    /** The app URI opens once the user signed in. */
    public static Intent createIntent(Context context, Uri uri) {
        return new Intent(context, LoginsActivity.class).putExtra(PARAM_URI, uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("登录");
        setClickListeners(new int[]{R.id.login_submit});
    }

    @Override
    public void onClick(View v) {
        // The number is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String mobile = ((TextView) findViewById(R.id.login_mobile)).getText().toString().trim();
        String password = ((TextView) findViewById(R.id.login_password)).getText().toString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            showToast("请输入手机号和密码");
            return;
        }
        // The field names must be the ones the login API expects. The current local user id is
        // sent along with the credentials.
        Map<String, String> form = new HashMap<>();
        form.put("cmobileNo", mobile);
        form.put("cpwd", password);
        form.put("cuserId", JZApp.getCurrentUserId());
        showProgress();
        addDisposable(JZApp.getApiService().login(form).compose(JZApp.<ApiResponse<LoginData>>workerToMain())
                .subscribe(new Consumer<ApiResponse<LoginData>>() {
                    @Override
                    public void accept(ApiResponse<LoginData> response) {
                        // On a refusal, the server's description is shown and nothing is stored,
                        // not even the token.
                        if (!response.isSuccess()) {
                            hideProgress();
                            showToast(response.getDesc());
                            return;
                        }
                        // The token is stored before the local sign-in step, so it stays stored
                        // even if that step then fails.
                        JZApp.setUserToken(response.getResult().getToken());
                        addDisposable(DataManager.getInstance().getUserService().signIn(getContext(), response.getResult())
                                .compose(JZApp.<User>workerToMain()).subscribe(new Consumer<User>() {
                                    @Override
                                    public void accept(User user) {
                                        onSignedIn(user);
                                    }
                                }, failed));
                    }
                }, failed));
    }

    /**
     * Shared by both steps: a network error or a failing local sign-in both end here with the same
     * generic toast.
     */
    private final Consumer<Throwable> failed = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            hideProgress();
            logger.d("sign-in failed", throwable);
            showToast("登录失败，请检查网络");
        }
    };

    private void onSignedIn(User user) {
        hideProgress();
        VipStateEvent event = new VipStateEvent(user);
        event.loggedIn = true;
        // Must be computed before setCurrentUser; afterwards the current id would be the new one
        // and this would always be false. Example: the device user is "a" and the server returns
        // "b", so it is true.
        event.userChanged = !user.getUserId().equals(JZApp.getCurrentUserId());
        JZApp.setCurrentUser(user);
        JZApp.getAppStatus().post(event);
        // Syncs the data of the user that was just signed in, by id.
        SyncService.startSync(this, true, user.getUserId());
        Uri uri = getIntent().getParcelableExtra(PARAM_URI);
        if (uri != null) {
            // The URI is only stored for later; this screen doesn't open it.
            JZApp.setPendingUri(uri);
        }
        if (getIntent().getBooleanExtra(PARAM_TO_MAIN, false)) {
            // CLEAR_TOP brings an existing MainActivity to the top and closes the activities above
            // it. The extras choose the account fragment and flag that a sign-in happened.
            startActivity(new Intent(this, MainActivity.class).putExtra("fragment", AccountFragment.class.getName())
                    .putExtra(LoginsActivity.class.getName(), true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Reached in both cases, so the sign-in screen never stays in the back stack.
        finish();
    }
}
