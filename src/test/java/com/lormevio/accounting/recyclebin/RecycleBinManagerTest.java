/*
 * Tests the recycle-bin service over the Robolectric database: deleting a book creates a bin entry
 * that can be listed, restored, removed for good, or merged with entries from elsewhere. setUp
 * initialises user u1's data and adds a 'trip' book and one bill type. It also adds two charges,
 * c1 in trip and c2 in the user's own book 'u1', so tests can tell which charges follow the
 * deleted book. An RxJava error handler collects errors that no subscriber received, and tearDown
 * resets the plugins so the handler stays within this test.
 */
package com.lormevio.accounting.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.RecycleBin;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.service.RecycleBinApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/** A deleted book goes to the recycle bin, is listed, restored with its charges, or removed for good. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinManagerTest {

    /**
     * Taken from the DataManager singleton when the test instance is built, before setUp runs.
     */
    private final RecycleBinApi bin = DataManager.getInstance().getRecycleBinService();
    /**
     * Errors RxJava could not deliver to any subscriber; one test asserts that this list stays
     * empty.
     */
    private final List<Throwable> undelivered = new ArrayList<>();
    private Context context;
    private DBHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        helper = DBHelper.getInstance(context);
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                undelivered.add(error);
            }
        });
        // initUserData creates u1's base data, including the personal book whose id is the user id
        // 'u1', which c2 belongs to.
        DataManager.getInstance().getUserDataService().initUserData(context, "u1").blockingGet();
        exec("insert into bk_books_type (cbooksid, cbooksname, cuserid, operatortype) values ('trip', '旅行', 'u1', 0)");
        exec("insert into bk_user_bill_type (cbillid, cname, itype, cuserid) values ('1001', '餐饮', 1, 'u1')");
        exec("insert into bk_user_charge (ichargeid, imoney, ibillid, cbooksid, cbilldate, cuserid, operatortype)"
                + " values ('c1', 30, '1001', 'trip', '2024-05-03', 'u1', 0), ('c2', 8, '1001', 'u1', '2024-05-03', 'u1', 0)");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * The charge DAO is only used as a way to run raw SQL with bound arguments against the shared
     * database.
     */
    private void exec(String sql, String... args) throws Exception {
        helper.getUserChargeDao().executeRaw(sql, args);
    }

    /**
     * Deletes trip through the books service, as the app does, and expects exactly one bin entry
     * for it.
     */
    private RecycleBinItem deleteTrip() throws Exception {
        DataManager.getInstance().getBooksTypeService()
                .deleteBooksType(context, "u1", helper.getBooksTypeDao().queryForId("trip")).blockingGet();
        List<RecycleBinItem> items = bin.loadRecycleBinItems(context, "u1").blockingGet();
        assertEquals(1, items.size());
        return items.get(0);
    }

    @Test
    public void deletedBookIsListedAndRestoredWithItsCharges() throws Exception {
        RecycleBinItem item = deleteTrip();
        // A book's bin has type 2, the same type raw() gives ids that do not start with 'w'.
        assertEquals(2, item.getRecycleBin().getType());
        assertEquals("旅行", item.getBooksType().getName());
        // Only c1 belongs to trip; c2 sits in book 'u1' and is not counted.
        assertEquals(1, item.getChargeCount());
        // Deleting the book also marked its charge c1 with operation type 2.
        assertEquals(2, helper.getUserChargeDao().queryForId("c1").getOperationType());

        // restoreOne returns 3 here; afterwards trip and c1 carry operation type 1, c2 keeps 0,
        // and the bin list is empty.
        assertEquals(3, (int) bin.restoreOne(context, item.getRecycleBin().getRid()).blockingGet());
        assertEquals(1, helper.getBooksTypeDao().queryForId("trip").getOperationType());
        assertEquals(1, helper.getUserChargeDao().queryForId("c1").getOperationType());
        assertEquals(0, helper.getUserChargeDao().queryForId("c2").getOperationType());
        assertTrue(bin.loadRecycleBinItems(context, "u1").blockingGet().isEmpty());
    }

    @Test
    public void removedBinsLeaveTheListOnce() throws Exception {
        String rid = deleteTrip().getRecycleBin().getRid();
        // The unknown id "missing" is skipped, so only one bin counts as removed; removing the
        // same rid again returns 0.
        assertEquals(1, (int) bin.removeRecycleBinItems(context, "u1", rid, "missing").blockingGet());
        assertTrue(bin.loadRecycleBinItems(context, "u1").blockingGet().isEmpty());
        assertEquals(0, (int) bin.removeRecycleBinItems(context, "u1", rid).blockingGet());
    }

    @Test
    public void restoringAMissingBinChangesNothingAndReleasesTheLock() {
        // An unknown rid restores nothing and returns 0, and no error is left undelivered to the
        // handler.
        assertEquals(0, (int) bin.restoreOne(context, "missing").blockingGet());
        assertTrue(undelivered.toString(), undelivered.isEmpty());
    }

    @Test
    public void chargeBinsOfShareBooksAreNotListed() throws Exception {
        // u1 is an active member (istate 1) of share book s1, and c3 is a charge in s1 that is
        // already marked with operation type 2.
        exec("insert into bk_share_books_member (cbooksid, cmemberid, istate) values ('s1', 'u1', 1)");
        exec("insert into bk_user_charge (ichargeid, imoney, ibillid, cbooksid, cbilldate, cuserid, operatortype)"
                + " values ('c3', 5, '1001', 's1', '2024-05-03', 'u1', 2)");
        // The write date of c2 becomes its add date in the bin: '2024-05-04 10:00:00.000' is
        // listed as "2024-05-04".
        exec("update bk_user_charge set operatortype = 2, cwritedate = '2024-05-04 10:00:00.000' where ichargeid = 'c2'");
        for (String id : Arrays.asList("c2", "c3")) {
            // Both charges get a bin entry directly, but the listing below shows only c2, not c3
            // from the share book.
            RecycleBinManager.saveRecycleBin(helper, helper.getUserChargeDao().queryForId(id));
        }
        List<RecycleBinItem> items = bin.loadRecycleBinItems(context, "u1").blockingGet();
        assertEquals(1, items.size());
        assertEquals("c2", items.get(0).getCharge().getChargeId());
        assertEquals("餐饮", items.get(0).getCharge().getUserBillType().getName());
        assertEquals("我", items.get(0).getMemberNames());
        assertEquals("2024-05-04", items.get(0).getAddDateText());
    }

    @Test
    public void mergeTakesNewAndNewerBinsAndKeepsNewerLocalOnes() throws Exception {
        // An incoming copy of the local bin with an update time 1 s older, and a new bin w1 that
        // is unknown locally.
        RecycleBin local = deleteTrip().getRecycleBin();
        RecycleBin.Raw older = raw(local.getCid(), new Date(local.getUpdateTime().getTime() - 1000), 1);
        RecycleBin.Raw fresh = raw("w1", new Date(), 1);
        // The merge keeps the local bin, which ends with operation type 0 and version 11, while w1
        // is stored as w1_3; getRawChangesSince(10) then finds exactly one row.
        assertTrue(bin.mergeRecycleBins(context, Arrays.asList(older, fresh).iterator(), 0, 10));
        assertEquals(0, helper.getRecycleBinDao().queryForId(local.getRid()).getOperationType());
        assertEquals(11, helper.getRecycleBinDao().queryForId(local.getRid()).getVersion());
        assertEquals(1, helper.getRecycleBinDao().queryForId("w1_3").getOperationType());
        assertEquals(1, bin.getRawChangesSince(context, "u1", 10).size());

        // A copy 1 s newer than the local bin replaces it, so its operation type becomes 1.
        RecycleBin.Raw newer = raw(local.getCid(), new Date(local.getUpdateTime().getTime() + 1000), 1);
        assertTrue(bin.mergeRecycleBins(context, Arrays.asList(newer).iterator(), 11, 12));
        assertEquals(1, helper.getRecycleBinDao().queryForId(local.getRid()).getOperationType());
    }

    /**
     * Builds an incoming bin row whose rid is cid, underscore and type: "trip" gives "trip_2" and
     * "w1" gives "w1_3", and its add date equals its update time.
     */
    private static RecycleBin.Raw raw(String cid, Date updateTime, int operationType) {
        RecycleBin.Raw raw = new RecycleBin.Raw();
        raw.cid = cid;
        raw.type = cid.startsWith("w") ? 3 : 2;
        raw.rid = cid + "_" + raw.type;
        raw.userId = "u1";
        raw.operationType = operationType;
        raw.updateTime = updateTime;
        raw.addDate = updateTime;
        return raw;
    }
}
