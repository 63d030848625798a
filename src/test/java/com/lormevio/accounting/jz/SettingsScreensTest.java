/*
 * Robolectric tests that drive the sign-in screen, the settings screen and the Mine menu against a
 * stub server, reading results from the app-wide state in JZApp, the local database and
 * Robolectric's shadows. The public helpers signIn and opened are also imported by the other test
 * classes, so any change to how they wait or what they consume affects those tests too. Every test
 * starts with the server reset and a current user already loaded. Sign-in keeps that user's id, so
 * later checks read the same user in memory and in storage.
 */
package com.lormevio.accounting.jz;

import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.MineMenuAdapter;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.jz.autoAccount.AutoAccountConfigActivity;
import com.lormevio.accounting.jz.chargeCategory.OpenParentCategoryActivity;
import com.lormevio.accounting.jz.remind.RemindListActivity;
import com.lormevio.accounting.jz.setup.SetupMoreActivity;
import com.lormevio.accounting.jz.vip.VipCenterActivity;
import com.lormevio.accounting.jz.vip.VipManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

/** Sign-in, the settings screen and the Mine menu, as a new user of the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Starts and resets the stub server before each test, then waits because the app loads its
     * current user asynchronously and the tests read JZApp.getCurrentUserId at once.
     */
    @Before
    public void start() throws Exception {
        StubServer.start();
        StubServer.reset();
        waitFor(() -> JZApp.getCurrentUser() != null);
    }

    /**
     * Signs in on the login screen, once the app's start has loaded its user (as it has before a user reaches that
     * screen: that load, ending later, would make the local user current again); the server makes an account of a
     * number it doesn't know.
     */
    public static LoginsActivity signIn(String mobile, String password) throws Exception {
        waitFor(() -> JZApp.getCurrentUser() != null);
        // Clears old toasts so that the wait below cannot end early on a toast left by an earlier
        // step, such as the failed first attempt in the sign-in test.
        ShadowToast.reset();
        LoginsActivity login = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        // A successful sign-in finishes the screen and a failed one shows a toast, so either ends
        // the wait: a wrong password leaves isFinishing false and the toast text holds the error.
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        // Clearing it also means a test's later getLatestDialog call returns the dialog that test
        // opened.
        ShadowDialog.reset(); // the login screen's progress
        return login;
    }

    /** The class of the screen the activity started last. */
    public static String opened(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start;
        // calling it again with no new start yields null and this line throws a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads the row from the database rather than the in-memory user, so the tests check what was
     * actually saved.
     */
    private static User stored(String userId) throws Exception {
        return DBHelper.getInstance(JZApp.getContext()).getUserDao().queryForId(userId);
    }

    @Test
    public void signingInRegistersTheUserOfThisDevice() throws Exception {
        // The id is taken before signing in and compared after, showing that sign-in registers the
        // existing local user instead of switching to another id.
        String userId = JZApp.getCurrentUserId();
        assertFalse(signIn("13800000000", "wrong").isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(JZApp.requireUser().isUserRegistered());

        assertTrue(signIn("13900000001", "secret").isFinishing());
        assertEquals(userId, JZApp.getCurrentUserId());
        assertTrue(JZApp.requireUser().isUserRegistered());
        assertTrue(stored(userId).isUserRegistered());
        assertEquals("13900000001", stored(userId).getMobileNo());
        assertFalse(JZApp.getUserToken().isEmpty());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        SetupMoreActivity setup = Robolectric.buildActivity(SetupMoreActivity.class).setup().get();
        // Rows and screens are paired by index, and opened consumes each started intent, so every
        // click is checked against exactly one new start.
        int[] rows = {R.id.account_remind, R.id.vip_manager, R.id.show_and_common, R.id.data_management};
        Class<?>[] screens = {RemindListActivity.class, VipManagerActivity.class, ShowAndCommonActivity.class,
                DataManagementActivity.class};
        for (int i = 0; i < rows.length; i++) {
            setup.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), opened(setup));
        }
        // A guest has no log-out row; the two rows below each show a prompt first.
        assertEquals(View.GONE, setup.findViewById(R.id.log_out).getVisibility());
        // a guest is asked to sign in before the recycle bin and the account
        for (int row : new int[]{R.id.recycle_bin, R.id.ll_user_account}) {
            setup.findViewById(row).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The login start runs only after the dialog's click is processed, so the main looper
            // is idled before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LoginsActivity.class.getName(), opened(setup));
        }
    }

    /**
     * Turning the switch on first shows it unchecked and opens a guide whose button both finishes
     * the guide and checks the switch, saving flag 1. Turning it off shows it checked until the
     * dialog is confirmed, then unchecked with flag 0.
     */
    @Test
    public void categorySwitchSavesTheUsersFlag() throws Exception {
        signIn("13900000002", "secret");
        String userId = JZApp.getCurrentUserId();
        SetupMoreActivity setup = Robolectric.buildActivity(SetupMoreActivity.class).setup().get();
        SwitchCompat category = setup.findViewById(R.id.switch_category);
        category.performClick();
        assertFalse(category.isChecked());
        OpenParentCategoryActivity guide = Robolectric.buildActivity(OpenParentCategoryActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.open_category).performClick();
        // Both conditions are awaited together because the guide's finish and the switch update
        // complete asynchronously.
        waitFor(() -> guide.isFinishing() && category.isChecked());
        assertEquals(1, stored(userId).getCategoryFlag());

        category.performClick();
        assertTrue(category.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !category.isChecked());
        // The in-memory flag is awaited before the database row is read, so the stored value is
        // checked only after the change has reached the user object.
        waitFor(() -> JZApp.requireUser().getCategoryFlag() == 0);
        assertEquals(0, stored(userId).getCategoryFlag());
    }

    @Test
    public void bindingIconsShowTheServersBindState() throws Exception {
        signIn("13900000003", "secret");
        SetupMoreActivity setup = Robolectric.buildActivity(SetupMoreActivity.class).setup().get();
        ImageView phone = setup.findViewById(R.id.b_phone);
        // After sign-in the phone icon turns on only once the server's bind state arrives, so it
        // is awaited; the WeChat and QQ icons are expected to stay off.
        waitFor(() -> shadowOf(phone.getDrawable()).getCreatedFromResId() == R.drawable.phone_on);
        assertEquals(R.drawable.weixin_off, shadowOf(((ImageView) setup.findViewById(R.id.b_weixin)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.qq_off, shadowOf(((ImageView) setup.findViewById(R.id.b_qq)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        signIn("13900000004", "secret");
        String userId = JZApp.getCurrentUserId();
        SetupMoreActivity setup = Robolectric.buildActivity(SetupMoreActivity.class).setup().get();
        setup.findViewById(R.id.log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm, the screen finishes asynchronously. The token is emptied and a
        // different current user, which is not registered, takes the place of the signed-in one.
        waitFor(setup::isFinishing);
        assertEquals("", JZApp.getUserToken());
        assertNotEquals(userId, JZApp.getCurrentUserId());
        assertFalse(JZApp.requireUser().isUserRegistered());
    }

    @Test
    public void eightQuickTapsShowTheBuildInfoWithTheDebugSwitches() throws Exception {
        SetupMoreActivity setup = Robolectric.buildActivity(SetupMoreActivity.class).setup().get();
        for (int i = 0; i < 8; i++) {
            setup.findViewById(R.id.debug_msg).performClick();
        }
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // Only the text from the BuildInfo marker onward is checked. If the marker were missing,
        // indexOf would return -1 and substring would throw, failing the test. Passing info as the
        // message prints the whole dialog text when the check fails.
        String second = info.substring(info.indexOf("--------BuildInfo--------"));
        assertTrue(info, second.contains("\nDEBUG：false\n") && second.contains("\nskipLoginCheck：false\n"));
    }

    /**
     * Looks up the item by title and builds a fresh view for it each time, so a click runs against
     * the adapter's current data. An unknown title fails with that title as the message.
     */
    private static View row(MineMenuAdapter menu, String title) {
        FrameLayout parent = new FrameLayout(menu.getContext());
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(menu.getItem(i).getTitle())) {
                return menu.getView(i, null, parent);
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void mineMenuRowsOpenTheirScreensAndTheWalletRowFollowsTheServer() throws Exception {
        // A bare Activity hosts the adapter, so every start the menu makes is recorded on that
        // activity's shadow.
        Activity activity = Robolectric.setupActivity(Activity.class);
        MineMenuAdapter menu = new MineMenuAdapter(activity, false);
        String[] titles = {MineMenuAdapter.VIP_CENTER_TITLE, MineMenuAdapter.FISH_CHOICE_TITLE, MineMenuAdapter.THEME_SKIN_TITLE,
                MineMenuAdapter.PERIOD_ACCOUNT_TITLE, MineMenuAdapter.HELP_FEEDBACK_TITLE};
        Class<?>[] screens = {VipCenterActivity.class, FishChoiceActivity.class, com.lormevio.accounting.jz.skin.SkinListActivity.class,
                AutoAccountConfigActivity.class, HelpAndFeedbackActivity.class};
        for (int i = 0; i < titles.length; i++) {
            row(menu, titles[i]).performClick();
            assertEquals(screens[i].getName(), opened(activity));
        }
        assertEquals(View.GONE, row(menu, MineMenuAdapter.FISH_CHOICE_TITLE).findViewById(R.id.new_message_dot).getVisibility());

        // a guest taps the wallet: asked to sign in, then the login screen
        row(menu, MineMenuAdapter.WALLET_TITLE).performClick();
        // A guest tapping the wallet gets a toast, and the login screen starts only later.
        // Advancing the looper by 1000 ms runs that delayed start before it is read.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LoginsActivity.class.getName(), opened(activity));

        signIn("13900000005", "secret");
        // Fetches the wallet page from the stub server, blocking until it arrives, and hands it to
        // the adapter. The row is rebuilt afterwards to pick up the returned sub-title "12.50".
        menu.updateWalletItem(JZApp.getApiService().queryWalletMainPage().blockingGet());
        View wallet = row(menu, MineMenuAdapter.WALLET_TITLE);
        assertEquals("12.50", ((TextView) wallet.findViewById(R.id.mine_menu_sub_title)).getText().toString());
        assertEquals("暂未开通", ((TextView) row(menu, MineMenuAdapter.VIP_CENTER_TITLE).findViewById(R.id.tv_param)).getText().toString());
        wallet.performClick();
        assertEquals(WalletActivity.class.getName(), opened(activity));

        // With no wallet data, a tap only toasts the maintenance message, and the null check shows
        // that no activity was started.
        menu.updateWalletItem(null);
        row(menu, MineMenuAdapter.WALLET_TITLE).performClick();
        assertEquals("系统维护中...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
