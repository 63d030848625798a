package com.lormevio.accounting.event;

/** The unread messages badge is to be cleared. */
public class BadgeClearEvent {
}
