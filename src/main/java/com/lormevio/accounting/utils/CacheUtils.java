package com.lormevio.accounting.utils;

import com.lormevio.accounting.jz.JZApp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/** Small sets of strings kept between starts (e.g. the ids of messages already seen). */
public final class CacheUtils {

    private static final CacheUtils INSTANCE = new CacheUtils();

    public static CacheUtils getInstance() {
        return INSTANCE;
    }

    /** Emits the stored set (empty when none), which the subscriber may change. */
    public Observable<Set<String>> loadCache(final String key) {
        return Observable.fromCallable(new Callable<Set<String>>() {
            @Override
            public Set<String> call() {
                Set<String> saved = PreferenceUtils.getStringSet(JZApp.getContext(), key);
                return saved == null ? new HashSet<String>() : saved;
            }
        });
    }

    /** Replaces the stored set with the given values. */
    public void saveCache(String key, List<String> values) {
        PreferenceUtils.putStringSet(JZApp.getContext(), key, new HashSet<>(values));
    }
}
