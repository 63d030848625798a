package com.lormevio.accounting.event;

/** New home data (banners, popups) is cached. */
public class HomeDataEvent {
}
