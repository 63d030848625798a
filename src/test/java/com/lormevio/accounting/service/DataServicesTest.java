/*
 * Checks the query services behind the main screens against rows inserted straight into the
 * Robolectric database. setUp creates user u1's data, a second book 'trip', bill type 2001 counted
 * as income, and two expense types, 1001 and 1002. It then adds six charges: c1 to c4 live in book
 * u1 on three May days and one April day, c5 in u1 marked with operation type 2, and c6 in trip.
 * The asserts show which queries leave out c5 and trip's c6 and which ones include c6. Further
 * tests cover budgets, the book list, privilege config and reminder state.
 */
package com.lormevio.accounting.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormevio.accounting.data.BooksItem;
import com.lormevio.accounting.data.ChargeItemData;
import com.lormevio.accounting.data.TotalAmount;
import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.Budget;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.PrivilegeConfig;
import com.lormevio.accounting.utils.DateFormats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The charge, budget and book queries the main screens show, computed from the database. */
@RunWith(RobolectricTestRunner.class)
public class DataServicesTest {

    private final DataManager data = DataManager.getInstance();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        data.getUserDataService().initUserData(context, "u1").blockingGet();
        exec("insert into bk_books_type (cbooksid, cbooksname, cuserid, operatortype) values ('trip', '旅行', 'u1', 0)");
        exec("insert into bk_user_bill_type (cbillid, cname, itype, cuserid) values ('2001', '工资', 0, 'u1'),"
                + " ('1001', '餐饮', 1, 'u1'), ('1002', '打车', 1, 'u1')");
        charge("c1", 30, "1001", "u1", "2024-05-03", 0);
        charge("c2", 1000, "2001", "u1", "2024-05-03", 0);
        charge("c3", 20, "1002", "u1", "2024-05-01", 0);
        charge("c4", 10, "1001", "u1", "2024-04-28", 0);
        charge("c5", 99, "1001", "u1", "2024-05-02", 2);
        charge("c6", 5, "1001", "trip", "2024-05-02", 0);
    }

    /**
     * Raw SQL with bound string arguments, run through the charge DAO's connection.
     */
    private void exec(String sql, String... args) throws Exception {
        DBHelper.getInstance(context).getUserChargeDao().executeRaw(sql, args);
    }

    /**
     * Money and operation type are passed as strings because executeRaw binds string arguments;
     * every charge belongs to user u1.
     */
    private void charge(String id, double money, String billId, String book, String day, int operation) throws Exception {
        exec("insert into bk_user_charge (ichargeid, imoney, ibillid, cbooksid, cbilldate, cuserid, operatortype)"
                + " values (?, ?, ?, ?, ?, 'u1', ?)", id, String.valueOf(money), billId, book, day, String.valueOf(operation));
    }

    /**
     * Parses with the app's own day format, so comparisons against getDate match the service's
     * parsing.
     */
    private static java.util.Date day(String day) throws Exception {
        return DateFormats.dayFormat().parse(day);
    }

    @Test
    public void chargeQueriesAddUpTheBookAndSkipDeletedCharges() throws Exception {
        ChargeService charges = data.getChargeService();
        // With no start day the page begins at the newest day, 2024-05-03, and its third item is
        // from 2024-05-01.
        List<ChargeItemData> page = charges.queryCharges(context, "u1", null, 2, "u1").blockingGet();
        assertEquals(3, page.size());
        assertEquals(day("2024-05-03"), page.get(0).getDate());
        assertEquals("2024-05-01", DateFormats.dayFormat().format(page.get(2).getDate()));
        // Starting from 2024-05-01 leaves out that day's c3, so only the April charge c4 remains.
        List<ChargeItemData> next = charges.queryCharges(context, "u1", day("2024-05-01"), 7, "u1").blockingGet();
        assertEquals("c4", next.get(0).getId());
        assertEquals(1, next.size());

        // May in book u1: income 1000 from c2 and expense 30 + 20 = 50 from c1 and c3; c5 is
        // deleted, c4 is in April and c6 is in trip.
        assertArrayEquals(new double[]{1000, 50}, charges.queryMonthSummary(context, "u1", "u1", day("2024-05-15")).blockingFirst(), 0.001);
        // No book filter here, so trip counts: expense 30 (c1) + 20 (c3) + 10 (c4) + 5 (c6) = 65,
        // and deleted c5 stays out.
        TotalAmount total = charges.getTotalAmount(context, null, 3, "u1", null, null, false).blockingGet();
        assertEquals(1000, total.income, 0.001);
        assertEquals(65, total.expense, 0.001);
        // Six charges minus the deleted c5 gives 5; c6 in trip is counted.
        assertEquals(5, (int) charges.getChargeCount(context, "u1").blockingGet());
        // 2024-05-02 appears only because of c6 in trip, since c5 on that day is deleted.
        assertEquals(Arrays.asList("2024-05-01", "2024-05-02"),
                charges.getChargeDays(context, "u1", "2024-05-01", "2024-05-02").blockingGet());
    }

    @Test
    public void budgetsOfTheDayWithWhatTheirBillTypesSpent() throws Exception {
        // For day 2024-05-10, 'april' is out of range and 'gone' carries operation type 2, so two
        // budgets remain. The 'all' budget spends 30 + 20 = 50 in book u1, while 'taxi' (bill
        // types 1002,1003) spends only c3's 20.
        exec("insert into bk_user_budget (ibid, cbooksid, cbilltype, imoney, csdate, cedate, cuserid, operatortype) values"
                + " ('all', 'u1', 'all', 100, '2024-05-01', '2024-05-31', 'u1', 0),"
                + " ('taxi', 'u1', '1002,1003', 50, '2024-05-01', '2024-05-31', 'u1', 0),"
                + " ('april', 'u1', 'all', 100, '2024-04-01', '2024-04-30', 'u1', 0),"
                + " ('gone', 'u1', 'all', 100, '2024-05-01', '2024-05-31', 'u1', 2)");
        List<Budget> budgets = data.getBudgetService().queryBudgets(context, "u1", "u1", day("2024-05-10")).blockingGet();
        assertEquals(2, budgets.size());
        ChargeService charges = data.getChargeService();
        for (Budget budget : budgets) {
            double spent = charges.queryMonthTotal(context, "u1", "u1", budget.getStartDate(), budget.getEndDate(), budget.getBillType()).blockingGet();
            assertEquals("all".equals(budget.getBillType()) ? 50 : 20, spent, 0.001);
        }
        // updateBudget writes the changed remind flag and returns one updated row.
        budgets.get(0).setHasRemind(1);
        assertEquals(1, (int) data.getBudgetService().updateBudget(context, budgets.get(0)).blockingGet());
        assertEquals(1, DBHelper.getInstance(context).getBudgetDao().queryForId(budgets.get(0).getBudgetId()).getHasRemind());
    }

    @Test
    public void booksListPersonalFirstThenTheShareBooksOfTheUser() throws Exception {
        // u1 has istate 1 in s1, together with u2, but istate 0 in s2. So the list is book u1,
        // then trip, then s1, and s2 is left out; s1 counts two members.
        exec("insert into bk_share_books (cbooksid, cbooksname, operatortype) values ('s1', '家庭', 0), ('s2', '旧', 0)");
        exec("insert into bk_share_books_member (cbooksid, cmemberid, istate) values ('s1', 'u1', 1), ('s1', 'u2', 1), ('s2', 'u1', 0)");
        List<BooksItem> items = data.getBooksTypeService().getBooksItems(context, "u1").blockingGet();
        assertEquals(3, items.size());
        assertEquals("u1", items.get(0).book.getBooksId());
        assertFalse(items.get(1).isShare);
        assertTrue(items.get(2).isShare);
        assertEquals("家庭", items.get(2).book.getName());
        assertEquals(2, (int) data.getShareBooksService().getShareMemberCount(context, "s1").blockingGet());
    }

    @Test
    public void theLastBookIsNotDeleted() throws Exception {
        BooksTypeService books = data.getBooksTypeService();
        BooksType trip = DBHelper.getInstance(context).getBooksTypeDao().queryForId("trip");
        // Deleting trip returns 1; deleting the one book left returns 0 and keeps it listed.
        assertEquals(1, (int) books.deleteBooksType(context, "u1", trip).blockingGet());
        assertEquals(1, books.getBooksItems(context, "u1").blockingGet().size());
        BooksType last = DBHelper.getInstance(context).getBooksTypeDao().queryForId("u1");
        assertEquals(0, (int) books.deleteBooksType(context, "u1", last).blockingGet());
        assertEquals(1, books.getBooksItems(context, "u1").blockingGet().size());
    }

    @Test
    public void privilegeConfigIsAbsentUntilSaved() {
        PrivilegeConfigService service = data.getPrivilegeConfigService();
        // Before any save, the lookup yields an empty Optional rather than an error.
        assertFalse(service.getPrivilegeConfig(context, "u1").blockingGet().isPresent());
        PrivilegeConfig config = new PrivilegeConfig("u1");
        config.setHideAdvertising(1);
        assertEquals(1L, (long) service.saveConfig(context, "u1", config).blockingGet());
        assertEquals(1, service.getPrivilegeConfig(context, "u1").blockingGet().get().getHideAdvertising());
    }

    @Test
    public void remindStatusChangesOnlyTheUsersRemind() throws Exception {
        exec("insert into bk_user_remind (cremindid, cname, istate, cuserid, operatortype) values ('r1', '还款', 1, 'u1', 0)");
        RemindService reminds = data.getRemindService();
        // An update under another user id matches no row and returns 0; under u1 it returns 1, and
        // false stores state 0.
        assertEquals(0, (int) reminds.updateRemindStatus(context, "u2", "r1", false).blockingGet());
        assertEquals(1, (int) reminds.updateRemindStatus(context, "u1", "r1", false).blockingGet());
        assertEquals(0, DBHelper.getInstance(context).getRemindDao().queryForId("r1").getState());
    }
}
