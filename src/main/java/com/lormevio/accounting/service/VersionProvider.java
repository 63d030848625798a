package com.lormevio.accounting.service;

import android.content.Context;

/** The highest data version of a user on this device; each local change gets the next one. */
public interface VersionProvider {

    long getMaxVersion(Context context, String userId);
}
