package com.lormevio.accounting.service;

import android.content.Context;

import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.PrivilegeConfig;
import com.lormevio.accounting.utils.PermissionUtils;

import java.util.concurrent.Callable;

import io.reactivex.Single;

/** The VIP switches of each user (configs are stored under their own user). */
public class PrivilegeConfigService {

    /** The user's config, absent when none was saved. */
    public Single<PermissionUtils<PrivilegeConfig>> getPrivilegeConfig(final Context context, final String userId) {
        return Single.fromCallable(new Callable<PermissionUtils<PrivilegeConfig>>() {
            @Override
            public PermissionUtils<PrivilegeConfig> call() throws Exception {
                return new PermissionUtils<>(DBHelper.getInstance(context).getPrivilegeConfigDao().queryForId(userId));
            }
        });
    }

    /** Stores the config of the user, replacing the one saved; the number of rows written. */
    public Single<Long> saveConfig(final Context context, final String userId, final PrivilegeConfig config) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return (long) DBHelper.getInstance(context).getPrivilegeConfigDao().createOrUpdate(config).getNumLinesChanged();
            }
        });
    }

    /** As {@link #saveConfig}, with the arguments in the other order. */
    public Single<Integer> addConfig(final Context context, final PrivilegeConfig config, final String userId) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DBHelper.getInstance(context).getPrivilegeConfigDao().createOrUpdate(config).getNumLinesChanged();
            }
        });
    }
}
