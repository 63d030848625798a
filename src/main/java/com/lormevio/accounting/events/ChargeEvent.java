package com.lormevio.accounting.events;

/** Charges changed, so budgets are to be recomputed. */
public class ChargeEvent {
}
