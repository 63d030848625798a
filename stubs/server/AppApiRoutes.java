/*
 * Login checks a mobile number and password, creating the account when the request also names
 * cuserId, and returns a random token; user() later turns the accessToken header back into that
 * user, all under one lock on the State built lazily from app.json. A sync first checks the
 * multipart file against the md5Code and sign headers. It then answers with the stored rows above
 * the client's iversion, keeps each sent row that is new or has a later cwritedate, stamps it with
 * the next version and saves a copy as a backup. Recovery restores such a copy, marks rows it
 * lacks as deleted and returns every row. Successful answers carry code 1.
 */
package server;

import com.jsoniter.JsonIterator;
import com.jsoniter.ValueType;
import com.jsoniter.any.Any;
import com.jsoniter.output.JsonStream;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's own server (not the real one): sign-in and sessions, the user's synced data with a backup
 * per sync and recovery from one, and the screens' content (home, headlines, wallet, messages, VIP centre and
 * benefits, bind state, win-money check-in, the account tab's ad, share counts) from {@code app.json}, the
 * start-up config ("{server}" in it stands for this server), and share books (made for
 * a user, or joined by their secret key; one is seeded). Users are not VIP unless a test calls {@link #setVip}; no
 * payment endpoint exists here, so no payment succeeds.
 */
public final class AppApiRoutes {

    private static final int OK = 1;
    private static final int SESSION_EXPIRED = -5555;

    /** What the server keeps; made from the data file and changed by requests. */
    private static final class State {
        final Any seed;
        final Map<String, Map<String, String>> accounts = new HashMap<>();
        final Map<String, String> sessions = new HashMap<>();
        final Set<String> vips = new HashSet<>();
        final Map<String, Set<String>> marks = new HashMap<>();
        final Map<String, Integer> integrals = new HashMap<>();
        final Map<String, String> keys = new HashMap<>();
        final Map<String, Long> versions = new HashMap<>();
        final Map<String, Map<String, Map<String, Map<String, String>>>> data = new HashMap<>();
        final Map<String, List<Map<String, Object>>> backups = new HashMap<>();
        final Map<String, Object> startUp;
        /** Share books by id, each with its secret key; their members are marks("members", booksId). */
        final Map<String, Map<String, String>> shareBooks = new LinkedHashMap<>();

        State(Any seed) {
            this.seed = seed;
            startUp = new HashMap<>(seed.get("startUp").asMap());
            for (Any account : seed.get("accounts").asList()) {
                accounts.put(account.toString("mobileNo"), strings(account));
            }
            for (Any book : seed.get("shareBooks").asList()) {
                shareBooks.put(book.toString("booksId"), strings(book));
                marks("members", book.toString("booksId")).add(book.toString("creatorId"));
            }
        }

        /** A set of ids the user marked, by kind: read notifications, claimed benefits, followed topics, check-ins. */
        Set<String> marks(String kind, String userId) {
            return marks.computeIfAbsent(kind + ":" + userId, k -> new HashSet<>());
        }

        Map<String, Map<String, Map<String, String>>> data(String userId) {
            return data.computeIfAbsent(userId, k -> new HashMap<>());
        }
    }

    private AppApiRoutes() {
    }

    /** Test hook: makes the user VIP or not. */
    public static void setVip(String userId, boolean vip) throws Exception {
        State state = state(StubServer.start());
        synchronized (state) {
            if (vip) {
                state.vips.add(userId);
            } else {
                state.vips.remove(userId);
            }
        }
    }

    /** Test hook: every session ends, as when tokens expire. */
    public static void expireSessions() throws Exception {
        State state = state(StubServer.start());
        synchronized (state) {
            state.sessions.clear();
        }
    }

    /** Test hook: changes a field of the start-up config the server answers (null: none). */
    public static void setStartUp(String field, Object value) throws Exception {
        State state = state(StubServer.start());
        synchronized (state) {
            state.startUp.put(field, value);
        }
    }

    static void register(final StubServer server) {
        server.route("/user/login.go", request -> {
            State state = state(server);
            synchronized (state) {
                Map<String, String> account = state.accounts.get(request.param("cmobileNo"));
                if (account == null && request.param("cuserId") != null) {
                    account = new HashMap<>();
                    account.put("mobileNo", request.param("cmobileNo"));
                    account.put("password", request.param("cpwd"));
                    account.put("userId", request.param("cuserId"));
                    state.accounts.put(request.param("cmobileNo"), account);
                }
                if (account == null || !account.get("password").equals(request.param("cpwd"))) {
                    return fail(-1, "账号或密码错误");
                }
                String token = UUID.randomUUID().toString();
                state.sessions.put(token, account.get("userId"));
                Map<String, Object> login = new HashMap<>();
                login.put("userId", account.get("userId"));
                login.put("token", token);
                login.put("mobileNo", account.get("mobileNo"));
                login.put("nickName", account.get("nickName"));
                login.put("vipState", state.vips.contains(account.get("userId")) ? 1 : 0);
                return ok(login);
            }
        });
        server.route("/user/initUserData.go", request -> user(server, request, (state, userId) -> {
            Map<String, Map<String, Map<String, String>>> old = state.data.remove(request.param("oldUserId"));
            if (old != null && userId.equals(request.param("cuserId"))) {
                for (Map.Entry<String, Map<String, Map<String, String>>> table : old.entrySet()) {
                    for (Map<String, String> row : table.getValue().values()) {
                        row.put("cuserid", userId);
                    }
                    state.data(userId).computeIfAbsent(table.getKey(), k -> new LinkedHashMap<>()).putAll(table.getValue());
                }
            }
            return ok(null);
        }));
        server.route("/sync/syncdata.go", request -> user(server, request, (state, userId) -> {
            String file = filePart(request);
            String md5 = md5(file);
            if (!userId.equals(request.header("cuserid")) || !md5.equals(request.header("md5Code"))
                    || !md5(userId + request.header("timestamp") + md5).equals(request.header("sign"))) {
                return fail(-2, "同步数据校验失败");
            }
            Any upload = JsonIterator.deserialize(file);
            long base = Long.parseLong(request.header("iversion"));
            Map<String, Object> answer = changes(state, userId, base);
            long version = state.versions.getOrDefault(userId, 0L) + 1;
            boolean accepted = false;
            for (Map.Entry<String, Any> table : upload.get("tables").asMap().entrySet()) {
                state.keys.put(table.getKey(), upload.toString("keys", table.getKey()));
                Map<String, Map<String, String>> rows = state.data(userId).computeIfAbsent(table.getKey(), k -> new LinkedHashMap<>());
                for (Any sent : table.getValue().asList()) {
                    Map<String, String> row = strings(sent);
                    Map<String, String> held = rows.get(row.get(state.keys.get(table.getKey())));
                    if (held == null || String.valueOf(held.get("cwritedate")).compareTo(String.valueOf(row.get("cwritedate"))) < 0) {
                        row.put("iversion", String.valueOf(version));
                        rows.put(row.get(state.keys.get(table.getKey())), row);
                        accepted = true;
                    }
                }
            }
            if (accepted) {
                // the highest version always stands on a row, so a device that took in every row is at it
                state.versions.put(userId, version);
            }
            answer.put("version", state.versions.getOrDefault(userId, 0L));
            Map<String, Object> backup = new HashMap<>();
            backup.put("id", UUID.randomUUID().toString());
            backup.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            backup.put("tables", copy(state.data(userId)));
            state.backups.computeIfAbsent(userId, k -> new ArrayList<>()).add(backup);
            return ok(answer);
        }));
        server.route("/api/account/queryBackupList", request -> user(server, request, (state, userId) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> backup : state.backups.getOrDefault(userId, new ArrayList<>())) {
                Map<String, Object> entry = new HashMap<>(backup);
                entry.remove("tables");
                list.add(entry);
            }
            return ok(Map.of("list", list));
        }));
        server.route("/api/account/recoverUserData", request -> user(server, request, (state, userId) -> {
            for (Map<String, Object> backup : state.backups.getOrDefault(userId, new ArrayList<>())) {
                if (backup.get("id").equals(request.param("backId"))) {
                    @SuppressWarnings("unchecked")
                    Map<String, Map<String, Map<String, String>>> restored = copy((Map<String, Map<String, Map<String, String>>>) backup.get("tables"));
                    long version = state.versions.getOrDefault(userId, 0L) + 1;
                    String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                    for (Map.Entry<String, Map<String, Map<String, String>>> table : state.data(userId).entrySet()) {
                        Map<String, Map<String, String>> rows = restored.computeIfAbsent(table.getKey(), k -> new LinkedHashMap<>());
                        for (Map.Entry<String, Map<String, String>> row : table.getValue().entrySet()) {
                            if (!rows.containsKey(row.getKey())) {
                                // what came after the backup is deleted, so other devices drop it too
                                Map<String, String> gone = new HashMap<>(row.getValue());
                                gone.put("operatortype", "2");
                                gone.put("cwritedate", now);
                                rows.put(row.getKey(), gone);
                            }
                        }
                    }
                    for (Map<String, Map<String, String>> rows : restored.values()) {
                        for (Map<String, String> row : rows.values()) {
                            row.put("iversion", String.valueOf(version));
                        }
                    }
                    state.data.put(userId, restored);
                    state.versions.put(userId, version);
                    Map<String, Object> answer = changes(state, userId, 0);
                    answer.put("version", version);
                    return ok(answer);
                }
            }
            return fail(-1, "备份不存在");
        }));

        server.route("/api/config/get_banner", request -> ok(state(server).seed.get("home")));
        server.route("/api/config/get_headlines", request -> ok(Map.of("lines", state(server).seed.get("headlines"))));
        server.route("/api/push/getHistoryPushMsg", request -> ok(Map.of("items", state(server).seed.get("messages"))));
        server.route("/api/account/checkRemind", request -> ok(Map.of("count", state(server).seed.toString("skinVersion"))));
        server.route("/api/config/checkUpdate", request -> ok(state(server).seed.get("about")));
        server.route("/api/config/startUpNew", request -> {
            State state = state(server);
            synchronized (state) {
                return ok(JsonIterator.deserialize(JsonStream.serialize(state.startUp).replace("{server}", server.url())));
            }
        });
        server.route("/api/config/queryHomeAd", request -> ok(state(server).seed.get("homeAd")));
        server.route("/api/user/checkAccountState", request -> user(server, request, (state, userId) -> ok(null)));
        server.route("/api/user/getUserWarning", request -> user(server, request, (state, userId) -> ok(null)));
        server.route("/api/wallet/queryWalletMainPage", request -> user(server, request, (state, userId) -> ok(state.seed.get("wallet"))));
        server.route("/api/notification/getNotificationCount", request -> user(server, request, (state, userId) -> {
            int unread = 0;
            for (Any id : state.seed.get("notifications").asList()) {
                unread += state.marks("read", userId).contains(id.toString()) ? 0 : 1;
            }
            return ok(Map.of("count", unread));
        }));
        server.route("/api/notification/read", request -> user(server, request, (state, userId) -> {
            state.marks("read", userId).add(request.param("notificationId"));
            return ok(null);
        }));
        server.route("/api/user/query_isBind.go", request -> user(server, request, (state, userId) -> {
            boolean phone = false;
            for (Map<String, String> account : state.accounts.values()) {
                phone |= userId.equals(account.get("userId")) && account.get("mobileNo") != null;
            }
            return ok(Map.of("phoneBound", phone, "weixinBound", false, "qqBound", false));
        }));
        server.route("/api/vip/queryVipCenter", request -> user(server, request, (state, userId) -> {
            Map<String, Object> center = new HashMap<>(state.seed.get("vipCenter").asMap());
            center.put("vipStatus", state.vips.contains(userId) ? 1 : 0);
            return ok(center);
        }));
        server.route("/api/vip/queryVipBenefit", request -> user(server, request, (state, userId) -> {
            List<Map<String, String>> benefits = new ArrayList<>();
            for (Any seeded : state.seed.get("benefits").asList()) {
                Map<String, String> benefit = strings(seeded);
                benefit.put("receiveState", state.marks("claimed", userId).contains(benefit.get("benefitId")) ? "1" : "0");
                benefits.add(benefit);
            }
            return ok(Map.of("benefitList", benefits));
        }));
        server.route("/api/vip/receiveVipBenefit", request -> user(server, request, (state, userId) -> {
            if (!state.vips.contains(userId)) {
                return fail(-1, "开通会员后才能领取");
            }
            return state.marks("claimed", userId).add(request.param("bid")) ? ok(null) : fail(-1, "已经领取过了");
        }));
        server.route("/api/useracct/add_integral", request -> user(server, request, (state, userId) -> {
            state.integrals.merge(userId, 1, Integer::sum);
            return ok(Map.of("integral", state.integrals.get(userId)));
        }));
        server.route("/api/shareStatis/addShareNum", request -> {
            State state = state(server);
            synchronized (state) {
                // the ways each kind of content was shared
                state.marks("shared", request.param("shareType")).add(request.param("shareWay"));
                return ok(null);
            }
        });
        server.route("/api/topic/changeFollowStatus", request -> user(server, request, (state, userId) -> {
            for (String topicId : String.valueOf(request.param("topicIds")).split(",")) {
                if (!state.marks("followed", userId).remove(topicId)) {
                    state.marks("followed", userId).add(topicId);
                }
            }
            return ok(Map.of());
        }));
        server.route("/api/activity/winMoney/queryState", request -> user(server, request, (state, userId) ->
                state.marks("checkIn", userId).isEmpty() ? ok(state.seed.get("winMoney")) : fail(0, "今日已打卡")));
        server.route("/api/activity/winMoney/checkIn", request -> user(server, request, (state, userId) ->
                state.marks("checkIn", userId).add("today") ? ok(null) : fail(-1, "今日已打卡")));

        // share books: a new one gets a secret key, by which other users join it
        server.route("/chargebook/sharebook/add_shareBook.go", request -> user(server, request, (state, userId) -> {
            if (request.param("cbookName") == null || request.param("cbookName").isEmpty()) {
                return fail(-1, "请输入账本名称");
            }
            Map<String, String> book = new HashMap<>();
            book.put("booksId", UUID.randomUUID().toString());
            book.put("booksName", request.param("cbookName"));
            book.put("booksColor", request.param("cbookColor"));
            book.put("parentType", request.param("iparentType"));
            book.put("creatorId", userId);
            book.put("secretKey", UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.US));
            state.shareBooks.put(book.get("booksId"), book);
            state.marks("members", book.get("booksId")).add(userId);
            return ok(shareBook(book));
        }));
        server.route("/chargebook/sharebook/join_book.go", request -> user(server, request, (state, userId) -> {
            for (Map<String, String> book : state.shareBooks.values()) {
                if (book.get("secretKey").equalsIgnoreCase(String.valueOf(request.param("secretKey")))) {
                    state.marks("members", book.get("booksId")).add(userId);
                    return ok(Map.of("shareBook", shareBook(book)));
                }
            }
            return fail(-1, "暗号不正确，请核对后再输入");
        }));
    }

    /** A share book as the app reads it: without its secret key. */
    private static Map<String, Object> shareBook(Map<String, String> book) {
        Map<String, Object> answer = new HashMap<>(book);
        answer.remove("secretKey");
        answer.put("parentType", Integer.parseInt(book.get("parentType")));
        return answer;
    }

    private interface UserRoute {
        Object handle(State state, String userId) throws Exception;
    }

    /** Runs the route for the user of the request's session; an unknown or ended session gets code -5555. */
    private static Object user(StubServer server, StubServer.Request request, UserRoute route) throws Exception {
        State state = state(server);
        synchronized (state) {
            String userId = state.sessions.get(request.header("accessToken"));
            if (userId == null) {
                // the win-money entry is hidden (1000) for users without a session
                return request.path.startsWith("/api/activity/winMoney") ? fail(1000, "") : fail(SESSION_EXPIRED, "登录已过期，请重新登录");
            }
            return route.handle(state, userId);
        }
    }

    private static State state(StubServer server) throws Exception {
        synchronized (server.state) {
            State state = (State) server.state.get("app");
            if (state == null) {
                state = new State(server.seed("app"));
                server.state.put("app", state);
            }
            return state;
        }
    }

    /** The user's rows changed after the version, per table. */
    private static Map<String, Object> changes(State state, String userId, long base) {
        Map<String, List<Map<String, String>>> tables = new HashMap<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> table : state.data(userId).entrySet()) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> row : table.getValue().values()) {
                if (Long.parseLong(row.get("iversion")) > base) {
                    rows.add(row);
                }
            }
            tables.put(table.getKey(), rows);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("tables", tables);
        return answer;
    }

    private static Map<String, Map<String, Map<String, String>>> copy(Map<String, Map<String, Map<String, String>>> tables) {
        Map<String, Map<String, Map<String, String>>> copy = new HashMap<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> table : tables.entrySet()) {
            Map<String, Map<String, String>> rows = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, String>> row : table.getValue().entrySet()) {
                rows.put(row.getKey(), new HashMap<>(row.getValue()));
            }
            copy.put(table.getKey(), rows);
        }
        return copy;
    }

    private static Map<String, String> strings(Any object) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Any> field : object.asMap().entrySet()) {
            map.put(field.getKey(), field.getValue().valueType() == ValueType.NULL ? null : field.getValue().toString());
        }
        return map;
    }

    /** The content of the request's one multipart file. */
    private static String filePart(StubServer.Request request) {
        String type = request.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(request.body, StandardCharsets.UTF_8);
        int start = body.indexOf("\r\n\r\n", body.indexOf(boundary)) + 4;
        return body.substring(start, body.indexOf("\r\n" + boundary, start));
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static Map<String, Object> ok(Object result) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", OK);
        answer.put("desc", "");
        answer.put("result", result);
        return answer;
    }

    private static Map<String, Object> fail(int code, String desc) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("desc", desc);
        return answer;
    }
}
