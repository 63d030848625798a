/*
 * Registers handlers on the StubServer that answer from the "yyad" seed data, wrapping results as
 * code 0 with data, or as a nonzero code with desc when a lookup or check fails. The lottery is
 * the only changing state: one map held in server.state, with every access locked on that map.
 * Participating needs both bindings and status 1000, and sets 3000. A getServerMessage poll after
 * drawDelayMillis moves 3000 to 4000. getBonus then sets 5000 and adds the bonus to the balance as
 * decimal strings. Article pages are 1-based slices clamped to the list's size.
 */
package server;

import com.jsoniter.ValueType;
import com.jsoniter.any.Any;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad backend that com.belnorex.yyad talks to (not the real one): ad positions and their pages,
 * activity and fund figures, the share-money lottery and article plates, all from {@code yyad.json}. The lottery's
 * state (status, balance) is kept in memory: participate, the draw after {@code drawDelayMillis}, collecting.
 */
final class YyAdRoutes {
    private static final String LOTTERY = "yyad.lottery";

    private YyAdRoutes() {
    }

    static void register(final StubServer server) {
        server.route("/api/commercials/query", request -> {
            Any data = server.seed("yyad");
            String pageId = request.param("pageId");
            if (pageId == null || pageId.isEmpty()) {
                Any position = data.get("positions", request.param("position"));
                return ok(found(position) ? position : Map.of("pages", List.of()));
            }
            Any ads = data.get("pageAds", pageId);
            return ok(Map.of("adDataList", found(ads) ? ads : List.of()));
        });
        server.route("/api/activity/query_activityParticipateState", request -> {
            Any activity = server.seed("yyad").get("activities", request.param("projectId"));
            return found(activity) ? ok(activity) : fail(-1, "活动不存在");
        });
        server.route("/api/dynamicFund/queryList", request -> {
            Any funds = server.seed("yyad").get("funds");
            List<Any> items = new ArrayList<>();
            for (String code : String.valueOf(request.param("fundCodes")).split(",")) {
                if (found(funds.get(code))) {
                    items.add(funds.get(code));
                }
            }
            return ok(Map.of("items", items));
        });
        server.route("/api/lottery/getServerMessage", request -> {
            Map<String, Object> lottery = lottery(server);
            synchronized (lottery) {
                if ((int) lottery.get("status") == 3000
                        && System.currentTimeMillis() - (long) lottery.get("participatedAt") >= (long) lottery.get("drawDelayMillis")) {
                    lottery.put("status", 4000);
                }
                return ok(Map.of("status", lottery.get("status"), "moneyText", lottery.get("moneyText")));
            }
        });
        server.route("/api/lottery/participate", request -> {
            Map<String, Object> lottery = lottery(server);
            synchronized (lottery) {
                boolean phone = (boolean) lottery.get("phoneBound");
                boolean identity = (boolean) lottery.get("identityBound");
                if (!phone || !identity) {
                    return fail(!phone && !identity ? -4014 : !phone ? -4001 : -4002, "请先完成绑定");
                }
                if ((int) lottery.get("status") != 1000) {
                    return fail(-1, "您已参与本期分钱");
                }
                lottery.put("status", 3000);
                lottery.put("participatedAt", System.currentTimeMillis());
                return ok(null);
            }
        });
        server.route("/api/lottery/getBonus", request -> {
            Map<String, Object> lottery = lottery(server);
            synchronized (lottery) {
                if ((int) lottery.get("status") != 4000) {
                    return fail(-1, "暂无可领取的奖金");
                }
                BigDecimal bonus = new BigDecimal((String) lottery.get("bonus"));
                lottery.put("status", 5000);
                lottery.put("balance", new BigDecimal((String) lottery.get("balance")).add(bonus).toPlainString());
                return ok(Map.of("info", Map.of("status", 5000, "bonus", bonus.toPlainString(), "balance", lottery.get("balance"))));
            }
        });
        server.route("/api/lottery/getDetail", request -> {
            Any detail = server.seed("yyad").get("details", request.param("projId"));
            return found(detail) ? ok(Map.of("detail", detail)) : fail(-1, "投注不存在");
        });
        server.route("/api/article/queryPlateAllArticle", request -> {
            Any plate = server.seed("yyad").get("plates", request.param("plateId"));
            if (!found(plate)) {
                return fail(-1, "版块不存在");
            }
            List<Any> articles = plate.get("articles").asList();
            int pageSize = Integer.parseInt(request.param("pageSize"));
            int pageNow = Integer.parseInt(request.param("pageNow"));
            int from = Math.min(articles.size(), (pageNow - 1) * pageSize);
            Map<String, Object> module = new LinkedHashMap<>(plate.get("module").asMap());
            module.put("articles", articles.subList(from, Math.min(articles.size(), from + pageSize)));
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("plateName", plate.get("plateName"));
            page.put("totalCount", articles.size());
            page.put("pageNow", pageNow);
            page.put("module", module);
            return ok(page);
        });
    }

    /** The lottery's state, started from the data file on first use (and after StubServer.reset()). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> lottery(StubServer server) throws java.io.IOException {
        Any seed = server.seed("yyad").get("lottery");
        return (Map<String, Object>) server.state.computeIfAbsent(LOTTERY, key -> {
            Map<String, Object> lottery = new LinkedHashMap<>();
            lottery.put("status", seed.toInt("status"));
            lottery.put("moneyText", seed.toString("moneyText"));
            lottery.put("bonus", seed.toString("bonus"));
            lottery.put("balance", seed.toString("balance"));
            lottery.put("phoneBound", seed.toBoolean("phoneBound"));
            lottery.put("identityBound", seed.toBoolean("identityBound"));
            lottery.put("drawDelayMillis", seed.toLong("drawDelayMillis"));
            lottery.put("participatedAt", 0L);
            return lottery;
        });
    }

    private static boolean found(Any any) {
        return any.valueType() != ValueType.INVALID && any.valueType() != ValueType.NULL;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("code", 0);
        response.put("data", data);
        return response;
    }

    private static Map<String, Object> fail(int code, String desc) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("code", code);
        response.put("desc", desc);
        return response;
    }
}
