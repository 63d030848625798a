package com.lormevio.accounting.recyclebin;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.UserBillType;

import java.sql.SQLException;

/** Finds the bill type of a charge, deleted or not. */
final class BillTypeLookup {

    private BillTypeLookup() {
    }

    static UserBillType queryChargeBillType(Context context, String chargeId) throws SQLException {
        Dao<UserBillType, String> dao = DBHelper.getInstance(context).getUserBillTypeDao();
        return dao.queryRaw("select bt.* from bk_user_bill_type bt join bk_user_charge uc on bt.cbillid = uc.ibillid"
                + " and bt.cuserid = uc.cuserid where uc.ichargeid = ?", dao.getRawRowMapper(), chargeId).getFirstResult();
    }
}
