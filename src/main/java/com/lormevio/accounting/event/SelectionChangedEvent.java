package com.lormevio.accounting.event;

/** The selection of a list changed. */
public class SelectionChangedEvent {
}
