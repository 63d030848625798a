package com.lormevio.accounting.event;

/** Asks for the books drawer. */
public class OpenDrawerEvent {
}
