package com.lormevio.accounting.event;

import com.lormevio.accounting.db.UserCharge;

/** A charge was added, changed or (type 2) removed; a book added, renamed or emptied posts type 2 with no charge. */
public class BooksChangedEvent {

    public final int type;
    public final UserCharge charge;

    public BooksChangedEvent(int type, UserCharge charge) {
        this.type = type;
        this.charge = charge;
    }
}
