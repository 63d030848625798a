/*
 * Builds the discover position in a fresh activity, picks its share-money row, and plays the
 * lottery against the server's lottery map, which tests read and change through lottery(). A
 * signed-in user moves from joining to collecting. A guest is sent to login, and a user without a
 * bound phone to binding, with the status left unchanged. ShadowGifMovie is installed so the
 * reward dialog's GIF view can decode its movie.
 */
package com.belnorex.yyad.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.belnorex.yyad.AdTestBase;
import com.belnorex.yyad.AdView;
import com.belnorex.yyad.R;
import com.belnorex.yyad.widget.ShadowGifMovie;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.LoginsActivity;
import com.lormevio.accounting.jz.SettingsScreensTest;
import com.lormevio.accounting.jz.setup.BindInputPhoneActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share-money row as the discover position shows it, through the app's ad adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifMovie.class)
public class ShareMoneyViewTest extends AdTestBase {
    private Activity activity;

    /**
     * Child 34 is the ShareMoneyView, 18th of the 20 views the position builds. Also sets
     * activity, which later checks use to ask which screen was opened.
     */
    private ShareMoneyView shareMoneyView() throws InterruptedException {
        activity = Robolectric.setupActivity(Activity.class);
        final AdView adView = new AdView(activity);
        adView.setAdPos("jz_discover", false);
        activity.setContentView(adView);
        waitFor(() -> adView.mContentView.getChildCount() == 39);
        return (ShareMoneyView) adView.mContentView.getChildAt(34);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lottery() {
        // The server keeps the lottery as a mutable map, so tests see the status and balance it
        // changes and can set flags such as phoneBound before a click.
        return (Map<String, Object>) server.state.get("yyad.lottery");
    }

    @Test
    public void participateThenCollectFollowTheLottery() throws Exception {
        // Waits for app start-up to produce a current user before signing in over it.
        waitFor(() -> JZApp.getCurrentUser() != null);
        SettingsScreensTest.signIn("13900000031", "secret");
        ShareMoneyView row = shareMoneyView();
        final TextView button = row.findViewById(R.id.tv_share_money);
        waitFor(() -> "参与分钱".equals(button.getText().toString()) && button.isShown());
        assertEquals("今日奖池 1000 元", ((TextView) row.findViewById(R.id.tv_money_number)).getText().toString());

        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Joining moves the server status to 3000, and the dialog shows its warning line.
        assertEquals(3000, lottery().get("status"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn).isShown());

        // Regaining window focus makes the row refresh, which turns the button into the collect
        // action.
        row.onWindowFocusChanged(true);
        waitFor(() -> "领取".equals(button.getText().toString()));
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gif_view) != null);
        // Collecting credits 17.50 and moves the status to 5000.
        assertEquals("17.50", lottery().get("balance"));
        assertEquals(5000, lottery().get("status"));
    }

    @Test
    public void guestsAreSentToLoginAndUnboundPhonesToBinding() throws Exception {
        ShareMoneyView row = shareMoneyView();
        final TextView button = row.findViewById(R.id.tv_share_money);
        waitFor(() -> button.isShown());
        button.performClick();
        // The guest click is handled at once, with no waitFor: a toast and the login screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginsActivity.class.getName(), SettingsScreensTest.opened(activity));

        SettingsScreensTest.signIn("13900000032", "secret");
        lottery().put("phoneBound", false);
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("为保证您的中奖权益，请绑定手机号再参与哦", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(BindInputPhoneActivity.class.getName(), SettingsScreensTest.opened(activity));
        // Choosing to bind leaves the server status at 1000, so the user has not joined.
        assertEquals(1000, lottery().get("status"));
    }
}
