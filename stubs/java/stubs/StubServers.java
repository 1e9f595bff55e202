/*
 * Starts the two stand-in servers (for the project's api.php and for the public market API),
 * written for tests and local runs, and holds the small HTTP helpers they share.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs both servers alone: {@code java stubs.StubServers [--data DIR] [--api-port N]
 * [--market-port N] [--min-version N]}. Ports default to 0 (a free port); data defaults to
 * stubs/data under the working directory. Prints both base URLs.
 */
public final class StubServers {

    /** Nulls are written, as PHP's json_encode does for empty columns. */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private StubServers() {
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        Path data = Path.of(opts.getOrDefault("--data", "stubs/data"));
        String min = opts.get("--min-version");
        ApiServer api = new ApiServer(data, min == null ? null : Integer.valueOf(min))
                .start(Integer.parseInt(opts.getOrDefault("--api-port", "0")));
        MarketServer market = new MarketServer(data)
                .start(Integer.parseInt(opts.getOrDefault("--market-port", "0")));
        System.out.println("api: " + api.baseUrl());
        System.out.println("market: " + market.baseUrl());
    }

    /** Decodes a form body or query string; a repeated name keeps its last value. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Sends a JSON body with the given status and closes the exchange. */
    static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
