package server;

import com.jsoniter.ValueType;
import com.jsoniter.any.Any;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad backends, from admob.json: the aggregation SDK's configuration per app id and
 * its reports (/admob/...), and the house network's ad server (/adm/...): ads, their landing page and
 * app (admob_app.apk), tracking. "{server}" in the data stands for this server. What the SDKs send is
 * kept, in order, in state "admob.events" ("report gdt startup display", "impression startup-1",
 * "track start", ...).
 */
public final class AdBackendRoutes {
    private AdBackendRoutes() {
    }

    static void register(StubServer server) {
        server.route("/admob/config", r -> find(server, "apps", r.param("appId")));
        server.route("/admob/event", r -> count(server, "event", r.param("adType"), r.param("platforms")));
        server.route("/admob/report", r -> count(server, "report", r.param("sdk"), r.param("adPosId"), r.param("event")));
        server.route("/adm/ad", r -> find(server, "houseAds", r.param("slot")));
        server.route("/adm/impression", r -> count(server, "impression", r.param("key")));
        server.route("/adm/click", r -> count(server, "click", r.param("key")));
        server.route("/adm/show", r -> count(server, "show", r.param("location")));
        server.route("/adm/track", r -> count(server, "track", r.param("type"), r.param("click"), r.param("x")));
        server.route("/adm/landpage", r -> count(server, "landpage", r.param("key"), r.param("event")));
        server.route("/adm/landing", r -> "<html><body><a href=\"" + server.url() + "/adm/app.apk\">app</a></body></html>");
        server.route("/adm/app.apk", r -> Files.readAllBytes(
                new File(System.getProperty("jz.server.data", "stubs/server"), "admob_app.apk").toPath()));
    }

    /** What the SDKs have sent so far. */
    @SuppressWarnings("unchecked")
    public static List<String> events(StubServer server) {
        return (List<String>) server.state.computeIfAbsent("admob.events", k -> new CopyOnWriteArrayList<String>());
    }

    /** The entry of the data file, as JSON; an unknown one is an error (HTTP 500). */
    private static Object find(StubServer server, String table, String key) throws Exception {
        Any entry = server.seed("admob").get(table, key == null ? "" : key);
        if (entry.valueType() == ValueType.INVALID) {
            throw new IllegalArgumentException("no " + table + " entry " + key);
        }
        return entry.toString().replace("{server}", server.url());
    }

    private static Object count(StubServer server, String... event) {
        events(server).add(String.join(" ", event));
        return "{}";
    }
}
