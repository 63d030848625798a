package com.lormevio.accounting.event;

/** A message was marked read. */
public class MessageReadEvent {
}
