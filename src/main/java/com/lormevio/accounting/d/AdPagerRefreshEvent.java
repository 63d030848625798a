package com.lormevio.accounting.d;

/** The ad header was (re)created and should load its ads. */
public class AdPagerRefreshEvent {
}
