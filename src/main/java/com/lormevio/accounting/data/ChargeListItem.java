package com.lormevio.accounting.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A row of the account list: a day (type 0, with the day's income and spending) or a charge of
 * it (type 1 income, 2 spending).
 */
public class ChargeListItem {

    public final int type;
    /** The charge; null on a day row. */
    public final ChargeItemData chargeData;
    public final Date date;
    public double income;
    public double spending;

    private ChargeListItem(int type, ChargeItemData chargeData, Date date) {
        this.type = type;
        this.chargeData = chargeData;
        this.date = date;
    }

    /** The charges (newest day first) under a row of their day. */
    public static List<ChargeListItem> fromCharges(List<ChargeItemData> charges) {
        List<ChargeListItem> items = new ArrayList<>();
        ChargeListItem day = null;
        for (ChargeItemData charge : charges) {
            if (day == null || !day.date.equals(charge.getDate())) {
                day = new ChargeListItem(0, null, charge.getDate());
                items.add(day);
            }
            if (charge.getType() == 0) {
                day.income += charge.getMoney();
            } else {
                day.spending += charge.getMoney();
            }
            items.add(new ChargeListItem(charge.getType() == 0 ? 1 : 2, charge, charge.getDate()));
        }
        return items;
    }
}
