package com.lormevio.accounting.event;

/** The VIP banner icon is to be hidden. */
public class BannerHideEvent {
}
