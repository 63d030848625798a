package com.lormevio.accounting.service;

import android.content.Context;
import android.text.TextUtils;

import com.lormevio.accounting.data.ChargeItemData;
import com.lormevio.accounting.data.TotalAmount;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DateFormats;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Queries over the charges that are not deleted. A charge is income or spending by its bill
 * type (itype 0 or 1); days are compared as "yyyy-MM-dd" text.
 */
public class ChargeService {

    /** All the user's books, for {@link #getTotalAmount}. */
    private static final int SCOPE_ALL_BOOKS = 3;

    private static final String FROM = " from bk_user_charge uc join bk_user_bill_type bt"
            + " on bt.cbillid = uc.ibillid and bt.cuserid = uc.cuserid where uc.operatortype != 2";
    private static final String SUMS = "select ifnull(sum(case when bt.itype = 0 then uc.imoney end), 0),"
            + " ifnull(sum(case when bt.itype = 1 then uc.imoney end), 0)" + FROM;
    /** Charges of a book: the user's own, or all members' in a share book. */
    private static final String OF_BOOK = " and uc.cbooksid = ? and (uc.cuserid = ?"
            + " or uc.cbooksid in (select cbooksid from bk_share_books))";

    /**
     * Income and spending of the user in one book, or in all the user's books (scope
     * {@link #SCOPE_ALL_BOOKS}), optionally between two days; share books count only when asked.
     */
    public Single<TotalAmount> getTotalAmount(final Context context, final String booksId, final int scope, final String userId,
                                              final Date start, final Date end, final boolean withShareBooks) {
        return Single.fromCallable(new Callable<TotalAmount>() {
            @Override
            public TotalAmount call() throws Exception {
                StringBuilder sql = new StringBuilder(SUMS).append(" and uc.cuserid = ?");
                List<String> args = new ArrayList<>(Collections.singletonList(userId));
                if (scope != SCOPE_ALL_BOOKS) {
                    sql.append(" and uc.cbooksid = ?");
                    args.add(booksId);
                }
                if (!withShareBooks) {
                    sql.append(" and uc.cbooksid not in (select cbooksid from bk_share_books)");
                }
                between(sql, args, start, end);
                double[] sums = sums(context, sql.toString(), args);
                return new TotalAmount(sums[0], sums[1]);
            }
        });
    }

    /** Income and spending of the user in a book over the month of the date: {income, spending}. */
    public Flowable<double[]> queryMonthSummary(final Context context, final String userId, final String booksId, final Date date) {
        return Flowable.fromCallable(new Callable<double[]>() {
            @Override
            public double[] call() throws Exception {
                StringBuilder sql = new StringBuilder(SUMS).append(" and uc.cuserid = ? and uc.cbooksid = ?");
                List<String> args = new ArrayList<>(Arrays.asList(userId, booksId));
                between(sql, args, month(date)[0], month(date)[1]);
                return sums(context, sql.toString(), args);
            }
        });
    }

    /** Income and spending of all members of a (share) book over the month of the date. */
    public Flowable<double[]> queryMonthSummaryByBook(final Context context, final String booksId, final Date date) {
        return Flowable.fromCallable(new Callable<double[]>() {
            @Override
            public double[] call() throws Exception {
                StringBuilder sql = new StringBuilder(SUMS).append(" and uc.cbooksid = ?");
                List<String> args = new ArrayList<>(Collections.singletonList(booksId));
                between(sql, args, month(date)[0], month(date)[1]);
                return sums(context, sql.toString(), args);
            }
        });
    }

    /** The user's spending in a book between two days, for all bill types ("all") or the given ids separated by commas. */
    public Single<Double> queryMonthTotal(final Context context, final String userId, final String booksId,
                                          final Date start, final Date end, final String billType) {
        return Single.fromCallable(new Callable<Double>() {
            @Override
            public Double call() throws Exception {
                StringBuilder sql = new StringBuilder(SUMS).append(" and uc.cuserid = ? and uc.cbooksid = ?");
                List<String> args = new ArrayList<>(Arrays.asList(userId, booksId));
                if (!"all".equals(billType)) {
                    String[] ids = billType.split(",");
                    sql.append(" and uc.ibillid in (").append(TextUtils.join(",", Collections.nCopies(ids.length, "?"))).append(")");
                    args.addAll(Arrays.asList(ids));
                }
                between(sql, args, start, end);
                return sums(context, sql.toString(), args)[1];
            }
        });
    }

    /**
     * The charges of a book on its latest {@code days} days with charges before the given day
     * (or up to today when it is null), newest first.
     */
    public Single<List<ChargeItemData>> queryCharges(final Context context, final String userId, final Date before,
                                                     final int days, final String booksId) {
        return Single.fromCallable(new Callable<List<ChargeItemData>>() {
            @Override
            public List<ChargeItemData> call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                DateFormat day = DateFormats.dayFormat();
                List<String> args = new ArrayList<>(Arrays.asList(booksId, userId));
                String beforeDay = "";
                if (before != null) {
                    beforeDay = " and uc.cbilldate < ?";
                    args.add(day.format(before));
                }
                List<String[]> found = helper.getUserChargeDao().queryRaw("select distinct uc.cbilldate" + FROM + OF_BOOK
                        + beforeDay + " order by uc.cbilldate desc limit " + days, args.toArray(new String[0])).getResults();
                List<ChargeItemData> charges = new ArrayList<>();
                if (found.isEmpty()) {
                    return charges;
                }
                args.add(found.get(found.size() - 1)[0]);
                for (String[] row : helper.getUserChargeDao().queryRaw("select uc.ichargeid, uc.cbilldate, uc.imoney,"
                        + " bt.itype, bt.cname, bt.ccoin, bt.ccolor, uc.cmemo" + FROM + OF_BOOK + beforeDay
                        + " and uc.cbilldate >= ? order by uc.cbilldate desc, uc.cwritedate desc", args.toArray(new String[0])).getResults()) {
                    charges.add(new ChargeItemData(row[0], day.parse(row[1]), Double.parseDouble(row[2]),
                            Integer.parseInt(row[3]), row[4], row[5], row[6], row[7]));
                }
                return charges;
            }
        });
    }

    /** How many charges the user has written. */
    public Single<Integer> getChargeCount(final Context context, final String userId) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return (int) DBHelper.getInstance(context).getUserChargeDao().queryRawValue(
                        "select count(*) from bk_user_charge where cuserid = ? and operatortype != 2", userId);
            }
        });
    }

    /** The days ("yyyy-MM-dd") from minDay to maxDay on which the user wrote charges, in order. */
    public Single<List<String>> getChargeDays(final Context context, final String userId, final String minDay, final String maxDay) {
        return Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> days = new ArrayList<>();
                for (String[] row : DBHelper.getInstance(context).getUserChargeDao().queryRaw("select distinct cbilldate"
                        + " from bk_user_charge where cuserid = ? and operatortype != 2 and cbilldate >= ? and cbilldate <= ?"
                        + " order by cbilldate", userId, minDay, maxDay).getResults()) {
                    days.add(row[0]);
                }
                return days;
            }
        });
    }

    /** The charge with its bill type; fails when there is none. */
    public Single<UserCharge> getCharge(final Context context, final String chargeId) {
        return Single.fromCallable(new Callable<UserCharge>() {
            @Override
            public UserCharge call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                UserCharge charge = helper.getUserChargeDao().queryForId(chargeId);
                if (charge == null) {
                    throw new NoSuchElementException("no charge " + chargeId);
                }
                charge.setUserBillType(helper.getUserBillTypeDao().queryForId(charge.getBillId()));
                return charge;
            }
        });
    }

    /** Writes a new charge (operatortype 0) or the changes of one (1), with the user's next data version. */
    public Single<UserCharge> saveCharge(final Context context, final UserCharge charge) {
        return Single.fromCallable(new Callable<UserCharge>() {
            @Override
            public UserCharge call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                helper.getWriteLock().lock();
                try {
                    boolean exists = helper.getUserChargeDao().idExists(charge.getChargeId());
                    charge.setOperationType(exists ? 1 : 0);
                    charge.setVersion(DataManager.getInstance().getUserDataService().getMaxVersion(context, charge.getUserId()) + 1);
                    charge.setUpdateTime(new Date());
                    helper.getUserChargeDao().createOrUpdate(charge);
                    return charge;
                } finally {
                    helper.getWriteLock().unlock();
                }
            }
        });
    }

    /** Adds the days from start to end, both included, each when given. */
    private static void between(StringBuilder sql, List<String> args, Date start, Date end) {
        if (start != null) {
            sql.append(" and uc.cbilldate >= ?");
            args.add(DateFormats.dayFormat().format(start));
        }
        if (end != null) {
            sql.append(" and uc.cbilldate <= ?");
            args.add(DateFormats.dayFormat().format(end));
        }
    }

    /** The first and the last day of the date's month. */
    private static Date[] month(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date first = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Date[]{first, calendar.getTime()};
    }

    private static double[] sums(Context context, String sql, List<String> args) throws SQLException {
        String[] row = DBHelper.getInstance(context).getUserChargeDao().queryRaw(sql, args.toArray(new String[0])).getFirstResult();
        return new double[]{Double.parseDouble(row[0]), Double.parseDouble(row[1])};
    }
}
