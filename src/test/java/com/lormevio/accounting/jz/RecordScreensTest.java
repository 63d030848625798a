/*
 * Drives the record, lock-password, budget and book-list screens under Robolectric and checks what
 * each one stores, returns or starts. Every test first waits in startApp for the app's current
 * user, then fills views by id, clicks them, and reads the outcome back through DataManager
 * services, the activity's result intent or the shadow's started activities. save builds on
 * enterRecord and on the record screen finishing with RESULT_OK, and accountList reads the same
 * user's current book, so the records saved earlier in a test are the ones it counts.
 */
package com.lormevio.accounting.jz;

import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.AccountMainListAdapter;
import com.lormevio.accounting.adapter.BooksAdapter;
import com.lormevio.accounting.data.BooksItem;
import com.lormevio.accounting.data.ChargeListItem;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.event.BooksEvent;
import com.lormevio.accounting.jz.budget.AddBudgetActivity;
import com.lormevio.accounting.jz.budget.BudgetActivity;
import com.lormevio.accounting.service.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The record, lock and budget screens and the drawer's books, as the main screens use them. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    /**
     * Set once per test in startApp; accountList and the shared-book membership insert both key on
     * it.
     */
    private String userId;

    @Before
    public void startApp() throws Exception {
        // The current user may not be set yet when the test starts, so reading its id earlier
        // could give a value from before login.
        waitFor(() -> JZApp.getCurrentUser() != null);
        userId = JZApp.getCurrentUserId();
    }

    /**
     * Only fills and clicks, without waiting, so callers either wait for the screen to finish
     * (save) or check that it stays open (aRecordNeedsAnAmount).
     */
    private static void enterRecord(Activity screen, String money, boolean income) {
        ((EditText) screen.findViewById(R.id.et_money)).setText(money);
        screen.findViewById(income ? R.id.rb_income : R.id.rb_spending).performClick();
        screen.findViewById(R.id.btn_save).performClick();
    }

    /** Saves the record screen with the amount; its result. */
    private static UserCharge save(Activity screen, String money, boolean income) throws Exception {
        // The result code and intent are read only after isFinishing turns true, which is when the
        // screen has handed back the stored charge.
        enterRecord(screen, money, income);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getParcelableExtra(AddRecordActivity.RESULT_ADD_RECORD);
    }

    /**
     * Lists the charges of the current user's current book as list items, so counts here include
     * every record saved earlier in the same test.
     */
    private List<ChargeListItem> accountList() {
        return ChargeListItem.fromCharges(DataManager.getInstance().getChargeService()
                .queryCharges(JZApp.getContext(), userId, null, 7, JZApp.requireUser().getBooksType()).blockingGet());
    }

    @Test
    public void recordsAreAddedToTheCurrentBookAndEditedInPlace() throws Exception {
        // One spending of 25.5 and one income of 1000; both go to the book that is current for the
        // user.
        UserCharge lunch = save(Robolectric.buildActivity(AddRecordActivity.class).setup().get(), "25.5", false);
        UserCharge salary = save(Robolectric.buildActivity(AddRecordActivity.class).setup().get(), "1000", true);
        assertEquals(JZApp.requireUser().getBooksType(), lunch.getBooksId());

        List<ChargeListItem> items = accountList();
        // Two records give three items: item 0 has type 0 and sums the day, income 1000 and
        // spending 25.5, ahead of the two record rows.
        assertEquals(3, items.size());
        assertEquals(0, items.get(0).type);
        assertEquals(1000, items.get(0).income, 0.001);
        assertEquals(25.5, items.get(0).spending, 0.001);
        // Index 0 of the month summary holds the month's income and index 1 its spending, here
        // 1000 and 25.5.
        double[] month = DataManager.getInstance().getChargeService()
                .queryMonthSummary(JZApp.getContext(), userId, lunch.getBooksId(), new Date()).blockingFirst();
        assertEquals(1000, month[0], 0.001);
        assertEquals(25.5, month[1], 0.001);

        // Opening with the charge id loads the stored record after setup, so the test waits until
        // the amount field shows 25.5 before it overwrites it.
        Activity edit = Robolectric.buildActivity(AddRecordActivity.class,
                AddRecordActivity.getStartIntent(JZApp.getContext(), lunch.getChargeId())).setup().get();
        waitFor(() -> "25.5".equals(((EditText) edit.findViewById(R.id.et_money)).getText().toString()));
        // Saving with the same charge id replaces the record: the list keeps three items and the
        // day's spending becomes 30, not 55.5.
        UserCharge edited = save(edit, "30", false);
        assertEquals(lunch.getChargeId(), edited.getChargeId());
        items = accountList();
        assertEquals(3, items.size());
        assertEquals(30, items.get(0).spending, 0.001);

        // The ternary picks whichever saved charge matches the type of item 1, so the check holds
        // whichever record sorts first, and indexOfCharge must return item 1's position.
        AccountMainListAdapter adapter = new AccountMainListAdapter(JZApp.getContext());
        adapter.setData(items, false);
        assertEquals(items.indexOf(items.get(1)), adapter.indexOfCharge(items.get(1).chargeData.getType() == 0 ? salary : edited));
    }

    @Test
    public void aRecordNeedsAnAmount() throws Exception {
        Activity screen = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        // An empty amount shows the amount prompt as a toast, keeps the screen open and stores
        // nothing.
        enterRecord(screen, "", false);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        assertTrue(accountList().isEmpty());
    }

    @Test
    public void theLockOpensItsTargetOnlyAfterTheRightPassword() throws Exception {
        Intent target = new Intent(JZApp.getContext(), BudgetActivity.class);
        // The unlock intent is built from a bare activity and wraps the budget screen as its
        // target.
        Activity setting = Robolectric.buildActivity(LockPwdActivity.class,
                LockPwdActivity.createUnlockIntent(Robolectric.buildActivity(Activity.class).get(), target)).setup().get();
        // The first entry of 1234 sets the password and the second confirms it, after which the
        // target starts at once.
        enter(setting, "1234");
        enter(setting, "1234");
        assertEquals(BudgetActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // The gesture flag is stored after the target starts, so it is awaited before the lock
        // screen is built.
        waitFor(() -> JZApp.requireUser().getUserExtra().hasGesturePwd());

        Activity lock = Robolectric.buildActivity(LockPwdActivity.class, LockPwdActivity.getStartIntent(JZApp.getContext(), target))
                .setup().get();
        // A wrong password starts nothing and shows the retry hint; pressing back afterwards still
        // starts nothing, and only 1234 opens the target.
        enter(lock, "4321");
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals("密码错误，请重新输入", ((TextView) lock.findViewById(R.id.tv_pwd_hint)).getText().toString());
        lock.onBackPressed();
        assertNull(shadowOf(lock).getNextStartedActivity());
        enter(lock, "1234");
        assertEquals(BudgetActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    private static void enter(Activity screen, String password) {
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void aBudgetShowsWhatIsLeft() throws Exception {
        // A monthly budget of 500 is added first, then spending of 120 and income of 80.
        Activity add = Robolectric.buildActivity(AddBudgetActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_money)).setText("500");
        add.findViewById(R.id.btn_save).performClick();
        waitFor(add::isFinishing);
        save(Robolectric.buildActivity(AddRecordActivity.class).setup().get(), "120", false);
        save(Robolectric.buildActivity(AddRecordActivity.class).setup().get(), "80", true);

        ListView list = Robolectric.buildActivity(BudgetActivity.class).setup().get().findViewById(R.id.budget_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Remaining is 500 − 120 = 380, so income does not raise what is left of the budget.
        assertEquals("月预算 500.00  剩余 380.00", list.getAdapter().getItem(0));
    }

    @Test
    public void theDrawerListsPersonalAndSharedBooksAndSelectsOne() throws Exception {
        DBHelper helper = DBHelper.getInstance(JZApp.getContext());
        // Rows written straight into the share tables make the current user a member of a book
        // owned by another user, so getBooksItems returns two books: item 0 the user's own and
        // item 1 the shared one.
        helper.getUserChargeDao().executeRaw("insert into bk_share_books (cbooksid, cbooksname, cuserid, operatortype) values ('family', '家庭', 'other', 0)");
        helper.getUserChargeDao().executeRaw("insert into bk_share_books_member (cbooksid, cmemberid, istate) values ('family', ?, 1)", userId);
        List<BooksItem> books = DataManager.getInstance().getBooksTypeService().getBooksItems(JZApp.getContext(), userId).blockingGet();
        assertEquals(2, books.size());

        // The subscriber is attached before any click, so the click's event is not missed.
        List<Object> events = new ArrayList<>();
        JZApp.getAppStatus().toObservable().subscribe(events::add);
        RecyclerView[] lists = new RecyclerView[2];
        for (int i = 0; i < 2; i++) {
            lists[i] = new RecyclerView(JZApp.getContext());
            // The flag is true only for the second list, which holds the shared book; each adapter
            // reports two items for its one book.
            BooksAdapter adapter = new BooksAdapter(lists[i], JZApp.getContext(), i == 1);
            adapter.setData(books.subList(i, i + 1), false);
            lists[i].setAdapter(adapter);
            assertEquals(2, adapter.getItemCount());
        }
        // A holder of view type 0 bound at position 0 shows the shared book's name.
        RecyclerView.ViewHolder share = lists[1].getAdapter().createViewHolder(new FrameLayout(JZApp.getContext()), 0);
        lists[1].getAdapter().bindViewHolder(share, 0);
        assertEquals("家庭", ((TextView) share.itemView.findViewById(R.id.tv_book_name)).getText().toString());
        // Clicking posts a BooksEvent asynchronously, with action 6, marked as shared and carrying
        // the book id family.
        share.itemView.performClick();
        waitFor(() -> !events.isEmpty());
        BooksEvent select = (BooksEvent) events.get(0);
        assertEquals(6, select.action);
        assertTrue(select.isShare);
        assertEquals("family", select.book.getBooksId());
    }
}
