/*
 * Opens the app's SQLite database through OrmLite and keeps one helper per application context. On
 * first open it creates every table, and it hands out DAOs. getInstance resolves the application
 * context and caches the helper in a weak map under the class lock. The typed getters go through
 * dao(), which turns OrmLite's checked SQLException into an IllegalStateException. getRawDao
 * builds a JZDao for each mapped class once and caches it under the instance lock.
 */
package com.lormevio.accounting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lormevio.accounting.db.ormlite.JZDao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** The app's database; writes that span several statements hold {@link #getWriteLock()}. */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "jz.db";
    /**
     * Raising this makes the open helper call onUpgrade, whose body is empty, so tables that
     * already exist would keep their old columns.
     */
    private static final int DB_VERSION = 1;

    /** Every table; the synced ones (all that extend SyncRecord) carry cuserid and iversion. */
    public static final Class<?>[] TABLES = {
            User.class, UserExtra.class, PrivilegeConfig.class, BooksType.class, ShareBooks.class,
            UserCharge.class, UserBillType.class, Budget.class, FundAccount.class, RecycleBin.class,
            Wish.class, WishCharge.class, Remind.class, LoanOwed.class, AutoConfig.class,
            TransferCycle.class, CreditExtra.class, Member.class, MemberCharge.class,
            AntCashNow.class, AntCashNowLoan.class, CreditRepayment.class, ExpenseCharge.class,
            ExpenseProject.class, FixedFinanceProduct.class, FundBillType.class, HouseLoan.class,
            HouseLoanRepayment.class, UserChargeRelation.class, UserImages.class
    };

    /** One per application; keyed weakly, so an application that ended leaves with its database. */
    private static final Map<Context, DBHelper> INSTANCES = new WeakHashMap<>();

    /**
     * A reentrant lock, so a thread that holds it can take it again inside a nested write. The
     * helper never locks it itself; each caller must lock and unlock it around its statements.
     */
    private final Lock writeLock = new ReentrantLock();
    /**
     * Holds JZDao instances keyed by the mapped class, so RecycleBin and RecycleBin.Raw get
     * separate DAOs on the same table. It is a plain HashMap, touched only inside synchronized
     * getRawDao.
     */
    private final Map<Class<?>, JZDao<?, String>> rawDaos = new HashMap<>();

    /**
     * Private, so helpers are only made through getInstance and each application gets at most one.
     */
    private DBHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBHelper getInstance(Context context) {
        // Keys on the application context, so an activity passed in still maps to the shared
        // helper and is not held by the map.
        Context appContext = context.getApplicationContext();
        DBHelper helper = INSTANCES.get(appContext);
        // The first call for this application builds the helper; later calls get the cached one.
        if (helper == null) {
            helper = new DBHelper(appContext);
            INSTANCES.put(appContext, helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are created in TABLES order; if one fails, the thrown exception stops the
            // loop, so the later tables are not made.
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // This member table has a two-column primary key that no mapped class declares, so it is
        // created with raw SQL. A new member row defaults to istate 1 and iversion 0.
        database.execSQL("create table bk_share_books_member (cbooksid varchar, cmemberid varchar,"
                + " cnickname varchar, istate integer default 1, iversion integer default 0,"
                + " cwritedate varchar, primary key (cbooksid, cmemberid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Lock getWriteLock() {
        return writeLock;
    }

    /**
     * The DAO type D is inferred from the caller's return type, which lets each typed getter below
     * be a single line.
     */
    private <D extends Dao<T, ?>, T> D dao(Class<T> table) {
        try {
            return getDao(table);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A DAO that can also run {@link JZDao#fastQuery()}, for tables mapped by more than one class. */
    @SuppressWarnings("unchecked")
    public synchronized <T> JZDao<T, String> getRawDao(Class<T> table) {
        // The unchecked cast holds because each entry is put under its own class in the branch
        // below.
        JZDao<T, String> dao = (JZDao<T, String>) rawDaos.get(table);
        if (dao == null) {
            try {
                // Built with the JZDao constructor instead of getDao, so this helper's map is the
                // only cache for it.
                dao = new JZDao<>(getConnectionSource(), table);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            rawDaos.put(table, dao);
        }
        return dao;
    }

    public Dao<User, String> getUserDao() {
        return dao(User.class);
    }

    public Dao<UserExtra, String> getUserExtraDao() {
        return dao(UserExtra.class);
    }

    public Dao<PrivilegeConfig, String> getPrivilegeConfigDao() {
        return dao(PrivilegeConfig.class);
    }

    public Dao<BooksType, String> getBooksTypeDao() {
        return dao(BooksType.class);
    }

    public Dao<ShareBooks, String> getShareBooksDao() {
        return dao(ShareBooks.class);
    }

    public Dao<UserCharge, String> getUserChargeDao() {
        return dao(UserCharge.class);
    }

    public Dao<UserBillType, String> getUserBillTypeDao() {
        return dao(UserBillType.class);
    }

    public Dao<Budget, String> getBudgetDao() {
        return dao(Budget.class);
    }

    public Dao<FundAccount, String> getFundAccountDao() {
        return dao(FundAccount.class);
    }

    public Dao<RecycleBin, String> getRecycleBinDao() {
        return dao(RecycleBin.class);
    }

    public Dao<Wish, String> getWishDao() {
        return dao(Wish.class);
    }

    public Dao<WishCharge, String> getWishChargerDao() {
        return dao(WishCharge.class);
    }

    public Dao<Remind, String> getRemindDao() {
        return dao(Remind.class);
    }

    public Dao<LoanOwed, String> getLoanOwedDao() {
        return dao(LoanOwed.class);
    }

    public Dao<AutoConfig, String> getAutoConfigDao() {
        return dao(AutoConfig.class);
    }

    public Dao<TransferCycle, String> getTransferCycleDao() {
        return dao(TransferCycle.class);
    }

    /**
     * Keyed by Long because CreditExtra uses a generated numeric id rather than a string id.
     */
    public Dao<CreditExtra, Long> getCreditDao() {
        return dao(CreditExtra.class);
    }

    public Dao<MemberCharge, String> getMemberChargeDao() {
        return dao(MemberCharge.class);
    }
}
