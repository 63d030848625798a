package com.lormevio.accounting.service;

import android.content.Context;

import com.lormevio.accounting.data.CategoryGroup;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.UserBillType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/** The user's bill types (categories of charges). */
public class BillTypeService {

    /**
     * The parent categories of one kind (itype 0 income, 1 spending): the user's bill types
     * with no parent, each with the number of its categories.
     */
    public Single<List<CategoryGroup>> getCategoryGroups(final Context context, final String userId, final int type) {
        return Single.fromCallable(new Callable<List<CategoryGroup>>() {
            @Override
            public List<CategoryGroup> call() throws Exception {
                List<CategoryGroup> groups = new ArrayList<>();
                for (String[] row : DBHelper.getInstance(context).getUserBillTypeDao().queryRaw(
                        "select p.cbillid, p.cname, (select count(*) from bk_user_bill_type c where c.cparentid = p.cbillid"
                                + " and c.cuserid = p.cuserid and c.operatortype != 2) from bk_user_bill_type p"
                                + " where p.cuserid = ? and p.itype = ? and p.operatortype != 2"
                                + " and (p.cparentid is null or p.cparentid = '')",
                        userId, String.valueOf(type)).getResults()) {
                    groups.add(new CategoryGroup(row[0], row[1], Integer.parseInt(row[2])));
                }
                return groups;
            }
        });
    }

    /** The categories of one kind (itype 0 income, 1 spending) that charges are written to: those under a group. */
    public Single<List<UserBillType>> getBillTypes(final Context context, final String userId, final int type) {
        return Single.fromCallable(new Callable<List<UserBillType>>() {
            @Override
            public List<UserBillType> call() throws Exception {
                return DBHelper.getInstance(context).getUserBillTypeDao().queryBuilder().orderBy("cbillid", true).where()
                        .eq("cuserid", userId).eq("itype", type).ne("operatortype", 2).isNotNull("cparentid").and(4).query();
            }
        });
    }
}
