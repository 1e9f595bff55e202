/*
 * Stand-in for the public market API (api/v3/klines and api/v3/ticker/price), written for tests
 * and local runs. It serves fixed 5-minute candles read from one CSV file per symbol.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Candles come from {data}/klines/SYMBOL.csv, oldest first, lines
 * openTime,open,high,low,close,volume ('#' starts a comment). The files hold 5m candles and are
 * served whatever interval is asked for.
 */
public class MarketServer extends StubServer {

    /** Symbol to candle rows, oldest first. */
    public final Map<String, List<String[]>> candles = new HashMap<>();

    public MarketServer(Path dataDir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir.resolve("klines"), "*.csv")) {
            for (Path f : files) {
                List<String[]> rows = new ArrayList<>();
                for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                    if (!line.isBlank() && !line.startsWith("#")) rows.add(line.trim().split(","));
                }
                candles.put(f.getFileName().toString().replace(".csv", ""), rows);
            }
        }
    }

    /** Binds 127.0.0.1 on the port (0 picks a free one) and starts serving. */
    public MarketServer start(int port) throws IOException {
        serve(port, Map.of("/api/v3/klines", this::klines, "/api/v3/ticker/price", this::prices));
        return this;
    }

    /** The newest limit candles (default 500), each as the 12-element array the public API sends. */
    private void klines(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServers.parseForm(ex.getRequestURI().getRawQuery());
        List<String[]> rows = candles.get(q.get("symbol"));
        if (rows == null) {
            invalidSymbol(ex);
            return;
        }
        int limit = 500;
        try {
            // Unlike the public API, no upper cap applies, and an unreadable limit falls back to
            // 500 instead of an error.
            limit = Integer.parseInt(q.getOrDefault("limit", "500"));
        } catch (NumberFormatException ignored) {
        }
        JsonArray out = new JsonArray();
        for (String[] c : rows.subList(Math.max(0, rows.size() - Math.max(0, limit)), rows.size())) {
            long open = Long.parseLong(c[0]);
            BigDecimal volume = new BigDecimal(c[5]);
            BigDecimal quote = volume.multiply(new BigDecimal(c[4]));
            JsonArray k = new JsonArray();
            k.add(open);
            for (int i = 1; i <= 5; i++) k.add(fmt(new BigDecimal(c[i])));
            // Close time assumes 5-minute candles whatever interval was asked. The public API
            // matches the requested interval.
            k.add(open + 299_999);
            k.add(fmt(quote));
            // Trade count and taker volumes are derived from volume here, not real figures.
            k.add(Math.max(1, quote.divide(BigDecimal.valueOf(2000), 0, RoundingMode.HALF_UP).longValue()));
            k.add(fmt(volume.divide(BigDecimal.valueOf(2))));
            k.add(fmt(quote.divide(BigDecimal.valueOf(2))));
            k.add("0");
            out.add(k);
        }
        StubServers.sendJson(ex, 200, out);
    }

    /** Last close of each symbol in the symbols JSON array, or of every symbol without one. */
    private void prices(HttpExchange ex) throws IOException {
        String param = StubServers.parseForm(ex.getRequestURI().getRawQuery()).get("symbols");
        List<String> symbols = new ArrayList<>(candles.keySet());
        if (param != null) {
            try {
                symbols = List.of(StubServers.GSON.fromJson(param, String[].class));
            } catch (RuntimeException e) {
                symbols = List.of("");
            }
        }
        JsonArray out = new JsonArray();
        for (String s : symbols) {
            List<String[]> rows = candles.get(s);
            if (rows == null || rows.isEmpty()) {
                invalidSymbol(ex);
                return;
            }
            JsonObject p = new JsonObject();
            p.addProperty("symbol", s);
            p.addProperty("price", fmt(new BigDecimal(rows.get(rows.size() - 1)[4])));
            out.add(p);
        }
        StubServers.sendJson(ex, 200, out);
    }

    private static void invalidSymbol(HttpExchange ex) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("code", -1121);
        err.addProperty("msg", "Invalid symbol.");
        StubServers.sendJson(ex, 400, err);
    }

    /** Eight decimals, as the public API writes prices and volumes. */
    private static String fmt(BigDecimal v) {
        return v.setScale(8, RoundingMode.HALF_UP).toPlainString();
    }
}
