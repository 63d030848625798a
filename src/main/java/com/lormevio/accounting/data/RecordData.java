package com.lormevio.accounting.data;

/** Posted on the app's bus when the user opens a charge of the account list to edit it. */
public class RecordData {

    public final ChargeItemData item;

    public RecordData(ChargeItemData item) {
        this.item = item;
    }
}
