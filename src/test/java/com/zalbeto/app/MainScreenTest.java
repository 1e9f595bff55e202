/*
 * Covers the main screen's top bar and its start-up effects for a guest and for a logged-in user:
 * the notification permission request and the SignalMonitorService start, logout through a
 * confirmation dialog that ends the server session and wipes cookies, session and service, and the
 * language toggle. Services and activities started or stopped are read from Robolectric's shadows
 * of the application and the activity.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.zalbeto.app.service.SignalMonitorService;
import com.zalbeto.app.ui.LoginActivity;
import com.zalbeto.app.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.network.ApiClient;
import app.network.PersistentCookieJar;
import app.network.SecurePrefs;

public class MainScreenTest extends StubbedAppTest {

    /**
     * Started and stopped services are recorded on the application's shadow, not the activity's.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void guestAccountButtonOpensLoginAndNoMonitorRuns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A guest gets no permission prompt and no monitor service.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(shadowOf(app()).getNextStartedService());

        main.findViewById(R.id.topAuthButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInStartAsksNotificationPermissionAndStartsMonitor() {
        logIn("trader", "user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once logged in, start-up asks for POST_NOTIFICATIONS and starts the monitor service.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(SignalMonitorService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void confirmedLogoutEndsServerSessionAndWipesEverything() throws Exception {
        // A real stub login first, so there is a server session and a cookie for logout to remove;
        // logIn then writes the local session that the screen reads.
        ApiClient.getInstance(context()).api.login("login", "trader", "trader123").execute();
        logIn("trader", "user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.topAuthButton).performClick();
        // With a session, the same button shows a confirmation dialog, and nothing is removed
        // until it is confirmed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(api.sessions.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);

        assertTrue(api.sessions.isEmpty());
        assertTrue(ApiClient.getInstance(context()).cookieJar.cookies.isEmpty());
        // A new PersistentCookieJar reads only from storage, so an empty one shows the stored
        // cookies were cleared too, not just the live client's.
        assertTrue(new PersistentCookieJar(context()).cookies.isEmpty());
        assertFalse(SecurePrefs.createEncryptedPrefs(context(), "callapp_session_enc").getBoolean("logged_in", false));
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(SignalMonitorService.class.getName(), stopped.getComponent().getClassName());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK empties the task, leaving login as the only screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void languageButtonSwitchesBetweenPortugueseAndEnglish() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView language = controller.get().findViewById(R.id.topLanguageButton);
        // The label names the current language; a click switches to the other one.
        assertEquals("EN", language.getText().toString());

        language.performClick();
        assertEquals("pt", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The system recreates the screen for the new app locale; the label follows.
        controller.recreate();
        language = controller.get().findViewById(R.id.topLanguageButton);
        assertEquals("PT", language.getText().toString());
        language.performClick();
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }
}
