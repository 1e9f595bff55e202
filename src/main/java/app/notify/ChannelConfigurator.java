/*
 * Static helpers that build the app's notification channels and adjust Notification.Builder
 * instances. Channel helpers change the channel passed in and return nothing, while builder
 * helpers return the same builder so calls can be chained. Channel settings such as sound,
 * vibration, lights and badge only take effect if they are applied before the channel is
 * registered with NotificationManager, since the system keeps a registered channel's user-facing
 * settings fixed after that.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Abstract with only static members, so it serves as a namespace and cannot be instantiated
 * directly.
 */
public abstract class ChannelConfigurator {

    /**
     * Builders and posted notifications refer to channels by these ids; changing one creates a
     * separate channel on devices that already registered the old id.
     */
    public static final String URGENT_CHANNEL = "signal_alerts";
    public static final String QUIET_CHANNEL = "signal_closed";

    /**
     * The id here is a literal rather than a constant, so any builder targeting this channel must
     * repeat it exactly.
     */
    public static NotificationChannel createMonitorChannel() {
        // Canal de importancia minima para o monitoramento persistente.
        return new NotificationChannel(
                "monitor_persistent",
                "Monitoramento ativo",
                NotificationManager.IMPORTANCE_MIN
        );
    }

    public static Notification.Builder createBuilder(Context ctx, String channelId) {
        return new Notification.Builder(ctx, channelId);
    }

    public static void setGroupAlertAll(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    public static Notification.Builder disableBadgeIcon(Notification.Builder builder) {
        // Desativa o indicador no icone do app (launcher badge).
        return builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void setAlertDescription(NotificationChannel channel) {
        channel.setDescription("Alerta com som quando um novo sinal é aberto");
    }

    public static void silenceChannel(NotificationChannel channel) {
        // Canal sem som.
        channel.setSound(null, null);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void enableChannelVibration(NotificationChannel channel) {
        // Ativa a vibração no canal.
        channel.enableVibration(true);
    }

    public static Notification.Builder setNoTimeout(Notification.Builder builder) {
        return builder.setTimeoutAfter(0L);
    }

    public static Notification.Builder clearShortcutId(Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    public static Notification.Builder clearSettingsText(Notification.Builder builder) {
        return builder.setSettingsText(null);
    }

    public static void setVibrationDescription(NotificationChannel channel) {
        channel.setDescription("Vibração (sem som) quando um sinal é fechado");
    }

    /**
     * Channel of the new-signal alerts, with sound and vibration.
     */
    public static NotificationChannel createUrgentChannel() {
        // High importance lets the alert make noise and show as a heads-up notification. Only the
        // description is set here, so vibration, lights and badge stay at the channel defaults
        // unless the separate helpers are called before registration.
        NotificationChannel channel = new NotificationChannel(URGENT_CHANNEL, "Novos sinais",
                NotificationManager.IMPORTANCE_HIGH);
        setAlertDescription(channel);
        return channel;
    }

    /**
     * Channel of the closed-signal notices, with a short vibration and no sound.
     */
    public static NotificationChannel createQuietChannel() {
        // Default importance sits below the urgent channel, so these notices do not show as
        // heads-up notifications. As above, only the description is applied here.
        NotificationChannel channel = new NotificationChannel(QUIET_CHANNEL, "Sinais fechados",
                NotificationManager.IMPORTANCE_DEFAULT);
        setVibrationDescription(channel);
        return channel;
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }
}
