/*
 * Maintains a per-user recycle bin table of deleted charges, fund accounts, books and wishes, and
 * lets the UI list, restore or permanently drop the entries. Entries are built from source rows by
 * the static toRecycleBin helpers and saved through saveRecycleBin. For a user with no entries
 * yet, generateDefaultData builds them all in bulk, after fixOldTimes has rewritten old write
 * dates. Restoring an entry finds every row in the restorable tables whose write date equals the
 * entry's add date, so the add date is what ties an entry to the rows deleted with it. Restore,
 * remove, merge and the time fixer hold the DBHelper write lock, and stamped rows get a version
 * above the user's current maximum so that getRawChangesSince reports them; mergeRecycleBins
 * applies entries coming the other way.
 */
package com.lormevio.accounting.recyclebin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.db.AntCashNow;
import com.lormevio.accounting.db.AntCashNowLoan;
import com.lormevio.accounting.db.AutoConfig;
import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.Budget;
import com.lormevio.accounting.db.CreditExtra;
import com.lormevio.accounting.db.CreditRepayment;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.ExpenseCharge;
import com.lormevio.accounting.db.ExpenseProject;
import com.lormevio.accounting.db.FixedFinanceProduct;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.FundBillType;
import com.lormevio.accounting.db.HouseLoan;
import com.lormevio.accounting.db.HouseLoanRepayment;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.Member;
import com.lormevio.accounting.db.MemberCharge;
import com.lormevio.accounting.db.RecycleBin;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.db.ShareBooks;
import com.lormevio.accounting.db.TransferCycle;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.UserChargeRelation;
import com.lormevio.accounting.db.UserImages;
import com.lormevio.accounting.db.Wish;
import com.lormevio.accounting.db.WishCharge;
import com.lormevio.accounting.db.ormlite.JZDao;
import com.lormevio.accounting.db.ormlite.JZFastQuery;
import com.lormevio.accounting.db.ormlite.JZWhere;
import com.lormevio.accounting.service.RecycleBinApi;
import com.lormevio.accounting.service.VersionProvider;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.DateFormats;
import com.lormevio.accounting.utils.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implements RecycleBinApi. The only state is the version provider and a logger, so one instance
 * can serve any user and context.
 */
public class RecycleBinManager implements RecycleBinApi {

    /**
     * Read by generateDefaultData, restoreOne and removeRecycleBinItems; every row those paths
     * change is stamped with the returned maximum version plus one.
     */
    private VersionProvider versionProvider;
    private Logger logger = new Logger();

    public RecycleBinManager(VersionProvider versionProvider) {
        this.versionProvider = versionProvider;
    }

    /**
     * Entry type 1 marks a fund account. The account's update time becomes both the add date and
     * the update time, and operation type 0 puts the entry in the list that loadRecycleBinItems
     * selects.
     */
    private static RecycleBin toRecycleBin(FundAccount fundAccount) {
        RecycleBin recycleBin = new RecycleBin(fundAccount.getUserId(),
                1, fundAccount.getFundId());
        // The add date must equal the write date on the rows deleted together with this account,
        // because restoreTables and the counts in buildRecycleBinDetail match rows by exactly that
        // value.
        recycleBin.setAddDate(fundAccount.getUpdateTime());
        recycleBin.setUpdateTime(fundAccount.getUpdateTime());
        recycleBin.setOperationType(0);
        recycleBin.setVersion(fundAccount.getVersion());
        return recycleBin;
    }

    /**
     * Type 0 is a charge, keyed by its charge id; the dates, operation type and version follow the
     * same layout as the fund account entry.
     */
    private static RecycleBin toRecycleBin(UserCharge userCharge) {
        RecycleBin recycleBin = new RecycleBin(userCharge.getUserId(),
                0, userCharge.getChargeId());
        recycleBin.setAddDate(userCharge.getUpdateTime());
        recycleBin.setUpdateTime(userCharge.getUpdateTime());
        recycleBin.setOperationType(0);
        recycleBin.setVersion(userCharge.getVersion());
        return recycleBin;
    }

    /**
     * Type 2 is a books record, keyed by its books id.
     */
    private static RecycleBin toRecycleBin(BooksType booksType) {
        RecycleBin recycleBin = new RecycleBin(booksType.getUserId(),
                2, booksType.getBooksId());
        recycleBin.setAddDate(booksType.getUpdateTime());
        recycleBin.setUpdateTime(booksType.getUpdateTime());
        recycleBin.setOperationType(0);
        recycleBin.setVersion(booksType.getVersion());
        return recycleBin;
    }

    /**
     * Type 3 is a wish. Unlike the other types it takes both dates from the wish's write date, the
     * same value buildRecycleBinDetail later matches wish charges against.
     */
    private static RecycleBin toRecycleBin(Wish wish) {
        RecycleBin recycleBin = new RecycleBin(wish.getUserId(),
                3, wish.getWishId());
        recycleBin.setAddDate(wish.getWriteDate());
        recycleBin.setUpdateTime(wish.getWriteDate());
        recycleBin.setOperationType(0);
        recycleBin.setVersion(wish.getVersion());
        return recycleBin;
    }

    /**
     * Builds the whole bin for a user who has no entries yet. It returns false without writing
     * when any entry for the user exists, so it inserts at most once per user. It returns true
     * after inserting, and false when any step throws, with the error logged.
     */
    @Deprecated
    @Override
    public boolean generateDefaultData(Context context,
                                       String userId) {
        DBHelper helper = DBHelper.getInstance(context);
        try {
            QueryBuilder<RecycleBin, String> checkQb = helper.getRecycleBinDao()
                    .queryBuilder();
            checkQb.where().eq("cuserid", userId);
            if (checkQb.countOf() > 0) {
                return false;
            }
            // 修复老版本资金账户与流水的写入时间
            long baseVersion = versionProvider.getMaxVersion(context, userId);
            fixOldTimes(context, userId, baseVersion);
            List<RecycleBin> recycleBinList = new ArrayList<>();
            // 生成已删除账本数据
            QueryBuilder<BooksType, String> qbBooksType = helper.getBooksTypeDao()
                    .queryBuilder();
            // and(2) combines the two preceding eq clauses with AND, giving this user's books
            // whose operatortype is 2; the fund account query below uses the same pattern.
            qbBooksType.where().eq("cuserid", userId)
                    .eq("operatortype", 2)
                    .and(2);
            for (BooksType booksType : qbBooksType.query()) {
                recycleBinList.add(toRecycleBin(booksType));
            }
            // 生成已删除的资金账户回收数据
            QueryBuilder<FundAccount, String> qbFa = helper.getFundAccountDao()
                    .queryBuilder();
            qbFa.where().eq("cuserid", userId)
                    .eq("operatortype", 2)
                    .and(2);
            for (FundAccount fundAccount : qbFa.query()) {
                recycleBinList.add(toRecycleBin(fundAccount));
            }
            {
                // 生成已经删除的流水记录
                final String JUST_CHARGE_SQL = context
                        .getString(R.string.recycleBinJustChargeDeleteIds);
                // The raw query from the string resource is read by position: column 0 of each row
                // is a charge id, and the charge is then loaded by that id to build its entry.
                List<String[]> r = helper.getUserChargeDao().queryRaw(JUST_CHARGE_SQL, userId).getResults();
                Dao<UserCharge, String> dao = helper.getUserChargeDao();
                for (String[] s : r) {
                    UserCharge userCharge = dao.queryForId(s[0]);
                    recycleBinList.add(toRecycleBin(userCharge));
                }
            }
            // 将所有数据按照更新时间的顺序进行排序
            Collections.sort(recycleBinList, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBins((RecycleBin) lhs, (RecycleBin) rhs);
                }

                public int compareBins(RecycleBin lhs, RecycleBin rhs) {
                    return Long.valueOf(lhs.getUpdateTime().getTime())
                            .compareTo(rhs.getUpdateTime().getTime());
                }
            });
            // 执行最终的保存
            helper.getRecycleBinDao().create(recycleBinList);
            return true;
        } catch (Exception e) {
            logger.d("generateDefaultDataForUser failed!", e);
            return false;
        }
    }

    /**
     * 修复老版本的资金账户与流水与记录的写入时间
     *
     * @param context     上下文
     * @param userId      待处理的用户ID
     * @param baseVersion 当前版本号，修复后的版本号为其加1
     * @return 返回修复的影响行数
     */
    private int fixOldTimes(Context context, String userId,
                            long baseVersion) {
        final DBHelper helper = DBHelper.getInstance(context);
        // The write lock covers every update pass, and the finally block releases it even on
        // failure. No transaction is used, so an exception resets the returned total to 0 but does
        // not undo updates that already ran.
        helper.getWriteLock().lock();
        int total = 0;
        try {
            final Dao<UserCharge, String> userChargeDao = helper
                    .getUserChargeDao();
            int changed;
            // Every rewritten row gets the same version string. For example, baseVersion 57 stamps
            // iversion "58" on all of them.
            final String version = String.valueOf(baseVersion + 1);
            final String sql_fa_uc = context
                    .getString(R.string.recycleBinDateTimeFixer_FA_UserCharge);
            // Each resource query in this method is read by position: column 0 is the id of the
            // row to update, and column 1 is the write date to set on it.
            List<String[]> rs = helper.getFundAccountDao()
                    .queryRaw(sql_fa_uc, userId).getResults();
            for (String[] fa_res : rs) {
                // updateRaw runs the given SQL as written, so the charge DAO also executes the
                // statements aimed at other tables further down.
                changed = userChargeDao.updateRaw(
                        "update bk_user_charge set cwritedate = ?, iversion=?  where ichargeid = ? ",
                        fa_res[1], version, fa_res[0]);
                total += changed;
            }
            final String sql_fa_cred = context
                    .getString(R.string.recycleBinDateTimeFixer_FA_CreditExtra);
            List<String[]> rs_cred = helper.getCreditDao()
                    .queryRaw(sql_fa_cred, userId).getResults();
            final String sql_fa_remind = context
                    .getString(R.string.recycleBinDateTimeFixer_FA_Remind);
            // Credit rows carry a card id in column 0, which selects charges by ccardid, and an
            // optional remind id in column 2. The remind update runs only when that id is
            // non-empty, and it receives the card id twice as its last two arguments.
            for (String[] res : rs_cred) {
                changed = userChargeDao.updateRaw(
                        "update bk_user_charge set cwritedate = ?, iversion=?  where ccardid = ? ",
                        res[1], version, res[0]);
                total += changed;
                if (!TextUtils.isEmpty(res[2])) {
                    changed = helper.getRemindDao().updateRaw(sql_fa_remind,
                            res[1], version, res[2], res[0], res[0]);
                    total += changed;
                }
            }
            final String sql_fa_loan = context
                    .getString(R.string.recycleBinDateTimeFixer_FA_LoanOwed);
            List<String[]> rs_loan = helper.getFundAccountDao()
                    .queryRaw(sql_fa_loan, userId).getResults();
            // Loan rows use the same layout as credit rows: bk_loan is updated by loanid, then the
            // linked remind is updated when column 2 is non-empty.
            for (String[] loan_res : rs_loan) {
                changed = userChargeDao.updateRaw(
                        "update bk_loan set cwritedate = ?, iversion=?  where loanid = ? ",
                        loan_res[1], version, loan_res[0]);
                total += changed;
                if (!TextUtils.isEmpty(loan_res[2])) {
                    changed = helper.getRemindDao().updateRaw(sql_fa_remind,
                            loan_res[1], version, loan_res[2], loan_res[0],
                            loan_res[0]);
                    total += changed;
                }
            }
            final String sql_fa_autoconfig = context
                    .getString(R.string.recycleBinDateTimeFixer_FA_AutoConfig);
            List<String[]> rs_autoconfig = helper
                    .getFundAccountDao().queryRaw(sql_fa_autoconfig, userId).getResults();
            // Charge period configs are rewritten by iconfig, and transfer cycles below by
            // icycleid, both with the same date and version.
            for (String[] cf_res : rs_autoconfig) {
                changed = userChargeDao.updateRaw(
                        "update bk_charge_period_config set cwritedate = ?, iversion=?  where iconfig = ? ",
                        cf_res[1], version, cf_res[0]);
                total += changed;
            }
            final String sql_fa_trans = context
                    .getString(R.string.recycleBinDateTimeFixer_FA_TransferCycle);
            List<String[]> rs_trans = helper.getFundAccountDao()
                    .queryRaw(sql_fa_trans, userId).getResults();
            for (String[] trans_res : rs_trans) {
                changed = userChargeDao.updateRaw(
                        "update bk_transfer_cycle set cwritedate = ?, iversion=?  where icycleid = ? ",
                        trans_res[1], version, trans_res[0]);
                total += changed;
            }
            // The two resource queries with the BK prefix feed the same charge and period-config
            // updates as the passes above, with ids and dates taken from the same column
            // positions.
            final String sql_bk_uc = context
                    .getString(R.string.recycleBinDateTimeFixer_BK_UserCharge);
            List<String[]> rs_bk_uc = helper.getFundAccountDao()
                    .queryRaw(sql_bk_uc, userId).getResults();
            for (String[] bk_uc : rs_bk_uc) {
                changed = userChargeDao.updateRaw(
                        "update bk_user_charge set cwritedate = ?, iversion=?  where ichargeid = ? ",
                        bk_uc[1], version, bk_uc[0]);
                total += changed;
            }
            final String sql_bk_ac = context
                    .getString(R.string.recycleBinDateTimeFixer_BK_AutoConfig);
            List<String[]> rs_bk_ac = helper.getFundAccountDao()
                    .queryRaw(sql_bk_ac, userId).getResults();
            for (String[] bk_ac : rs_bk_ac) {
                changed = userChargeDao.updateRaw(
                        "update bk_charge_period_config set cwritedate = ?, iversion=?  where iconfig = ? ",
                        bk_ac[1], version, bk_ac[0]);
                total += changed;
            }
            if (total > 0) {
                logger.d("fixRecycleBinOldTime count=%d", total);
            }
        } catch (Exception e) {
            logger.d("fixRecycleBinOldTime failed!", e);
            total = 0;
        } finally {
            helper.getWriteLock().unlock();
        }
        return total;
    }

    /**
     * Returns the number of lines createOrUpdate reports as changed, or 0 when the charge is
     * skipped by the bill id length check below.
     */
    public static int saveRecycleBin(DBHelper helper, UserCharge charge) throws SQLException {
        // billId 不足4位的流水不进入回收站
        if (charge.getBillId().length() < 4)
            return 0;
        // createOrUpdate inserts a new entry or updates the existing one with the same id, so
        // saving the same record twice does not add a second row when the ids match.
        CreateOrUpdateStatus status = helper.getRecycleBinDao().createOrUpdate(toRecycleBin(charge));
        return status.getNumLinesChanged();
    }

    public static int saveRecycleBin(DBHelper helper, FundAccount fund) throws SQLException {
        CreateOrUpdateStatus status = helper.getRecycleBinDao().createOrUpdate(toRecycleBin(fund));
        return status.getNumLinesChanged();
    }

    public static int saveRecycleBin(DBHelper helper, BooksType booksType) throws SQLException {
        CreateOrUpdateStatus status = helper.getRecycleBinDao().createOrUpdate(toRecycleBin(booksType));
        return status.getNumLinesChanged();
    }

    public static int saveRecycleBin(DBHelper helper, Wish wish) throws SQLException {
        CreateOrUpdateStatus status = helper.getRecycleBinDao().createOrUpdate(toRecycleBin(wish));
        return status.getNumLinesChanged();
    }

    /**
     * 清除某个用户所有回收站数据
     *
     * @param context 应用上下文
     * @param userId  用户ID
     * @return 返回清除的行数
     */
    @Override
    public int clearUserRecycleBin(Context context,
                                   String userId) throws SQLException {
        // Rows are deleted outright rather than marked with an operation type, so
        // getRawChangesSince has nothing left to report about them.
        Dao<RecycleBin, String> dao = DBHelper.getInstance(context)
                .getRecycleBinDao();
        DeleteBuilder<RecycleBin, String> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq("cuserid", userId);
        return deleteBuilder.delete();
    }

    @Override
    public List<RecycleBin.Raw> getRawChangesSince(Context context, String userId, long baseVersion) throws SQLException {
        // Selects the user's entries, through the raw mapping, whose version exceeds baseVersion.
        // For example, base 40 returns entries at 41 and above, including entries restored or
        // removed since then, because those paths bump iversion.
        Dao<RecycleBin.Raw, String> dao = DBHelper.getInstance(context).getRawDao(RecycleBin.Raw.class);
        QueryBuilder<RecycleBin.Raw, String> qb = dao.queryBuilder();
        qb.where().eq("cuserid", userId).gt("iversion", baseVersion).and(2);
        return qb.query();
    }

    /**
     * Applies entries received from sync inside one transaction, under the write lock. Local
     * entries newer than baseVersion are moved first; then each incoming entry is inserted when no
     * local entry has the same cid and type, or written over the local one when its update time is
     * later. Returns false when the transaction throws SQLException.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean mergeRecycleBins(Context context, final Iterator<RecycleBin.Raw> rawIterator, final long baseVersion, final long newBaseVersion) {
        final DBHelper helper = DBHelper.getInstance(context.getApplicationContext());
        helper.getWriteLock().lock();
        try {
            return TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    JZDao<RecycleBin.Raw, String> dao = helper.getRawDao(RecycleBin.Raw.class);
                    //update local base version
                    UpdateBuilder<RecycleBin.Raw, String> upBuilder = dao.updateBuilder();
                    // Example: with baseVersion 40 and newBaseVersion 50, local entries at 41 and
                    // 45 both become 51. They stay above the new base of 50 and are still returned
                    // by getRawChangesSince with base 50.
                    upBuilder.updateColumnValue("iversion", newBaseVersion + 1);
                    upBuilder.where().gt("iversion", baseVersion);
                    upBuilder.update();
                    //begin merge
                    JZFastQuery<RecycleBin.Raw, String> q = dao.fastQuery().selectColumns("rid").selectColumns("cwritedate")
                            .where().eq("cid", JZWhere.ARG).eq("itype", JZWhere.ARG).and(2).build();
                    while (rawIterator.hasNext()) {
                        RecycleBin.Raw newer = rawIterator.next();
                        // The type is bound as a string because the fast query takes string
                        // arguments.
                        RecycleBin.Raw older = q.bindArgs(newer.cid, String.valueOf(newer.type)).queryForFirst();
                        if (older == null) {
                            dao.create(newer);
                        } else if (older.updateTime.compareTo(newer.updateTime) < 0) {
                            dao.update(newer);
                        }
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            logger.d("mergeBudgets failed", e);
            return false;
        } finally {
            helper.getWriteLock().unlock();
        }
    }

    /**
     * Runs when subscribed, holding the write lock for the whole restore. It emits the number of
     * rows changed (source rows plus the entry itself), emits 0 when the id is unknown or the
     * entry type is above 3, and passes any exception to onError.
     */
    @Override
    public Single<Integer> restoreOne(Context context, final String recycleBinId) {
        final Context appContext = context.getApplicationContext();
        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) {
                DBHelper dbHelper = DBHelper.getInstance(appContext);
                dbHelper.getWriteLock().lock();
                try {
                    final RecycleBin r = DBHelper.getInstance(appContext)
                            .getRecycleBinDao().queryForId(recycleBinId);
                    // Types 0 to 3 are the ones toRecycleBin produces; entries of higher types are
                    // left untouched.
                    if (r == null || r.getType() > 3) {
                        emitter.onSuccess(0);
                    } else {
                        emitter.onSuccess(TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                int result = 0;
                                // The version and time are taken once, so the restored source rows
                                // and the entry share the same iversion and the same new write
                                // date.
                                long baseVersion = versionProvider.getMaxVersion(appContext, r.getUserId());
                                Date updateTime = new Date();
                                result += restoreTables(dbHelper, r, updateTime, baseVersion);
                                // Operation type 1 removes the entry from loadRecycleBinItems,
                                // which only selects type 0, and the version bump makes the change
                                // visible to getRawChangesSince.
                                r.setOperationType(1);
                                r.setVersion(baseVersion + 1);
                                r.setUpdateTime(updateTime);
                                result += dbHelper.getRecycleBinDao().update(r);
                                return result;
                            }
                        }));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    dbHelper.getWriteLock().unlock();
                }
            }
        });
    }

    /**
     * restoreTables runs the same UPDATE on each class listed here. Each class needs a
     * DatabaseTable annotation, and its table needs operatortype, iversion and cwritedate columns,
     * plus cuserid for the first attempt.
     */
    private Class<?>[] restorableTables() {
        return new Class<?>[]{
                AutoConfig.class, BooksType.class,
                Budget.class, CreditExtra.class,
                CreditRepayment.class, ExpenseCharge.class,
                ExpenseProject.class, FixedFinanceProduct.class,
                FundAccount.class, FundBillType.class,
                LoanOwed.class, Member.class,
                MemberCharge.class, Remind.class,
                TransferCycle.class, UserBillType.class,
                UserCharge.class, UserImages.class,
                Wish.class, WishCharge.class, UserChargeRelation.class,
                HouseLoan.class, HouseLoanRepayment.class,
                AntCashNow.class, AntCashNowLoan.class
        };
    }

    /**
     * Undeletes, across every restorable table, the rows marked operatortype 2 whose cwritedate
     * equals the entry's add date. It sets operatortype 1, iversion ver + 1 and the new write
     * date, and returns the summed row counts.
     */
    private int restoreTables(DBHelper helper, RecycleBin r, Date newUpdate, long ver) throws Exception {
        int result = 0;
        // Both dates are formatted with the same write-date format, because the match is exact
        // equality with the formatted text; an add date that differs in any formatted field
        // matches no rows.
        String addDate = DateFormats.writeDateFormat().format(r.getAddDate());
        String update = DateFormats.writeDateFormat().format(newUpdate);
        for (Class<?> cls : restorableTables()) {
            DatabaseTable table = cls.getAnnotation(DatabaseTable.class);
            // A class without the annotation has no table name to update, so it is logged and
            // skipped rather than failing the restore.
            if (table == null) {
                Log.e("---", String.format("Restorable table %s does not have DatabaseTable annotation!!! Ignore restore", cls.getName()));
            } else {

                try {
                    String sql;
                    // For the fund table, rows with idisplay 0 also match even when operatortype
                    // is not 2, still limited to the same write date and user.
                    if ("bk_fund_info".equals(table.tableName())) {
                        // 恢复资金账户时，同时将资金账户设为显示状态(即idisplay=1)
                        sql = "update " + table.tableName() + " set operatortype = ?, iversion = ?, cwritedate= ?, idisplay = 1 where (operatortype = 2 or idisplay = 0) and cwritedate = ? and cuserid = ?";
                    } else {
                        sql = "update " + table.tableName() + " set operatortype = ?, iversion = ?, cwritedate= ? where operatortype = 2 and cwritedate = ? and cuserid = ?";
                    }
                    // Any exception from this update falls through to the retry below. The retry
                    // uses the plain form without cuserid, so for bk_fund_info it no longer
                    // includes the idisplay condition; an exception from the retry propagates and
                    // rolls back restoreOne's transaction.
                    result += helper.getUserChargeDao().updateRaw(sql, String.valueOf(1), String.valueOf(ver + 1), update, addDate, r.getUserId());
                } catch (Exception e) {
                    // 失败时去掉 cuserid 条件重试
                    String sql = "update " + table.tableName() + " set operatortype = ?, iversion = ?, cwritedate= ? where operatortype = 2 and cwritedate = ?";
                    result += helper.getUserChargeDao().updateRaw(sql, String.valueOf(1), String.valueOf(ver + 1), update, addDate);
                }
            }
        }
        return result;
    }

    /**
     * Emits the user's entries with operation type 0, latest add date first, each expanded by
     * buildRecycleBinDetail. When an entry's details cannot be built, the entry is logged and left
     * out instead of failing the whole list.
     */
    @Override
    public Single<List<RecycleBinItem>> loadRecycleBinItems(
            Context context, final String userId) {
        final Context appContext = context.getApplicationContext();
        return Single.create(new SingleOnSubscribe<List<RecycleBinItem>>() {
            @Override
            public void subscribe(SingleEmitter<List<RecycleBinItem>> emitter) {
                try {
                    DBHelper helper = DBHelper.getInstance(appContext);
                    QueryBuilder<RecycleBin, String> qb = helper.getRecycleBinDao()
                            .queryBuilder();
                    qb.where().eq("operatortype", 0)
                            .eq("cuserid", userId).and(2);
                    // 还需要以添加时间倒序排列
                    qb.orderBy("clientadddate", false);
                    List<RecycleBin> bins = qb.query();
                    List<RecycleBinItem> result = new ArrayList<>(bins.size());
                    // Collects the book ids from bk_share_books_member rows for this user with
                    // istate other than 0, into a set so each charge entry is checked in constant
                    // time.
                    List<String[]> r = helper.getShareBooksDao().queryRaw("select cbooksid from bk_share_books_member where istate != 0 and cmemberid = ?", userId).getResults();
                    Set<String> sharedBookSet = new HashSet<>(r.size());
                    for (String[] s : r) {
                        sharedBookSet.add(s[0]);
                    }
                    // The add date is shown with day precision only, formatted for the device's
                    // default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    for (RecycleBin bin : bins) {
                        try {
                            if (bin.getType() == 0) {
                                // Charge rows are loaded here only for filtering;
                                // buildRecycleBinDetail loads the same charge again.
                                UserCharge uc = helper.getUserChargeDao().queryForId(bin.getCid());
                                if (uc == null || sharedBookSet.contains(uc.getBooksId())) { //剔除已不存在的流水和共享账本的流水
                                    continue;
                                }
                            }
                            RecycleBinItem item = buildRecycleBinDetail(appContext, bin);
                            String writeDate = sdf.format(item.getRecycleBin().getAddDate());
                            item.setAddDateText(writeDate);
                            result.add(item);
                        } catch (Exception e) {
                            logger.d("read recycleBin detail data failed!->rb=" + bin);
                        }
                    }
                    emitter.onSuccess(result);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Fills a RecycleBinItem for the entry's type with the source record and counts of related
     * rows, most of them matched by the entry's add date as their write date. Types outside 0 to 3
     * return an item holding only the entry. A missing source row leads to an exception when it is
     * dereferenced, which loadRecycleBinItems catches.
     */
    private RecycleBinItem buildRecycleBinDetail(Context appContext,
                                                 RecycleBin rb) throws SQLException {
        RecycleBinItem item = new RecycleBinItem(rb);
        DBHelper helper = DBHelper.getInstance(appContext);
        QueryBuilder<?, String> countQb;
        switch (rb.getType()) {
            case 0:
                UserCharge charge = helper.getUserChargeDao()
                        .queryForId(rb.getCid());
                UserBillType billType = BillTypeLookup.queryChargeBillType(
                        appContext, rb.getCid());
                charge.setUserBillType(billType);
                item.setCharge(charge);
                // Books found in the local books table supply the name and the member names;
                // otherwise the id is looked up among shared books.
                if (!TextUtils.isEmpty(charge.getBooksId())) {
                    BooksType booksType = helper.getBooksTypeDao().queryForId(charge.getBooksId());
                    if (booksType != null) {
                        item.setBooksName(booksType.getName());
                        item.setShareBooks(false);
                        List<String[]> rs = helper.getMemberChargeDao().queryRaw(
                                "select bm.cname from bk_member_charge mc inner join bk_member bm on mc.cmemberid = bm.cmemberid where mc.ichargeid = ? ",
                                charge.getChargeId()).getResults();
                        // Joins member names with commas and then drops the trailing one, so rows
                        // A and B give "A,B". No rows leave an empty string, which the default
                        // further down replaces.
                        StringBuilder membersStringBuilder = new StringBuilder();
                        for (String[] names : rs) {
                            membersStringBuilder.append(names[0]);
                            membersStringBuilder.append(",");
                        }
                        if (membersStringBuilder.length() > 0) {
                            membersStringBuilder.deleteCharAt(membersStringBuilder.length() - 1);
                        }
                        item.setMemberNames(membersStringBuilder.toString());
                    } else {
                        // 共享账本的账本
                        ShareBooks shareBook = helper.getShareBooksDao().queryForId(charge.getBooksId());
                        item.setBooksName(shareBook.getName());
                        item.setShareBooks(true);
                    }
                }
                if (TextUtils.isEmpty(item.getMemberNames())) {
                    // 即便是共享账本的记账，也是需要有消费者
                    item.setMemberNames("我");
                }
                break;
            case 1:
                FundAccount fa = helper.getFundAccountDao().queryForId(rb.getCid());
                item.setFundAccount(fa);
                // 查询资金账户下的相关记录数
                if (FundAccount.isCreditTypeAccount(fa.getParent().getFundId())) {
                    QueryBuilder<CreditExtra, Long> countDebtQb = helper
                            .getCreditDao().queryBuilder();
                    countDebtQb.where()
                            .eq("cfundid", fa.getFundId())
                            .eq("operatortype", 2).and(2);
                    countQb = helper.getRemindDao().queryBuilder();
                    countQb.where().eq("cuserid", fa.getUserId())
                            .eq("operatortype", 2)
                            .eq("cwritedate", rb.getAddDate()).and(3);
                    countQb.join("cremindid", "cremindid", countDebtQb);
                    item.setRemindCount(countQb.countOf());
                } else if ("10"
                        .equals(fa.getParent().getFundId()) ||
                        "11"
                                .equals(fa.getParent().getFundId())) {
                    // For parent fund id "10" or "11", counts loans in which any of cetarget,
                    // ctargetfundid or cthefundid is this account. or(3) folds the last three eq
                    // clauses into one OR, and and(4) gives cuserid AND operatortype AND
                    // cwritedate AND (that OR).
                    QueryBuilder<LoanOwed, String> countDebtQb = helper
                            .getLoanOwedDao().queryBuilder();
                    countDebtQb.where()
                            .eq("cuserid", fa.getUserId())
                            .eq("operatortype", 2)
                            .eq("cwritedate", rb.getAddDate())
                            .eq("cetarget", fa.getFundId())
                            .eq("ctargetfundid", fa.getFundId())
                            .eq("cthefundid", fa.getFundId()).or(3)
                            .and(4);
                    item.setLoanCount(countDebtQb.countOf());
                    countQb = helper.getRemindDao().queryBuilder();
                    countQb.where().eq("operatortype", 2)
                            .eq("cuserid", fa.getUserId()).and(2);
                    countQb.join("cremindid", "cremindid", countDebtQb);
                    item.setRemindCount(countQb.countOf());
                }
                // Charge, auto-config and transfer-cycle counts apply to every fund account,
                // whatever its parent type.
                countQb = helper.getUserChargeDao().queryBuilder();
                countQb.where().eq("cuserid", fa.getUserId())
                        .eq("operatortype", 2)
                        .eq("cwritedate", rb.getAddDate())
                        .eq("ifunsid", fa.getFundId())
                        .and(4);
                item.setChargeCount(countQb.countOf());
                countQb = helper.getAutoConfigDao().queryBuilder();
                countQb.where().eq("cuserid", fa.getUserId())
                        .eq("operatortype", 2)
                        .eq("cwritedate", rb.getAddDate())
                        .eq("ifunsid", fa.getFundId())
                        .and(4);
                item.setAutoConfigCount(countQb.countOf());
                countQb = helper.getTransferCycleDao().queryBuilder();
                // or(2) pairs the transfer-out and transfer-in clauses, and and(4) combines
                // cuserid, that pair, operatortype and cwritedate.
                countQb.where().eq("cuserid", fa.getUserId())
                        .eq("ctransferoutaccountid",
                                fa.getFundId())
                        .eq("ctransferinaccountid",
                                fa.getFundId()).or(2)
                        .eq("operatortype",
                                2)
                        .eq("cwritedate", rb.getAddDate())
                        .and(4);
                item.setTransferCycleCount(countQb.countOf());
                break;
            case 2:
                BooksType booksType = helper.getBooksTypeDao().queryForId(rb.getCid());
                item.setBooksType(booksType);
                // 查询账本下的流水数
                countQb = helper.getUserChargeDao().queryBuilder();
                countQb.where().eq("cuserid", booksType.getUserId())
                        .eq("operatortype", 2)
                        .eq("cwritedate", rb.getAddDate())
                        .eq("cbooksid", booksType.getBooksId())
                        .and(4);
                item.setChargeCount(countQb.countOf());
                countQb = helper.getAutoConfigDao().queryBuilder();
                countQb.where().eq("cuserid", booksType.getUserId())
                        .eq("operatortype", 2)
                        .eq("cwritedate", rb.getAddDate())
                        .eq("cbooksid", booksType.getBooksId())
                        .and(4);
                item.setAutoConfigCount(countQb.countOf());
                // Unlike the other counts, the budget count selects rows whose operatortype is not
                // 2 and does not filter by the add date.
                countQb = helper.getBudgetDao().queryBuilder();
                countQb.where().eq("cbooksid", booksType.getBooksId())
                        .eq("cuserid", booksType.getUserId())
                        .ne("operatortype", 2).and(3);
                item.setBudgetCount(countQb.countOf());
                break;
            case 3:
                Wish wish = helper.getWishDao().queryForId(rb.getCid());
                item.setWish(wish);
                double totalIncome = 0;
                // Wish charges are matched by the wish's own write date, the value toRecycleBin
                // also used as the entry's add date.
                List<WishCharge> wishChargeList = helper.getWishChargerDao().queryBuilder().where()
                        .eq("wishid", wish.getWishId())
                        .eq("cwritedate", wish.getWriteDate())
                        .and(2).query();
                for (WishCharge wishCharge : wishChargeList) {
                    // Type 0 wish charges add to the total and all other types subtract. For
                    // example, 100 in with 30 and 20 out gives 50 before rounding.
                    if (wishCharge.getType() == 0) {
                        totalIncome += wishCharge.getMoney();
                    } else {
                        totalIncome -= wishCharge.getMoney();
                    }
                }
                item.setWishMoney(AmountFormatter.round(totalIncome));
                break;
        }
        return item;
    }

    /**
     * Marks the given entries with operation type 2 instead of deleting them, so they leave the
     * list while the change stays versioned for getRawChangesSince; source rows are not touched.
     * Emits the number of entries updated. Unknown ids and entries not at operation type 0 are
     * skipped, so repeating a call emits 0 for them.
     */
    @Override
    public Single<Integer> removeRecycleBinItems(
            Context context, final String userId,
            final String... recycleBinIds) {
        final Context appContext = context.getApplicationContext();
        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) {
                DBHelper dbHelper = DBHelper.getInstance(appContext);
                dbHelper.getWriteLock().lock();
                try {
                    // One version and one time serve the whole batch. For example, a maximum
                    // version of 12 stamps every updated entry with 13.
                    long baseVersion = versionProvider.getMaxVersion(appContext, userId);
                    Dao<RecycleBin, String> dao = DBHelper.getInstance(appContext)
                            .getRecycleBinDao();
                    int deleted = 0;
                    Date newUpdateTime = new Date();
                    // With no ids passed the loop does nothing, and the subscriber receives 0.
                    for (String rbId : recycleBinIds) {
                        RecycleBin bin = dao.queryForId(rbId);
                        if (bin != null && bin.getOperationType() == 0) {
                            bin.setOperationType(2);
                            bin.setUpdateTime(newUpdateTime);
                            bin.setVersion(baseVersion + 1);
                            deleted += dao.update(bin);
                        }
                    }
                    emitter.onSuccess(deleted);
                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    dbHelper.getWriteLock().unlock();
                }
            }
        });
    }
}
