/*
 * Runs sync, backup recovery, sign-out and session expiry against StubServer under Robolectric,
 * along with the signature check and reminder alarms. signIn logs in, records the user as
 * registered in bk_user, initialises their local data and collects every event from JZApp's status
 * bus. Tests start work through static starters such as SyncService.startSync and then wait for
 * the resulting event or state with event or await, which run main-looper tasks between polls.
 * newDevice wipes every table except the user table, plus the default preferences, while keeping
 * the token, so the next sync starts the way it would on another device of the same user.
 */
package com.lormevio.accounting.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.j256.ormlite.table.DatabaseTable;
import com.lormevio.accounting.R;
import com.lormevio.accounting.d.RestoreResult;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.event.BooksRefreshEvent;
import com.lormevio.accounting.event.SessionEvent;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.BackupList;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.utils.DateFormats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.functions.Consumer;
import server.AppApiRoutes;
import server.StubServer;

/** Sync, data recovery and the session's end against the server stand-in; the signature check; reminders' alarms. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private final DataManager data = DataManager.getInstance();
    /**
     * A copy-on-write list, since events can be added from other threads while a test streams over
     * it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Context context;
    private String userId;

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        StubServer.reset();
        context = RuntimeEnvironment.getApplication();
        Map<String, String> form = new HashMap<>();
        form.put("cmobileNo", "13800000000");
        form.put("cpwd", "123456");
        ApiResponse<com.lormevio.accounting.net.data.LoginData> login = JZApp.getApiService().login(form).blockingGet();
        JZApp.setUserToken(login.getResult().getToken());
        userId = login.getResult().getUserId();
        // iregister 1 marks the user as signed in; the test for a signed-out user sets it back to
        // 0.
        exec("insert into bk_user (cuserid, iregister) values (?, 1)", userId);
        data.getUserDataService().initUserData(context, userId).blockingGet();
        JZApp.getAppStatus().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) {
                events.add(event);
            }
        });
    }

    private void exec(String sql, String... args) throws Exception {
        DBHelper.getInstance(context).getUserChargeDao().executeRaw(sql, args);
    }

    /**
     * Returns the first column of the first row, or null when the query matches nothing.
     */
    private String query(String sql, String... args) throws Exception {
        String[] row = DBHelper.getInstance(context).getUserChargeDao().queryRaw(sql, args).getFirstResult();
        return row == null ? null : row[0];
    }

    /** A charge written as the app writes one: the next version, written now. */
    private void charge(String id, String money) throws Exception {
        // insert or replace lets a second call for the same id overwrite the charge. It gets
        // version max + 1 and the current time as its write date; for example, with a highest
        // version of 5, c1 is written with iversion 6.
        exec("insert or replace into bk_user_charge (ichargeid, imoney, ibillid, cbooksid, cbilldate, cuserid, operatortype, iversion,"
                        + " cwritedate) values (?, ?, '1001', ?, '2024-05-03', ?, 0, ?, ?)", id, money, userId, userId,
                String.valueOf(data.getUserDataService().getMaxVersion(context, userId) + 1),
                DateFormats.writeDateFormat().format(new Date()));
    }

    /**
     * Runs main-looper tasks and sleeps 10 ms per round, up to 1000 rounds, then asserts the
     * condition so a timeout fails the test.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** The n-th event of the class on the bus (0 first). */
    private <T> T event(final Class<T> type, final int n) throws Exception {
        // Waits until more than n events of the type have arrived; the list is never cleared
        // within a test, so n counts from signIn.
        await(() -> events.stream().filter(type::isInstance).count() > n);
        return type.cast(events.stream().filter(type::isInstance).skip(n).findFirst().get());
    }

    /** Another device of the same user: none of its data, no sync done yet. */
    private void newDevice() throws Exception {
        // Deletes from each table in DBHelper.TABLES except the user table, which keeps this user
        // marked as registered.
        for (Class<?> table : DBHelper.TABLES) {
            if (table != User.class) {
                exec("delete from " + table.getAnnotation(DatabaseTable.class).tableName());
            }
        }
        // The token is saved before the default preferences are cleared and set again afterwards,
        // so the user stays signed in after the wipe.
        String token = JZApp.getUserToken();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        JZApp.setUserToken(token);
    }

    private void becomeCurrentUser() throws Exception {
        // Waits until the app has some current user and then replaces it with this test's user as
        // loaded from the database.
        await(() -> JZApp.getCurrentUser() != null);
        JZApp.setCurrentUser(data.getUserService().getUser(context, userId).blockingGet());
    }

    @Test
    public void whatOneDeviceSendsAnotherDeviceOfTheUserReceives() throws Exception {
        exec("insert into bk_books_type (cbooksid, cbooksname, cuserid, operatortype, iversion) values ('trip', '旅行', ?, 0, 2)", userId);
        charge("c1", "30");
        data.getBooksTypeService().deleteBooksType(context, userId, DBHelper.getInstance(context).getBooksTypeDao().queryForId("trip")).blockingGet();
        becomeCurrentUser();
        JZApp.notifyDataChanged();
        // Runs the main looper through two seconds of its clock, so work scheduled after
        // notifyDataChanged gets to run before the session event is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(event(SessionEvent.class, 0).failed);

        newDevice();
        // On the wiped device, this sync brings back c1 at 30, the deleted trip with operation
        // type 2, and its bin trip_2 with operation type 0.
        SyncService.startSync(context, true, userId);
        assertTrue(event(BooksRefreshEvent.class, 0).success);
        assertEquals("30", query("select imoney from bk_user_charge where ichargeid = 'c1'"));
        assertEquals("2", query("select operatortype from bk_books_type where cbooksid = 'trip'"));
        assertEquals("0", query("select operatortype from bk_recycle_bin where rid = 'trip_2'"));

        // a change made after a sync goes with the next one, and the newer write wins on the other device
        Thread.sleep(5);
        // The 5 ms sleep before this gives the new write a later write date than the first one, so
        // the value 45 wins on the next wiped device.
        charge("c1", "45");
        SyncService.startSync(context, true, userId);
        // Index 1 because the first sync in this test already posted BooksRefreshEvent 0.
        assertTrue(event(BooksRefreshEvent.class, 1).success);
        newDevice();
        SyncService.startSync(context, true, userId);
        assertTrue(event(BooksRefreshEvent.class, 2).success);
        assertEquals("45", query("select imoney from bk_user_charge where ichargeid = 'c1'"));
    }

    @Test
    public void recoveryBringsBackWhatTheBackupHolds() throws Exception {
        charge("c1", "30");
        SyncService.startSync(context, true, userId);
        event(BooksRefreshEvent.class, 0);
        charge("c2", "12");
        SyncService.startSync(context, true, userId);
        event(BooksRefreshEvent.class, 1);
        List<BackupList.BackupEntry> backups = JZApp.getApiService().getBackupList().blockingGet().getResult().getList();
        // Each of the two syncs leaves one backup on the server.
        assertEquals(2, backups.size());

        // Recovering the first listed backup restores c1 at 30 and marks c2 with operation type 2.
        SyncService.startDataRecover(context, userId, backups.get(0).getId());
        RestoreResult result = event(RestoreResult.class, 0);
        assertEquals(1, result.code);
        assertEquals("30", query("select imoney from bk_user_charge where ichargeid = 'c1'"));
        assertEquals("2", query("select operatortype from bk_user_charge where ichargeid = 'c2'"));
    }

    @Test
    public void anEndedSessionStopsTheSyncAndIsTold() throws Exception {
        // With sessions expired on the server, the sync posts a failed SessionEvent with
        // CODE_SESSION_EXPIRED, and the syncing user id returns to null.
        AppApiRoutes.expireSessions();
        SyncService.startSync(context, false, userId);
        SessionEvent ended = event(SessionEvent.class, 0);
        assertTrue(ended.failed);
        assertEquals(ApiResponse.CODE_SESSION_EXPIRED, ended.code);
        await(() -> SyncService.getSyncingUserId() == null);
    }

    @Test
    public void signingOutSyncsLastAndHandsTheAppToANewLocalUser() throws Exception {
        becomeCurrentUser();
        // Sign-out sends a final sync request. It then posts a VipStateEvent with userChanged,
        // switches to a different user who is not registered, and clears the token.
        SyncService.startLogout(context);
        await(() -> events.stream().anyMatch(e -> e instanceof VipStateEvent && ((VipStateEvent) e).userChanged));
        assertTrue(StubServer.start().requests.contains("POST /sync/syncdata.go"));
        assertNotEquals(userId, JZApp.getCurrentUserId());
        assertFalse(JZApp.requireUser().isUserRegistered());
        assertEquals("", JZApp.getUserToken());
    }

    @Test
    public void aUserNotSignedInIsNotSynced() throws Exception {
        // With iregister 0, the sync is refused with the no-login message and sends no sync
        // request.
        exec("update bk_user set iregister = 0 where cuserid = ?", userId);
        SyncService.startSync(context, true, userId);
        SessionEvent refused = event(SessionEvent.class, 0);
        assertTrue(refused.failed);
        assertEquals(context.getString(R.string.hint_no_login_sync_err), refused.message);
        assertFalse(StubServer.start().requests.contains("POST /sync/syncdata.go"));
    }

    @Test
    public void thisBuildFailsTheSignatureCheck() {
        SignatureService.start(context);
        // The outcome is shown as a toast posted to the main looper, so the looper is idled before
        // the toast is read.
        SignatureService.checkSignature();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前应用不是官方版本，请到应用市场下载安装正版", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReminderThatIsOnHasItsAlarm() throws Exception {
        becomeCurrentUser();
        // r1 has istate 1 and r2 has istate 0; only one alarm is scheduled, repeating daily and
        // due in the future.
        exec("insert into bk_user_remind (cremindid, cname, cuserid, istate, operatortype, cstartdate) values"
                + " ('r1', '信用卡还款', ?, 1, 0, '2024-01-01 20:00:00.000'), ('r2', '记账', ?, 0, 0, '2024-01-01 21:00:00.000')", userId, userId);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        AccountRemindService.updateReminds(context);
        await(() -> alarms.getScheduledAlarms().size() == 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Delivering the alarm's saved intent to the receiver posts a notification titled with
        // r1's name.
        new AccountRemindService().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("信用卡还款", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // After r1 is turned off, updateReminds leaves no alarm scheduled.
        data.getRemindService().updateRemindStatus(context, userId, "r1", false).blockingGet();
        AccountRemindService.updateReminds(context);
        await(() -> alarms.getScheduledAlarms().isEmpty());
    }
}
