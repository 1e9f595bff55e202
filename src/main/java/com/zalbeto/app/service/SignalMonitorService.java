/*
 * Keeps a foreground service alive with a low-priority ongoing notification and runs a polling
 * task on the main thread. onCreate registers three notification channels on Android O and later,
 * each with its own vibration, light and sound settings. onStartCommand posts the persistent
 * notification, then clears and re-posts the poll task. onDestroy removes the task. The handler
 * and task are shared fields, so every start command cancels any queued run before posting a new
 * one.
 */
package com.zalbeto.app.service;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import app.tasks.SignalPollTask;

import com.zalbeto.app.ui.MainActivity;

import app.notify.ChannelConfigurator;


public class SignalMonitorService extends Service {

    public static final int INIT_MARKER;
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Bound to the main looper, so the poll task runs on the UI thread no matter which thread
     * posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SignalPollTask pollTask = new SignalPollTask(this, 10);

    static {
        INIT_MARKER = 0;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Channels exist only from API 26 onward. On older versions the block is skipped, and
        // NotificationCompat ignores the channel id given to the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // getSystemService can return null, and in that case no channel is registered.
            if (nm != null) {
                // Canal do monitor em segundo plano
                NotificationChannel monitor = ChannelConfigurator.createMonitorChannel();
                ChannelConfigurator.disableVibration(monitor);
                ChannelConfigurator.disableLights(monitor);
                nm.createNotificationChannel(monitor);

                // Canal com som + vibração padrão
                NotificationChannel urgent = ChannelConfigurator.createUrgentChannel();
                ChannelConfigurator.enableLights(urgent);
                ChannelConfigurator.enableChannelVibration(urgent);
                // The pattern alternates off and on times in milliseconds: wait 0, vibrate 250,
                // pause 100, vibrate 250.
                urgent.setVibrationPattern(new long[]{0, 250, 100, 250});
                android.net.Uri alarmSound = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
                android.media.AudioAttributes attrs = new android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                // The usage and content type mark the sound as a notification sound, so it follows
                // the notification volume stream.
                urgent.setSound(alarmSound, attrs);
                nm.createNotificationChannel(urgent);

                // Canal com vibração curta
                NotificationChannel quiet = ChannelConfigurator.createQuietChannel();
                ChannelConfigurator.hideBadge(quiet);
                ChannelConfigurator.enableChannelVibration(quiet);
                // Starts at once with a single 120 ms pulse, shorter than the urgent channel's
                // double pulse.
                quiet.setVibrationPattern(new long[]{0, 120});
                ChannelConfigurator.silenceChannel(quiet);
                nm.createNotificationChannel(quiet);
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        // Abre o app ao tocar na notificação persistente
        Intent openIntent = new Intent(this, com.zalbeto.app.ui.MainActivity.class);
        PendingIntent openPI = PendingIntent.getActivity(this, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id is a literal; on O and later the notification goes to whichever
        // registered channel carries this id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "monitor_persistent");
        builder.setContentTitle("CallApp");
        builder.setContentText("Monitorando sinais em segundo plano");
        builder.setSmallIcon(android.R.drawable.stat_notify_sync);
        builder.setOngoing(true);
        builder.setContentIntent(openPI);
        // PRIORITY_MIN only takes effect below O; from O onward the channel's importance decides.
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        // The fixed id 1001 makes repeated start commands replace the same notification rather
        // than add new ones.
        startForeground(NOTIFICATION_ID, builder.build());

        // Removing before posting keeps repeated start commands from queuing a second copy of the
        // task.
        mainHandler.removeCallbacks(pollTask);
        mainHandler.post(pollTask);

        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent; the intent is never read here, so null is harmless.
        return START_STICKY;
    }

    @Override
    public final android.os.IBinder onBind(Intent intent) {
        // Returning null refuses every bind request; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Without this removal the main-looper handler would still run a queued poll after the
        // service is destroyed.
        mainHandler.removeCallbacks(pollTask);
    }
}
