package com.lormevio.accounting.events;

/** A charge shown in a list changed. */
public class ChargeUpdatedEvent {

    public final String chargeId;

    public ChargeUpdatedEvent(String chargeId) {
        this.chargeId = chargeId;
    }
}
