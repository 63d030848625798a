/*
 * Runs a two-way sync of a signed-in user's rows with the server. Under the database write lock it
 * gathers rows whose `iversion` is above the stored base version from each synced table, plus the
 * recycle-bin changes, and uploads them as a JSON file with MD5 signatures. It then merges the
 * server's `Packet` back in a transaction. `begin` and `end` keep a single running sync in
 * `syncingUserId` and `sessionId`, and a request made while one runs is refused. The server's
 * packet version becomes the user's base for the next sync. Data recovery uses the same merge
 * after deleting the user's synced rows.
 */
package com.lormevio.accounting.sync;

import android.content.Context;
import android.provider.Settings;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableInfo;
import com.jsoniter.JsonIterator;
import com.jsoniter.output.JsonStream;
import com.jsoniter.spi.TypeLiteral;
import com.lormevio.accounting.R;
import com.lormevio.accounting.d.RestoreResult;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.RecycleBin;
import com.lormevio.accounting.db.SyncRecord;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.ormlite.JZDao;
import com.lormevio.accounting.event.BooksRefreshEvent;
import com.lormevio.accounting.event.SessionEvent;
import com.lormevio.accounting.event.SyncDoneEvent;
import com.lormevio.accounting.event.SyncStartEvent;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.service.UserService;
import com.lormevio.accounting.utils.DateFormats;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.PreferenceUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Keeps a signed-in user's data in step with the server. A sync sends the rows changed since the last one (iversion
 * above the version it ended at) and takes in what other devices sent: the server's newer rows replace older local
 * ones; the recycle bin goes through the recycle bin service. It posts {@link SyncStartEvent}, {@link SyncDoneEvent}
 * (first sync of a user), {@link SessionEvent} and {@link BooksRefreshEvent}; a data recovery posts {@link RestoreResult}.
 */
public class SyncService {

    /**
     * The user id is appended, giving each user their own base version. 0 (unset) means the user
     * has not synced yet.
     */
    private static final String KEY_VERSION = "SP_SYNC_VERSION_";
    /**
     * Recycle-bin table name, used both as a packet key and in raw SQL.
     */
    private static final String BINS = "bk_recycle_bin";
    private static final Logger LOGGER = new Logger("SyncService");
    /**
     * Both fields are set and cleared in the synchronized `begin` and `end`; volatile lets other
     * threads read them.
     */
    private static volatile String syncingUserId;
    private static volatile String sessionId;

    /** The rows of a sync per table (with each table's id column), and the version the server's data is at. */
    public static class Packet {
        /**
         * The server's data version after this sync, stored as the next base.
         */
        public long version;
        /**
         * Table name mapped to the name of its id column; `rid` for the recycle bin.
         */
        public Map<String, String> keys = new HashMap<>();
        /**
         * Table name mapped to rows, with each row mapping column names to values as text and SQL
         * NULL kept as null.
         */
        public Map<String, List<Map<String, String>>> tables = new HashMap<>();
    }

    /** Syncs the user (the current one when null) on the worker thread; notify: tell the screens its start and end. */
    public static void startSync(Context context, boolean notify, String userId) {
        // Subscribed with no observer, so the result is dropped.
        sync(context.getApplicationContext(), notify, userId).subscribe();
    }

    /** A sync the screens are told of, run when subscribed: true when it ended well. */
    public Single<Boolean> syncBooks(Context context, String userId) {
        return sync(context.getApplicationContext(), true, userId);
    }

    /** Forgets the running sync (the session ended); a new one may start. */
    public static void stopSync(Context context) {
        // Clears both fields outside the lock used by `begin` and `end`.
        syncingUserId = null;
        sessionId = null;
    }

    /** The id of the sync running now; null when none is. */
    public static String getSessionId() {
        return sessionId;
    }

    public static String getSyncingUserId() {
        return syncingUserId;
    }

    private static Single<Boolean> sync(final Context context, final boolean notify, final String userId) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null argument means the current user. If that is null too, the call fails
                // without syncing.
                String uid = userId != null ? userId : JZApp.getCurrentUserId();
                // The early return sits outside the `try`, so a refused call does not run `end`
                // and clear the running sync's fields.
                if (uid == null || !begin(uid)) {
                    if (notify) {
                        JZApp.getAppStatus().post(new SyncStartEvent(false));
                    }
                    return false;
                }
                try {
                    // `getUser` runs on this worker thread. A missing user throws
                    // `NoSuchElementException` and ends up in `failed`.
                    return sync(context, notify, DataManager.getInstance().getUserService().getUser(context, uid).blockingGet());
                } catch (Exception e) {
                    LOGGER.error("sync failed", e);
                    // `String.valueOf` turns a null message into "null".
                    return failed(notify, -1, String.valueOf(e.getMessage()));
                } finally {
                    // Releases the fields only if this user still holds them.
                    end(uid);
                }
            }
        }).subscribeOn(JZApp.workerThread());
    }

    private static boolean sync(Context context, boolean notify, User user) throws Exception {
        // An unregistered user fails with code 0, and no request is sent.
        if (!user.isUserRegistered()) {
            return failed(notify, 0, context.getString(R.string.hint_no_login_sync_err));
        }
        if (notify) {
            JZApp.getAppStatus().post(new SyncStartEvent(true));
        }
        String userId = user.getUserId();
        long base = PreferenceUtils.getLong(context, KEY_VERSION + userId, 0);
        // Posted before the upload, whatever its outcome.
        if (base == 0) {
            JZApp.getAppStatus().post(new SyncDoneEvent());
        }
        DBHelper helper = DBHelper.getInstance(context);
        Packet upload = new Packet();
        long snapshot;
        // `snapshot` is read under the same lock as the rows, so merge can tell rows that were
        // sent (versions up to `snapshot`) from rows changed after the lock was released.
        helper.getWriteLock().lock();
        try {
            snapshot = DataManager.getInstance().getUserDataService().getMaxVersion(context, userId);
            for (TableInfo<?, String> table : syncedTables(helper)) {
                upload.keys.put(table.getTableName(), table.getIdField().getColumnName());
                upload.tables.put(table.getTableName(), rows(helper, table.getTableName(), userId, base));
            }
            List<Map<String, String>> bins = new ArrayList<>();
            // The recycle-bin service gives its changes since `base`, which are turned into text
            // rows like the other tables.
            for (RecycleBin.Raw bin : DataManager.getInstance().getRecycleBinService().getRawChangesSince(context, userId, base)) {
                bins.add(toRow(bin));
            }
            upload.keys.put(BINS, "rid");
            upload.tables.put(BINS, bins);
        } finally {
            helper.getWriteLock().unlock();
        }
        // Serialized after unlocking, so the network call does not hold the lock.
        byte[] json = JsonStream.serialize(upload).getBytes(StandardCharsets.UTF_8);
        long timestamp = System.currentTimeMillis();
        // The body's MD5 is sent, along with a second MD5 over user id, millisecond timestamp in
        // decimal and body MD5 joined as text. For example, "u1", 1000 and "ab…" hash "u11000ab…".
        String md5 = md5(json);
        // `execute` blocks on this worker thread.
        Response<ResponseBody> response = JZApp.getApiService().syncData(userId,
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                timestamp, "android", base, md5, md5((userId + timestamp + md5).getBytes(StandardCharsets.UTF_8)),
                MultipartBody.Part.createFormData("file", "sync.json", RequestBody.create(MediaType.parse("application/json"), json))).execute();
        // Throws on a non-2xx status; the outer `sync` catches it as code -1.
        ApiResponse<Packet> answer = read(response);
        if (!answer.isSuccess()) {
            // The stored base is unchanged, so the same rows are sent again next time.
            return failed(notify, answer.getCode(), answer.getDesc());
        }
        // Merges before storing the new base. If `merge` throws, the base stays put and the next
        // sync resends.
        boolean changed = merge(context, userId, answer.getResult(), base, snapshot);
        PreferenceUtils.putLong(context, KEY_VERSION + userId, answer.getResult().version);
        JZApp.getAppStatus().post(new SessionEvent(false, ApiResponse.CODE_SUCCESS, null));
        // Screens reload when they were told of the sync or when the merge changed data.
        if (notify || changed) {
            JZApp.getAppStatus().post(new BooksRefreshEvent(user));
        }
        return true;
    }

    /** Brings the user's data back to a backup on the server; posts {@link RestoreResult} (code 1 when done). */
    public static void startDataRecover(Context context, final String userId, final String backupId) {
        final Context app = context.getApplicationContext();
        JZApp.workerThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiResponse<Packet> answer = read(JZApp.getApiService().recoverUserData(backupId).execute());
                    // On a server failure nothing local is deleted.
                    if (answer.isSuccess()) {
                        DBHelper helper = DBHelper.getInstance(app);
                        long snapshot = DataManager.getInstance().getUserDataService().getMaxVersion(app, userId);
                        helper.getWriteLock().lock();
                        try {
                            for (TableInfo<?, String> table : syncedTables(helper)) {
                                // Deletes the user's rows from each synced table, so the merge
                                // below rebuilds them from the backup.
                                helper.getUserChargeDao().updateRaw("delete from " + table.getTableName() + " where cuserid = ?", userId);
                            }
                            DataManager.getInstance().getRecycleBinService().clearUserRecycleBin(app, userId);
                            // Passing `snapshot` as `base` makes the update meant for sent rows
                            // match nothing. With the local rows gone, every server row finds no
                            // local write date and is written.
                            merge(app, userId, answer.getResult(), snapshot, snapshot);
                        } finally {
                            helper.getWriteLock().unlock();
                        }
                        PreferenceUtils.putLong(app, KEY_VERSION + userId, answer.getResult().version);
                        JZApp.getAppStatus().post(new BooksRefreshEvent(DataManager.getInstance().getUserService().getUser(app, userId).blockingGet()));
                    }
                    // Posted on success and on server failure, with the server's code.
                    JZApp.getAppStatus().post(new RestoreResult(answer.getCode(), answer.getDesc()));
                } catch (Exception e) {
                    LOGGER.error("data recovery failed", e);
                    // Exceptions are reported with code -1.
                    JZApp.getAppStatus().post(new RestoreResult(-1, String.valueOf(e.getMessage())));
                }
            }
        });
    }

    /** Signs the user out: a last sync, then a new local user takes over (posted as a user change, and its books reloaded). */
    public static void startLogout(Context context) {
        final Context app = context.getApplicationContext();
        final String userId = JZApp.getCurrentUserId();
        // Logout goes on whether the sync succeeds, fails, errors, or is refused because another
        // sync runs. The consumer runs on the worker thread.
        sync(app, false, userId).onErrorReturnItem(false).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean synced) {
                JZApp.setUserToken("");
                // An empty id makes `getLocalUser` create a new user with a random id.
                PreferenceUtils.putString(app, UserService.KEY_CURRENT_USER, "");
                User guest = DataManager.getInstance().getUserService().getLocalUser(app).blockingGet();
                JZApp.setCurrentUser(guest);
                VipStateEvent event = new VipStateEvent(guest);
                // Marks that the user itself changed, not just its VIP state.
                event.userChanged = true;
                JZApp.getAppStatus().post(event);
                JZApp.getAppStatus().post(new BooksRefreshEvent(guest));
            }
        });
    }

    /**
     * Synchronized with `end`, so the check and the set happen together. Each accepted sync gets a
     * fresh session id.
     */
    private static synchronized boolean begin(String userId) {
        if (syncingUserId != null) {
            return false;
        }
        syncingUserId = userId;
        sessionId = UUID.randomUUID().toString();
        return true;
    }

    private static synchronized void end(String userId) {
        if (userId.equals(syncingUserId)) {
            syncingUserId = null;
            sessionId = null;
        }
    }

    private static boolean failed(boolean notify, int code, String desc) {
        // Session expiry is reported even for syncs the screens were not told of.
        if (notify || code == ApiResponse.CODE_SESSION_EXPIRED) {
            JZApp.getAppStatus().post(new SessionEvent(true, code, desc));
            // Carries the current user, which may differ from the user that was syncing.
            BooksRefreshEvent refresh = new BooksRefreshEvent(JZApp.getCurrentUser());
            refresh.success = false;
            JZApp.getAppStatus().post(refresh);
        }
        return false;
    }

    private static ApiResponse<Packet> read(Response<ResponseBody> response) throws java.io.IOException {
        if (!response.isSuccessful()) {
            throw new java.io.IOException("HTTP " + response.code());
        }
        // The anonymous `TypeLiteral` keeps the generic type `ApiResponse<Packet>` for jsoniter.
        return JsonIterator.deserialize(JZApp.getJsoniterConfig(), response.body().string(), new TypeLiteral<ApiResponse<Packet>>() {
        });
    }

    /** The tables the sync carries besides the recycle bin: those of SyncRecords with an id of their own. */
    @SuppressWarnings("unchecked")
    private static List<TableInfo<?, String>> syncedTables(DBHelper helper) {
        List<TableInfo<?, String>> tables = new ArrayList<>();
        for (Class<?> type : DBHelper.TABLES) {
            // The recycle bin is left out here because it is handled through its own service.
            if (SyncRecord.class.isAssignableFrom(type) && type != RecycleBin.class) {
                TableInfo<?, String> table = helper.getRawDao(type).getTableInfo();
                // Tables with no id field or a generated id are skipped.
                if (table.getIdField() != null && !table.getIdField().isGeneratedId()) {
                    tables.add(table);
                }
            }
        }
        return tables;
    }

    private static List<Map<String, String>> rows(DBHelper helper, String table, String userId, long base) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        GenericRawResults<String[]> results = helper.getUserChargeDao().queryRaw(
                "select * from " + table + " where cuserid = ? and iversion > ?", userId, String.valueOf(base));
        try {
            String[] columns = results.getColumnNames();
            for (String[] values : results) {
                Map<String, String> row = new HashMap<>();
                // Column names and values line up by index.
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], values[i]);
                }
                rows.add(row);
            }
        } finally {
            // Closes the results even when reading throws.
            results.close();
        }
        return rows;
    }

    /**
     * Takes in the server's rows (newer ones win, by write date). Rows sent up (versions base..snapshot) now have the
     * server's version; those changed while the sync ran move above both, to go with the next sync.
     */
    private static boolean merge(Context context, final String userId, final Packet packet, final long base, final long snapshot) throws Exception {
        final DBHelper helper = DBHelper.getInstance(context);
        // The top of both version ranges. Rows changed during the sync are moved above it.
        final long above = Math.max(packet.version, snapshot);
        List<RecycleBin.Raw> bins = new ArrayList<>();
        List<Map<String, String>> binRows = packet.tables.get(BINS);
        for (Map<String, String> row : binRows == null ? new ArrayList<Map<String, String>>() : binRows) {
            // Parsed before locking, so a bad number throws `NumberFormatException` before any
            // write.
            bins.add(toBin(row));
        }
        helper.getWriteLock().lock();
        try {
            // Version updates and row writes for all tables commit or roll back together.
            boolean changed = TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean changed = false;
                    for (TableInfo<?, String> table : syncedTables(helper)) {
                        String name = table.getTableName();
                        String key = table.getIdField().getColumnName();
                        // Must run before the next update. For example, with base 10, snapshot 20
                        // and server version 25, `above` is 25: rows at 21+ move to 26 and sent
                        // rows 11..20 get 25, so the next sync (base 25) sends only the 26s. Run
                        // the other way round, the rows just set to 25 would also be moved to 26.
                        helper.getUserChargeDao().updateRaw("update " + name + " set iversion = ? where cuserid = ? and iversion > ?",
                                String.valueOf(above + 1), userId, String.valueOf(snapshot));
                        helper.getUserChargeDao().updateRaw("update " + name + " set iversion = ? where cuserid = ? and iversion > ? and iversion <= ?",
                                String.valueOf(packet.version), userId, String.valueOf(base), String.valueOf(snapshot));
                        List<Map<String, String>> rows = packet.tables.get(name);
                        for (Map<String, String> row : rows == null ? new ArrayList<Map<String, String>>() : rows) {
                            // Looked up by key alone, not by user.
                            String[] local = helper.getUserChargeDao().queryRaw("select cwritedate from " + name + " where " + key + " = ?",
                                    row.get(key)).getFirstResult();
                            // The server row wins when there is no local row, the local write date
                            // is null, or the local date sorts before the server's as text. On
                            // equal dates the local row is kept.
                            if (local == null || local[0] == null || local[0].compareTo(String.valueOf(row.get("cwritedate"))) < 0) {
                                write(helper, table, row);
                                changed = true;
                            }
                        }
                    }
                    return changed;
                }
            });
            // Runs after the transaction commits, with the same `snapshot` and `above`.
            DataManager.getInstance().getRecycleBinService().mergeRecycleBins(context, bins.iterator(), snapshot, above);
            helper.getUserChargeDao().updateRaw("update " + BINS + " set iversion = ? where cuserid = ? and iversion > ? and iversion <= ?",
                    String.valueOf(packet.version), userId, String.valueOf(base), String.valueOf(snapshot));
            // Any incoming bin counts as a change, even if nothing was applied.
            return changed || !bins.isEmpty();
        } finally {
            helper.getWriteLock().unlock();
        }
    }

    private static void write(DBHelper helper, TableInfo<?, String> table, Map<String, String> row) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<String> values = new ArrayList<>();
        // Only columns both in the table and in the row are written. Extra server columns are
        // dropped, and `insert or replace` leaves table columns the row lacks at their defaults.
        for (FieldType field : table.getFieldTypes()) {
            if (row.containsKey(field.getColumnName())) {
                // A comma goes before each column but the first.
                columns.append(values.isEmpty() ? "" : ", ").append(field.getColumnName());
                marks.append(values.isEmpty() ? "?" : ", ?");
                values.add(row.get(field.getColumnName()));
            }
        }
        // Values are bound as parameters; only table and column names are joined into the SQL.
        helper.getUserChargeDao().updateRaw("insert or replace into " + table.getTableName() + " (" + columns + ") values (" + marks + ")",
                values.toArray(new String[0]));
    }

    private static Map<String, String> toRow(RecycleBin.Raw bin) {
        DateFormat format = DateFormats.writeDateFormat();
        Map<String, String> row = new HashMap<>();
        row.put("rid", bin.rid);
        row.put("cuserid", bin.userId);
        row.put("cid", bin.cid);
        row.put("itype", String.valueOf(bin.type));
        row.put("operatortype", String.valueOf(bin.operationType));
        row.put("iversion", String.valueOf(bin.version));
        // Null dates stay null, matching the null checks in `toBin`.
        row.put("cwritedate", bin.updateTime == null ? null : format.format(bin.updateTime));
        row.put("clientadddate", bin.addDate == null ? null : format.format(bin.addDate));
        return row;
    }

    private static RecycleBin.Raw toBin(Map<String, String> row) throws ParseException {
        DateFormat format = DateFormats.writeDateFormat();
        RecycleBin.Raw bin = new RecycleBin.Raw();
        bin.rid = row.get("rid");
        bin.userId = row.get("cuserid");
        bin.cid = row.get("cid");
        // A missing `itype`, `operatortype` or `iversion` makes the parse throw.
        bin.type = Integer.parseInt(row.get("itype"));
        bin.operationType = Integer.parseInt(row.get("operatortype"));
        bin.version = Long.parseLong(row.get("iversion"));
        bin.updateTime = row.get("cwritedate") == null ? null : format.parse(row.get("cwritedate"));
        bin.addDate = row.get("clientadddate") == null ? null : format.parse(row.get("clientadddate"));
        return bin;
    }

    private static String md5(byte[] data) throws Exception {
        // The `BigInteger` is positive, and `%032x` keeps leading zeros, so the result is 32 hex
        // digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
