/*
 * Robolectric tests of the VIP centre, benefits, VIP switches and data recovery, run against a
 * stub server with ShadowGifMovie installed. signInAs sets the current local user's VIP state on
 * the server before signing in, then waits for the first sync, so the screens the tests open next
 * read settled state. Results are checked on screen, in the local database through config and the
 * DAOs, and in the server's request log. The helpers press and pickableDay supply the user tap and
 * the calendar cell that the switch and recovery tests need.
 */
package com.lormevio.accounting.jz.vip;

import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static com.lormevio.accounting.jz.SettingsScreensTest.opened;
import static com.lormevio.accounting.jz.SettingsScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnorex.yyad.widget.ShadowGifMovie;
import com.jsoniter.JsonIterator;
import com.lormevio.accounting.R;
import com.lormevio.accounting.d.BookModeEvent;
import com.lormevio.accounting.data.VipBenefitData;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.PrivilegeConfig;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.LoginsActivity;
import com.lormevio.accounting.jz.WebActivity;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.sync.SyncService;
import com.lormevio.accounting.ui.recyclerview.BaseRecyclerAdapter;
import com.lormevio.accounting.ui.VipRecoverDatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.functions.Consumer;
import server.AppApiRoutes;
import server.StubServer;

/** The VIP centre, benefits, switches and data recovery; a user is VIP only where a test makes it one on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifMovie.class)
public class VipScreensTest {

    /**
     * Kept so that tests can count the requests the app sent.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        StubServer.reset();
        waitFor(() -> JZApp.getCurrentUser() != null);
    }

    /** Signs in with a new number as a VIP member (the server says so) or not. */
    private void signInAs(boolean vip, String mobile) throws Exception {
        // VIP state is keyed by the current user id before sign-in, which works because sign-in
        // keeps that id. The wait needs both conditions: no sync still running and at least one
        // sync request seen, so a sync that has not started yet is not mistaken for one that has
        // finished.
        AppApiRoutes.setVip(JZApp.getCurrentUserId(), vip);
        signIn(mobile, "secret");
        waitFor(() -> SyncService.getSyncingUserId() == null && server.requests.contains("POST /sync/syncdata.go"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void vipCentreShowsTheMemberState() throws Exception {
        // The join button sends a guest to the login screen.
        VipCenterActivity guest = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        guest.findViewById(R.id.tv_part_in).performClick();
        assertEquals(LoginsActivity.class.getName(), opened(guest));

        signInAs(false, "13900000011");
        VipCenterActivity centre = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        // The centre fills in asynchronously, so the first label is awaited before the others are
        // read; a non-VIP user sees two authority items.
        waitFor(() -> text(centre, R.id.tv_vip_name).equals("记账会员"));
        assertEquals("暂未开通", text(centre, R.id.tv_vip_state));
        assertEquals("立即加入", text(centre, R.id.tv_part_in));
        assertEquals(2, ((RecyclerView) centre.findViewById(R.id.rv_authority)).getAdapter().getItemCount());
        centre.findViewById(R.id.tv_part_in).performClick();
        assertEquals(VipRechargeActivity.class.getName(), opened(centre));

        // the user became VIP on the server: the centre reloads when the user's state is posted
        AppApiRoutes.setVip(JZApp.getCurrentUserId(), true);
        // Posting the user's state event makes the centre reload, and the new server state then
        // shows an expiry date and a renew button.
        JZApp.getAppStatus().post(new VipStateEvent(JZApp.requireUser()));
        waitFor(() -> text(centre, R.id.tv_vip_state).equals("2099.12.31到期"));
        assertEquals("立即续费", text(centre, R.id.tv_part_in));
        centre.findViewById(R.id.tv_more_authority).performClick();
        assertEquals("/app/vip/privilege.html", shadowOf(centre).getNextStartedActivity().getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void benefitsLoadAClaimIsReceivedAndACodeIsShown() throws Exception {
        signInAs(true, "13900000012");
        VipManagerActivity manager = Robolectric.buildActivity(VipManagerActivity.class).setup().get();
        manager.findViewById(R.id.rl_vip_welfare).performClick();
        // The intent the manager started is used to build the benefits screen, as the system
        // would.
        VipBenefitActivity benefits = Robolectric.buildActivity(VipBenefitActivity.class, shadowOf(manager).getNextStartedActivity())
                .setup().get();
        RecyclerView list = benefits.findViewById(R.id.rv_benefit);
        waitFor(() -> list.getChildCount() == 2);
        TextView claim = list.getChildAt(0).findViewById(R.id.tv_getBenefit);
        assertEquals("领取福利", claim.getText().toString());
        claim.performClick();
        waitFor(() -> shadowOf(benefits).peekNextStartedActivity() != null);
        Intent page = shadowOf(benefits).getNextStartedActivity();
        assertEquals("视频会员月卡", page.getStringExtra(WebActivity.WEBPAGE_TITLE));
        // This returns RESULT_OK to the benefits screen as though the web page had closed, and
        // that result turns the first row into the received state.
        shadowOf(benefits).receiveResult(page, Activity.RESULT_OK, null);
        waitFor(() -> "已领取".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_getBenefit)).getText().toString()));

        // The second row shows a code dialog instead of a page; copying puts the code "b2" on the
        // clipboard, and the dialog's other button opens that benefit's page.
        list.getChildAt(1).findViewById(R.id.tv_getBenefit).performClick();
        android.app.Dialog code = ShadowDialog.getLatestDialog();
        assertEquals("b2", ((TextView) code.findViewById(R.id.tv_bid)).getText().toString());
        code.findViewById(R.id.tv_copy_bid).performClick();
        ClipboardManager clipboard = (ClipboardManager) benefits.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("b2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        code.findViewById(R.id.tv_get_benefit).performClick();
        assertEquals("/app/vip/b2.html", shadowOf(benefits).getNextStartedActivity().getStringExtra(WebActivity.WEBPAGE_URL));

        // the row that showed an expired benefit shows a valid one as valid again
        @SuppressWarnings("unchecked")
        BaseRecyclerAdapter<VipBenefitData.BenefitItem> adapter = (BaseRecyclerAdapter<VipBenefitData.BenefitItem>) list.getAdapter();
        // The valid item is kept so that it can be put back after the expired one replaces it.
        VipBenefitData.BenefitItem valid = adapter.getItem(1);
        // With invalidState "1" the single row reads "已失效". Putting the valid item back into that
        // row then checks that binding resets the label and both text colours, not only the text.
        adapter.setData(Arrays.asList(JsonIterator.deserialize(JZApp.getJsoniterConfig(), "{\"benefitId\": \"b9\", \"prizeName\": \"旧券\","
                + " \"prizeType\": \"兑换码\", \"receiveState\": \"0\", \"invalidState\": \"1\", \"receiveType\": \"1\"}", VipBenefitData.BenefitItem.class)));
        waitFor(() -> list.getChildCount() == 1 && "已失效".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_getBenefit)).getText().toString()));
        adapter.setData(Arrays.asList(valid));
        waitFor(() -> "领取福利".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_getBenefit)).getText().toString()));
        assertEquals(ContextCompat.getColor(benefits, R.color.white), ((TextView) list.getChildAt(0).findViewById(R.id.tv_getBenefit)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(benefits, R.color.text_primary), ((TextView) list.getChildAt(0).findViewById(R.id.tv_prizeName)).getCurrentTextColor());
    }

    /**
     * Returns the current user's privilege row, or null if none was saved. The checked
     * SQLException becomes an AssertionError so that waitFor lambdas can call this directly.
     */
    private static PrivilegeConfig config() {
        try {
            return DBHelper.getInstance(JZApp.getContext()).getPrivilegeConfigDao().queryForId(JZApp.getCurrentUserId());
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap by the user, who presses the switch (code that sets it doesn't). */
    private static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    @Test
    public void vipManagerRefusesANonVipUserAndSavesTheSwitchesOfAVipOne() throws Exception {
        signInAs(false, "13900000013");
        VipManagerActivity refused = Robolectric.buildActivity(VipManagerActivity.class).setup().get();
        SwitchCompat find = refused.findViewById(R.id.switch_find);
        // The switch starts checked. For a non-VIP user, pressing it shows a toast and leaves it
        // checked, the recover row starts nothing, and no privilege row is written.
        waitFor(find::isChecked);
        press(find);
        assertEquals("需要开启会员", ShadowToast.getTextOfLatestToast());
        assertEquals(true, find.isChecked());
        refused.findViewById(R.id.rl_data_recover).performClick();
        assertNull(shadowOf(refused).getNextStartedActivity());
        // The looper is idled before the null check so that any save already posted would have
        // run, making the null result meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(config());

        signInAs(true, "13900000014");
        List<Object> modes = new CopyOnWriteArrayList<>();
        JZApp.getAppStatus().toObservable(BookModeEvent.class).subscribe(new Consumer<BookModeEvent>() {
            @Override
            public void accept(BookModeEvent event) {
                modes.add(event.type);
            }
        });
        VipManagerActivity manager = Robolectric.buildActivity(VipManagerActivity.class).setup().get();
        SwitchCompat vipFind = manager.findViewById(R.id.switch_find);
        waitFor(vipFind::isChecked);
        press(vipFind);
        // For a VIP user, the same press saves hideAdvertising as 1 and posts a BookModeEvent of
        // type 1, both awaited because they arrive asynchronously; the topic switch then saves
        // topicStick as 1.
        waitFor(() -> config() != null && config().getHideAdvertising() == 1);
        waitFor(() -> modes.contains(1));
        press(manager.findViewById(R.id.switch_topic));
        waitFor(() -> config().getTopicStick() == 1);
    }

    /**
     * Searches depth-first for the first view that is not a group and has a click listener,
     * returning null if none exists yet; callers poll it because the picker fills its days
     * asynchronously.
     */
    private static View pickableDay(ViewGroup picker) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof ViewGroup) {
                View day = pickableDay((ViewGroup) child);
                if (day != null) {
                    return day;
                }
            } else if (child.hasOnClickListeners()) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void dataRecoveryPicksABackupDateAndRestoresIt() throws Exception {
        signInAs(true, "13900000015");
        String userId = JZApp.getCurrentUserId();
        DBHelper helper = DBHelper.getInstance(JZApp.getContext());
        // The charge is inserted straight into the table and then synced, blocking until the sync
        // completes. Together with the sign-in sync, that gives two backups for the day.
        helper.getUserChargeDao().executeRaw("insert into bk_user_charge (ichargeid, imoney, ibillid, cbooksid, cbilldate, cuserid,"
                + " operatortype, iversion, cwritedate) values ('c1', '9.5', '1001', ?, '2024-05-03', ?, 0, 99, '2024-05-03 10:00:00.000')",
                userId, userId);
        DataManager.getInstance().getSyncService().syncBooks(JZApp.getContext(), userId).blockingGet();

        VipManagerActivity manager = Robolectric.buildActivity(VipManagerActivity.class).setup().get();
        manager.findViewById(R.id.rl_data_recover).performClick();
        VipDataRecoverActivity recover = Robolectric.buildActivity(VipDataRecoverActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        recover.findViewById(R.id.tv_data_recover).performClick();
        Intent pick = shadowOf(recover).getNextStartedActivity();
        VipDataRecoverDatePickActivity picker = Robolectric.buildActivity(VipDataRecoverDatePickActivity.class, pick).setup().get();
        VipRecoverDatePicker days = picker.findViewById(R.id.date_picker);
        waitFor(() -> pickableDay(days) != null);
        pickableDay(days).performClick();
        // two backups that day (one per sync): the first is from before the charge
        RecyclerView backups = ShadowDialog.getLatestDialog().findViewById(R.id.dates);
        waitFor(() -> backups.getChildCount() == 2);
        backups.getChildAt(0).performClick();
        // This hands the picker's own result back to the recovery screen, as the system would when
        // the picker closes; the shown date must match the date it returned.
        shadowOf(recover).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(shadowOf(picker).getResultIntent().getStringExtra("RES_PICKED_DATE"), text(recover, R.id.tv_data_recover_date));

        recover.findViewById(R.id.tv_submit_recover).performClick();
        waitFor(() -> "数据恢复成功！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Restoring the backup from before the charge leaves c1 either absent or only as a row
        // with operation type 2.
        assertEquals(0, helper.getUserChargeDao().queryForEq("ichargeid", "c1").stream()
                .filter(charge -> charge.getOperationType() != 2).count());

        // a recovery that fails offers to try again
        AppApiRoutes.expireSessions();
        recover.findViewById(R.id.tv_submit_recover).performClick();
        waitFor(() -> "数据恢复失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.requests.stream().filter("POST /api/account/recoverUserData"::equals).count() == 3);
    }
}
