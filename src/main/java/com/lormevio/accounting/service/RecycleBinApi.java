package com.lormevio.accounting.service;

import android.content.Context;

import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.db.RecycleBin;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Single;

/** The recycle bin: deleted charges, fund accounts, books and wishes that can be restored. */
public interface RecycleBinApi {

    /** Fills an empty bin from rows deleted before the bin existed; false when it wasn't empty or failed. */
    @Deprecated
    boolean generateDefaultData(Context context, String userId);

    int clearUserRecycleBin(Context context, String userId) throws SQLException;

    /** The user's bins changed after the given version, as the sync sends them. */
    List<RecycleBin.Raw> getRawChangesSince(Context context, String userId, long baseVersion) throws SQLException;

    /** Takes in the bins the sync received; local changes after baseVersion move to newBaseVersion + 1. */
    boolean mergeRecycleBins(Context context, Iterator<RecycleBin.Raw> rawIterator, long baseVersion, long newBaseVersion);

    /** Brings back what the bin holds; the number of rows restored (0 when there is no such bin). */
    Single<Integer> restoreOne(Context context, String recycleBinId);

    /** The bins still to restore, newest first. */
    Single<List<RecycleBinItem>> loadRecycleBinItems(Context context, String userId);

    /** Empties the given bins for good; the number removed. */
    Single<Integer> removeRecycleBinItems(Context context, String userId, String... recycleBinIds);
}
