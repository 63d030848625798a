/*
 * Loads a charge by id, then the first bill type row matching that charge's cbillid and cuserid.
 * No operatortype filter applies, so deleted types are found too.
 */
package com.lormevio.accounting.recyclebin;

import android.content.Context;

import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.db.UserCharge;

import java.sql.SQLException;

/** Finds the bill type of a charge, deleted or not. */
final class BillTypeLookup {

    private BillTypeLookup() {
    }

    static UserBillType queryChargeBillType(Context context, String chargeId) throws SQLException {
        DBHelper helper = DBHelper.getInstance(context);
        // queryForId gives null for an unknown id, and getBillId then throws.
        UserCharge charge = helper.getUserChargeDao().queryForId(chargeId);
        return helper.getUserBillTypeDao().queryBuilder().where().eq("cbillid", charge.getBillId())
                .eq("cuserid", charge.getUserId()).and(2).queryForFirst();
    }
}
