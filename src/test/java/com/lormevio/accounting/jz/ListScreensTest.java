/*
 * Robolectric tests of three list screens backed by the app's local database: the recycle bin, the
 * reminder list and the category list. Each test waits in startApp until the app's start has made
 * its user, then seeds rows with raw SQL or service calls owned by that user. It then builds the
 * screen with Robolectric and polls with waitFor until the screen's asynchronous loads show up.
 * The static waitFor is also used by other test classes, so its timing holds for them too.
 */
package com.lormevio.accounting.jz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.RecycleBinAdapter;
import com.lormevio.accounting.data.BooksItem;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.jz.chargeCategory.CategoryManageActivity;
import com.lormevio.accounting.jz.chargeCategory.ParentCategoryListActivity;
import com.lormevio.accounting.jz.remind.RemindListActivity;
import com.lormevio.accounting.jz.setup.RecycleBinActivity;
import com.lormevio.accounting.service.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The recycle bin, reminder and category lists, used by the user the app's start makes. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Id of the user the app's start made; every seeded row carries it so the screens list those
     * rows as this user's.
     */
    private String userId;
    private DBHelper helper;

    /**
     * Waits for the condition while the main looper runs and its clock goes on as the wait's time does, so that a
     * frame comes: a pending layout's barrier holds back the work posted to the main thread until its frame has run.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms looper time plus 10 ms real sleep, about 5 seconds, leaving
        // early once the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a wait that ran out fails the test
        // with "timed out" instead of going on silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void startApp() throws Exception {
        // The user is made asynchronously; reading the id before this would give rows no owner.
        waitFor(() -> JZApp.getCurrentUser() != null);
        userId = JZApp.getCurrentUserId();
        helper = DBHelper.getInstance(JZApp.getContext());
    }

    private void exec(String sql, String... args) throws Exception {
        // executeRaw through this DAO runs any SQL on the shared database, not just its own table;
        // args fill the ? placeholders in order.
        helper.getUserChargeDao().executeRaw(sql, args);
    }

    /** Two books of the user, deleted as the books screen deletes them. */
    private void deleteTwoBooks() throws Exception {
        // Both books are inserted as live (operatortype 0); deleting them through the books
        // service, not by SQL, gives the recycle bin the entries its screen lists.
        exec("insert into bk_books_type (cbooksid, cbooksname, cuserid, operatortype) values ('trip', '旅行', ?, 0), ('home', '装修', ?, 0)",
                userId, userId);
        for (String id : new String[]{"trip", "home"}) {
            DataManager.getInstance().getBooksTypeService()
                    .deleteBooksType(JZApp.getContext(), userId, helper.getBooksTypeDao().queryForId(id)).blockingGet();
        }
    }

    private static View row(ListView list, int position) {
        // Each call builds a fresh row view from the adapter (no view to recycle), so it shows the
        // adapter's current state, including which row is expanded.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void recycleBinListsRestoresAndDeletes() throws Exception {
        deleteTwoBooks();
        // Setting the static flag back to false makes this test's restore show the dialog whose
        // reward button is clicked later.
        Field shown = RecycleBinAdapter.class.getDeclaredField("restoredDialogShown"); // once a process: each test's app is new
        shown.setAccessible(true);
        shown.set(null, false);
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.recycle_list);
        // Two entries, one per deleted book.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("日常账本  |  0条流水", ((TextView) row(list, 0).findViewById(R.id.recycle_memo)).getText().toString());
        // The order of the two books in the list isn't fixed by the test, so the first row's title
        // is read and used below to choose the matching ids.
        String restored = ((TextView) row(list, 0).findViewById(R.id.recycle_title)).getText().toString();

        // The first tap expands the row to show its buttons; the second taps the restore button
        // inside it.
        row(list, 0).performClick();
        row(list, 0).findViewById(R.id.recycle_restore).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        String id = "旅行".equals(restored) ? "trip" : "home";
        // A restored book is stored with operation type 1.
        assertEquals(1, helper.getBooksTypeDao().queryForId(id).getOperationType());
        boolean listed = false;
        // The restored book is among the user's books again, so pickers that use getBooksItems
        // offer it.
        for (BooksItem item : DataManager.getInstance().getBooksTypeService().getBooksItems(activity, userId).blockingGet()) {
            listed |= restored.equals(item.book.getName());
        }
        assertTrue(listed);
        // The dialog shown after the restore sends the user to SupportUsActivity from its reward
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.reward).performClick();
        assertEquals(SupportUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the row that took the restored one's place stays closed until it is tapped
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.recycle_extra_btn).getVisibility());
        // The remaining book's row: tap to expand, tap delete, then confirm in the alert.
        row(list, 0).performClick();
        row(list, 0).findViewById(R.id.recycle_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The recycle entry id is the book id followed by "_2", and the other book is the one not
        // restored: restored "trip" gives "home_2".
        String other = "trip".equals(id) ? "home_2" : "trip_2";
        // Operation type 2 marks the entry as gone for good.
        assertEquals(2, helper.getRecycleBinDao().queryForId(other).getOperationType());
        // Both book ids, "trip" and "home", are four characters long, so the first four characters
        // of "home_2" give "home", the book row that is now marked deleted too.
        assertEquals(2, helper.getBooksTypeDao().queryForId(other.substring(0, 4)).getOperationType());
    }

    @Test
    public void selectionModeDeletesTheTickedItems() throws Exception {
        deleteTwoBooks();
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.recycle_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        TextView delete = activity.findViewById(R.id.recycle_delete_selected);
        // Entering selection mode shows the delete button, which stays disabled until an item is
        // ticked.
        activity.findViewById(R.id.recycle_select).performClick();
        assertFalse(delete.isEnabled());
        row(list, 0).performClick();
        row(list, 1).performClick();
        // The label is updated through the main looper, so it is idled before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The label carries the number of ticked items, here 2.
        assertEquals("彻底删除(2)", delete.getText().toString());

        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Both recycle entries are now marked 2, deleted for good.
        assertEquals(2, helper.getRecycleBinDao().queryForEq("operatortype", 2).size());
        // Selection mode ends with the deletion, and the button is hidden again.
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void aReminderSwitchedOffStaysOff() throws Exception {
        // A reminder stored as on (istate 1); the switch should start checked.
        exec("insert into bk_user_remind (cremindid, cname, cmemo, itype, istate, cstartdate, cuserid, operatortype)"
                + " values ('r1', '信用卡还款', '', 2, 1, '2024-05-01 09:00:00.000', ?, 0)", userId);
        ActivityController<RemindListActivity> screen = Robolectric.buildActivity(RemindListActivity.class).setup();
        final ListView list = screen.get().findViewById(R.id.remind_list);
        // The list is expected to hold two entries, with the seeded reminder at position 0.
        waitFor(() -> list.getAdapter().getCount() == 2);
        Switch toggle = row(list, 0).findViewById(R.id.remind_switch);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // BooleanSupplier cannot throw checked exceptions, so a failing DAO query is turned into
        // an AssertionError, which fails the test.
        waitFor(() -> {
            try {
                return helper.getRemindDao().queryForId("r1").getState() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The first screen is torn down fully so that the second instance can only learn the
        // switch's state from the database.
        screen.pause().stop().destroy();

        final ListView again = Robolectric.buildActivity(RemindListActivity.class).setup().get().findViewById(R.id.remind_list);
        waitFor(() -> again.getAdapter().getCount() == 2);
        // The reopened list still shows the switch off, so the change was stored and is not only
        // in the old screen's view.
        assertFalse(((Switch) row(again, 0).findViewById(R.id.remind_switch)).isChecked());
    }

    @Test
    public void categoryListShowsGroupsWithCountsAndOpensOne() throws Exception {
        // The user's stored categories are cleared so only the seeded ones are counted.
        exec("delete from bk_user_bill_type where cuserid = ?", userId);
        // Spending parent 1001 has two live children and one deleted child (operatortype 2), so
        // its count is 2. Parent 1002 has an empty-string parent id and is shown as a top-level
        // group, the same as null. 2001 is the only income category (itype 0).
        exec("insert into bk_user_bill_type (cbillid, cname, itype, cparentid, cuserid, operatortype) values"
                + " ('1001', '餐饮', 1, null, ?, 0), ('1101', '早餐', 1, '1001', ?, 0), ('1102', '午餐', 1, '1001', ?, 0),"
                + " ('1103', '夜宵', 1, '1001', ?, 2), ('1002', '交通', 1, '', ?, 0), ('2001', '工资', 0, null, ?, 0)",
                userId, userId, userId, userId, userId, userId);
        ParentCategoryListActivity activity = Robolectric.buildActivity(ParentCategoryListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.category_list);
        // Children appear only after a layout pass, so the wait covers both the adapter's count
        // and the views laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("餐饮（2）", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("交通（0）", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Tapping a group starts the category screen with the group's id and its main type, 1 for
        // spending.
        assertEquals("1001", intent.getStringExtra(CategoryManageActivity.EXTRA_ID));
        assertEquals(1, intent.getIntExtra(CategoryManageActivity.EXTRA_MAIN_TYPE, -1));
        // The started screen, built from that intent, titles its toolbar with the group's name.
        CategoryManageActivity group = Robolectric.buildActivity(CategoryManageActivity.class, intent).setup().get();
        assertEquals("餐饮", ((Toolbar) group.findViewById(R.id.toolbar)).getTitle().toString());

        // Switching to income reloads the list with the one income group, shown first.
        activity.findViewById(R.id.category_income).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("工资（0）", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
