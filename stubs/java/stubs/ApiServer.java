/*
 * Stand-in for the project's server (api.php), written for tests and local runs. It answers the
 * form posts of ApiService from users, signals and market context loaded from a data folder, and
 * keeps every change in memory only.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * POST {base}/api.php with a form field action. Reads users.json, signals.json and market.json
 * from the data folder. A session is the PHPSESSID cookie set by login.
 */
public class ApiServer extends StubServer {

    public static final String COOKIE = "PHPSESSID";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Lowest app_version accepted, or null to accept any. */
    public final Integer minAppVersion;
    public final Map<String, JsonObject> users = new HashMap<>();
    /** Every signal, pending and closed, in file order. */
    public final List<JsonObject> signals = new ArrayList<>();
    public final JsonObject market;
    /** Session id to username. */
    public final Map<String, String> sessions = new HashMap<>();

    public ApiServer(Path dataDir, Integer minAppVersion) throws IOException {
        this.minAppVersion = minAppVersion;
        for (JsonElement u : read(dataDir.resolve("users.json")).getAsJsonArray()) {
            users.put(u.getAsJsonObject().get("username").getAsString(), u.getAsJsonObject());
        }
        for (JsonElement s : read(dataDir.resolve("signals.json")).getAsJsonArray()) {
            signals.add(s.getAsJsonObject());
        }
        market = read(dataDir.resolve("market.json")).getAsJsonObject();
    }

    private static JsonElement read(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    /** Binds 127.0.0.1 on the port (0 picks a free one) and starts serving. */
    public ApiServer start(int port) throws IOException {
        serve(port, Map.of("/api.php", this::handle));
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServers.parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply;
        synchronized (this) {
            reply = answer(ex, form);
        }
        StubServers.sendJson(ex, 200, reply);
    }

    private JsonObject answer(HttpExchange ex, Map<String, String> form) {
        if (minAppVersion != null && !(parseInt(form.get("app_version"), -1) >= minAppVersion)) {
            return error("update_required");
        }
        String user = sessions.get(cookie(ex));
        switch (String.valueOf(form.get("action"))) {
            case "login": {
                JsonObject u = users.get(form.get("username"));
                if (u == null || !u.get("password").getAsString().equals(form.get("password"))) {
                    return error("invalid_credentials");
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(id, u.get("username").getAsString());
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; HttpOnly");
                JsonObject r = ok();
                r.add("username", u.get("username"));
                r.add("role", u.get("role"));
                return r;
            }
            case "logout":
                sessions.remove(cookie(ex));
                return ok();
            case "get_reliability_stats":
                return stats();
            case "get_pending_signals": {
                JsonObject r = ok();
                JsonArray pending = new JsonArray();
                for (JsonObject s : signals) if (isPending(s)) pending.add(s);
                r.add("pending", pending);
                for (Map.Entry<String, JsonElement> e : market.entrySet()) r.add(e.getKey(), e.getValue());
                JsonElement updated = market.get("btc_updated");
                if (updated == null || updated.isJsonNull() || updated.getAsString().isEmpty()) {
                    r.addProperty("btc_updated", LocalDateTime.now().format(TIME));
                }
                return r;
            }
            case "get_history_signals": {
                if (user == null) return error("not_logged_in");
                int limit = Math.max(0, parseInt(form.get("limit"), 20));
                int offset = Math.max(0, parseInt(form.get("offset"), 0));
                List<JsonObject> closed = closedNewestFirst();
                JsonArray page = new JsonArray();
                for (int i = offset; i < Math.min(closed.size(), offset + limit); i++) page.add(closed.get(i));
                JsonObject r = ok();
                r.add("signals", page);
                r.addProperty("total", closed.size());
                r.addProperty("pending", signals.stream().filter(ApiServer::isPending).count());
                r.addProperty("limit", limit);
                r.addProperty("offset", offset);
                return r;
            }
            case "update_result": {
                if (user == null || !"admin".equals(users.get(user).get("role").getAsString())) return error("forbidden");
                String result = String.valueOf(form.get("resultado")).toUpperCase();
                if (!result.equals("WIN") && !result.equals("LOSS")) return error("invalid_result");
                for (JsonObject s : signals) {
                    if (s.get("id").getAsString().equals(form.get("id"))) {
                        String now = LocalDateTime.now().format(TIME);
                        s.addProperty("resultado", result);
                        s.addProperty("status", "closed");
                        s.addProperty("closed_at", now);
                        s.addProperty("updated", now);
                        return ok();
                    }
                }
                return error("not_found");
            }
            default:
                return error("unknown_action");
        }
    }

    /**
     * Counts closed results. streak is the run of equal results at the newest end, maxStreak the
     * longest such run anywhere; grade and colours follow accuracy.
     */
    private JsonObject stats() {
        List<JsonObject> closed = closedNewestFirst();
        int wins = 0, maxStreak = 0, run = 0, streak = 0;
        String prev = null;
        for (JsonObject s : closed) {
            String res = result(s);
            if (res.equals("WIN")) wins++;
            run = res.equals(prev) ? run + 1 : 1;
            maxStreak = Math.max(maxStreak, run);
            prev = res;
        }
        while (streak < closed.size() && result(closed.get(streak)).equals(result(closed.get(0)))) streak++;
        double accuracy = closed.isEmpty() ? 0 : Math.round(wins * 1000.0 / closed.size()) / 10.0;
        String grade = accuracy >= 80 ? "A" : accuracy >= 70 ? "B" : accuracy >= 60 ? "C" : accuracy >= 50 ? "D" : "F";
        JsonObject r = ok();
        r.addProperty("total", closed.size());
        r.addProperty("wins", wins);
        r.addProperty("losses", closed.size() - wins);
        r.addProperty("accuracy", accuracy);
        r.addProperty("streak", streak);
        r.addProperty("maxStreak", maxStreak);
        r.addProperty("grade", grade);
        r.addProperty("accColor", accuracy >= 60 ? "#3FB950" : accuracy >= 50 ? "#D29922" : "#F85149");
        r.addProperty("gradeColor", switch (grade) {
            case "A" -> "#3FB950";
            case "B" -> "#58A6FF";
            case "C" -> "#D29922";
            case "D" -> "#DB6D28";
            default -> "#F85149";
        });
        return r;
    }

    /** WIN and LOSS signals, newest closed_at first. */
    private List<JsonObject> closedNewestFirst() {
        List<JsonObject> closed = new ArrayList<>();
        for (JsonObject s : signals) if (result(s).equals("WIN") || result(s).equals("LOSS")) closed.add(s);
        closed.sort(Comparator.comparing((JsonObject s) -> str(s, "closed_at")).reversed());
        return closed;
    }

    private static boolean isPending(JsonObject s) {
        return result(s).equals("PENDING") || result(s).equals("AUTO");
    }

    private static String result(JsonObject s) {
        return str(s, "resultado").toUpperCase();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(COOKIE + "=")) return p.substring(COOKIE.length() + 1);
            }
        }
        return "";
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("ok", true);
        return r;
    }

    private static JsonObject error(String code) {
        JsonObject r = new JsonObject();
        r.addProperty("ok", false);
        r.addProperty("error", code);
        return r;
    }
}
