package util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.notify.ChannelConfigurator;

import com.zalbeto.app.model.Kline;
import com.zalbeto.app.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Candle parsing and small helpers shared by the screens and the monitor service.
 */
public final class CandleUtils {

    private CandleUtils() {
    }

    /**
     * Today's date in the device time zone as "yyyy-MM-dd"; the key of the daily guest quota.
     */
    public static String today() {
        // Locale.US keeps ASCII digits whatever the device locale, so a stored date still matches
        // today's key after a locale change. A new formatter per call, since SimpleDateFormat is
        // not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Turns the market API's kline arrays [openTime, "open", "high", "low", "close", "volume",
     * ...] into candles, oldest first. Gson gives each number as a Double or a String; rows that
     * are too short or not numeric are skipped.
     */
    public static ArrayList<Kline> parseKlines(List rows) {
        ArrayList<Kline> out = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (rows == null) return out;
        for (Object row : rows) {
            if (!(row instanceof List)) continue;
            List fields = (List) row;
            // Index 5 (volume) must exist; fields after it are ignored.
            if (fields.size() < 6) continue;
            try {
                Kline k = new Kline();
                k.open = toDouble(fields.get(1));
                k.high = toDouble(fields.get(2));
                k.low = toDouble(fields.get(3));
                k.close = toDouble(fields.get(4));
                k.volume = toDouble(fields.get(5));
                out.add(k);
            } catch (RuntimeException ignored) {
                // A malformed row is dropped rather than failing the whole list.
            }
        }
        return out;
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        // Strings are trimmed before parsing. A non-numeric string or a null field (read as
        // "null") throws NumberFormatException, which drops the row.
        return Double.parseDouble(String.valueOf(value).trim());
    }

    /**
     * The new-signal alert, on the urgent channel.
     */
    public static Notification createNotification(Context ctx, String title, String text) {
        Notification.Builder builder = ChannelConfigurator.createBuilder(ctx, ChannelConfigurator.URGENT_CHANNEL);
        return finish(ctx, builder, title, text);
    }

    /**
     * The closed-signal notice, on the quiet channel.
     */
    public static Notification createMonitorNotification(Context ctx) {
        Notification.Builder builder = ChannelConfigurator.createBuilder(ctx, ChannelConfigurator.QUIET_CHANNEL);
        return finish(ctx, builder, "Sinal fechado", "Um sinal foi fechado; veja o histórico.");
    }

    private static Notification finish(Context ctx, Notification.Builder builder, String title, String text) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alert reuse one PendingIntent to
        // MainActivity; FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent openPI = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto cancel removes the notification once it is tapped.
        builder.setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(openPI)
                .setAutoCancel(true);
        ChannelConfigurator.setGroupAlertAll(builder);
        ChannelConfigurator.disableBadgeIcon(builder);
        ChannelConfigurator.setNoTimeout(builder);
        ChannelConfigurator.clearShortcutId(builder);
        return ChannelConfigurator.clearSettingsText(builder).build();
    }
}
