/*
 * Runs SignalMonitorService as a Robolectric service against the stub while logged in and with
 * notification permission granted. The first poll only records the pending signals as id|ativo
 * keys in the signal_monitor preferences. Later polls, fired by moving the main looper's clock one
 * interval ahead, post id 1002 for a new pending signal and id 1003 for one that closed, and a
 * saved favourites set limits which new signals notify. Destroying the service must remove its
 * scheduled poll.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zalbeto.app.service.SignalMonitorService;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import app.tasks.SignalPollTask;

public class SignalMonitorTest extends StubbedAppTest {

    /**
     * Shadow of the notification manager, used to read posted notifications by id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void grantNotifications() {
        // Every test starts logged in with POST_NOTIFICATIONS granted, so the service is allowed
        // to post.
        logIn("trader", "user");
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /** Starts the service and waits for its first poll to record the pending ids. */
    private ServiceController<SignalMonitorService> startMonitor() {
        ServiceController<SignalMonitorService> controller =
                Robolectric.buildService(SignalMonitorService.class).create().startCommand(0, 1);
        // known_ids stays null until the first poll has been handled, which makes it a signal that
        // the service is ready.
        waitFor(() -> knownIds() != null);
        return controller;
    }

    private static Set<String> knownIds() {
        return context().getSharedPreferences("signal_monitor", Context.MODE_PRIVATE).getStringSet("known_ids", null);
    }

    /** Adds a pending signal to the server, shaped as the existing ones. */
    private void addPending(String id, String ativo) {
        synchronized (api) {
            // A deep copy, so changing id, symbol and result leaves signal 0 untouched.
            JsonObject s = api.signals.get(0).deepCopy();
            s.addProperty("id", id);
            s.addProperty("ativo", ativo);
            s.addProperty("resultado", "PENDING");
            api.signals.add(s);
        }
    }

    /** Lets the poll interval pass and waits until the poll's reply is handled. */
    private void nextPoll(BooleanSupplier handled) {
        // Advances the simulated clock by exactly one interval to fire the scheduled poll, then
        // waits for its reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SignalPollTask.MONITOR_INTERVAL_MS));
        waitFor(handled);
    }

    private String title(int id) {
        return notifications.getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void monitorStaysQuietFirstThenNotifiesNewAndClosedSignals() {
        ServiceController<SignalMonitorService> controller = startMonitor();
        SignalMonitorService service = controller.get();
        // The service runs in the foreground under notification id 1001.
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        // The first poll records all six pending signals and posts nothing for them.
        assertEquals(6, knownIds().size());
        assertNull(notifications.getNotification(1002));
        assertNull(notifications.getNotification(1003));

        addPending("900", "SOL");
        nextPoll(() -> knownIds().contains("900|SOL"));
        assertEquals("Novo sinal aberto", title(1002));
        assertNull(notifications.getNotification(1003));

        synchronized (api) {
            api.signals.get(0).addProperty("resultado", "WIN");
        }
        // Known ids are stored as id|ativo.
        String closedId = api.signals.get(0).get("id").getAsString() + "|" + api.signals.get(0).get("ativo").getAsString();
        // A signal that is no longer pending leaves the known set, and its close is notified under
        // 1003.
        nextPoll(() -> !knownIds().contains(closedId));
        assertEquals("Sinal fechado", title(1003));

        controller.destroy();
        // Destroy must remove the pending poll from the main handler.
        assertFalse(service.mainHandler.hasCallbacks(service.pollTask));
    }

    @Test
    public void withFavouritesOnlyFavouriteSignalsNotify() {
        context().getSharedPreferences("favorites", Context.MODE_PRIVATE).edit()
                .putStringSet("symbols", Set.of("SOL")).commit();
        startMonitor();

        addPending("901", "XRP");
        nextPoll(() -> knownIds().contains("901|XRP"));
        // XRP is not a favourite: it is recorded but stays silent.
        assertNull(notifications.getNotification(1002));

        // A lowercase sol matches the SOL favourite, while its key keeps the server's casing.
        addPending("902", "sol");
        nextPoll(() -> knownIds().contains("902|sol"));
        assertEquals("\u2b50 Novo sinal aberto (favorito)", title(1002));
    }
}
