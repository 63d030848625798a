package com.belnorex.yyad.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdTestBase;
import com.belnorex.yyad.AdView;
import com.belnorex.yyad.R;
import com.belnorex.yyad.widget.ShadowGifMovie;
import com.lormevio.accounting.jz.ad.JZAdModuleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share-money row as the discover position shows it; the user is registered unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifMovie.class)
public class ShareMoneyViewTest extends AdTestBase {
    private boolean registered = true;
    private final List<String> opened = new ArrayList<>();

    @Before
    public void installAdapter() {
        AdManager.init(context, new JZAdModuleAdapter() {
            @Override
            public boolean isCurrentUserRegistered(Context context) {
                return registered;
            }

            @Override
            public void gotoLogin(Context context) {
                opened.add("login");
            }

            @Override
            public void gotoBindPhone(Context context, boolean bindIdentityToo) {
                opened.add("bind phone, identity " + bindIdentityToo);
            }
        }, false);
    }

    private ShareMoneyView shareMoneyView() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final AdView adView = new AdView(activity);
        adView.setAdPos("jz_discover", false);
        activity.setContentView(adView);
        waitFor(() -> adView.mContentView.getChildCount() == 39);
        return (ShareMoneyView) adView.mContentView.getChildAt(34);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lottery() {
        return (Map<String, Object>) server.state.get("yyad.lottery");
    }

    @Test
    public void participateThenCollectFollowTheLottery() throws Exception {
        ShareMoneyView row = shareMoneyView();
        final TextView button = row.findViewById(R.id.tv_share_money);
        waitFor(() -> "参与分钱".equals(button.getText().toString()) && button.isShown());
        assertEquals("今日奖池 1000 元", ((TextView) row.findViewById(R.id.tv_money_number)).getText().toString());

        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(3000, lottery().get("status"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn).isShown());

        row.onWindowFocusChanged(true);
        waitFor(() -> "领取".equals(button.getText().toString()));
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gif_view) != null);
        assertEquals("17.50", lottery().get("balance"));
        assertEquals(5000, lottery().get("status"));
    }

    @Test
    public void guestsAreSentToLoginAndUnboundPhonesToBinding() throws Exception {
        ShareMoneyView row = shareMoneyView();
        final TextView button = row.findViewById(R.id.tv_share_money);
        waitFor(() -> button.isShown());
        registered = false;
        button.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("login"), opened);

        registered = true;
        lottery().put("phoneBound", false);
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("为保证您的中奖权益，请绑定手机号再参与哦", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(Arrays.asList("login", "bind phone, identity false"), opened);
        assertEquals(1000, lottery().get("status"));
    }
}
