package com.lormevio.accounting.events;

/** Asks the account list to scroll to its top. */
public class ScrollToTopEvent {
}
