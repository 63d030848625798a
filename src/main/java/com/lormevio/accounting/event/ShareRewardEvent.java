package com.lormevio.accounting.event;

/** A share earned its reward. */
public class ShareRewardEvent {
}
