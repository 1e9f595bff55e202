/*
 * Drives the login screen under Robolectric against the stub server from StubbedAppTest, checking
 * what each submission leaves behind: the encrypted session preferences, the stub's session map,
 * the next started activity and whether the screen finishes. Each test builds a fresh
 * LoginActivity and fills it through submit, using waitFor where the outcome arrives later. The
 * last test calls the ApiClient singleton directly and clears its static instance, which forces a
 * new client that has to reload the session cookie from storage.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.zalbeto.app.ui.LoginActivity;
import com.zalbeto.app.ui.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.network.ApiClient;
import app.network.SecurePrefs;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class LoginTest extends StubbedAppTest {

    /**
     * Sets both fields and clicks the real button, so the activity's own click handler does all
     * validation and sending; it returns the same activity so calls can be chained.
     */
    private static LoginActivity submit(LoginActivity login, String user, String password) {
        login.usernameInput.setText(user);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        return login;
    }

    @Test
    public void rightPasswordSavesSessionAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "trader", "trader123");
        // Finishing marks the point where the login reply has been handled and the next screen
        // started; checking the session before that would race the reply.
        waitFor(login::isFinishing);

        // Opens the same encrypted preference file the app writes, so these checks see what a
        // later launch would read.
        SharedPreferences session = SecurePrefs.createEncryptedPrefs(context(), "callapp_session_enc");
        assertTrue(session.getBoolean("logged_in", false));
        assertEquals("trader", session.getString("username", null));
        assertEquals("user", session.getString("role", null));
        // Exactly one stub session, so the click sent a single login request.
        assertEquals(1, api.sessions.size());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyUsernameOrPasswordShowsErrorAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty user, a whitespace-only user and an empty password; the same activity is
        // reused, and each case overwrites both fields.
        String[][] cases = {{"", "trader123"}, {"   ", "trader123"}, {"trader", ""}};
        for (String[] c : cases) {
            submit(login, c[0], c[1]);
            assertEquals(View.VISIBLE, login.errorText.getVisibility());
            assertEquals(login.getString(R.string.login_error_empty), login.errorText.getText().toString());
            // setLoading(true) runs only just before a request is sent.
            assertTrue(login.loginButton.isEnabled());
        }
        waitFor(() -> true);
        assertTrue(api.sessions.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordAndUnreachableServerShowTheirErrors() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "trader", "wrong");
        // A wrong password still reaches the server, so the error only appears once the reply has
        // come back.
        waitFor(() -> login.errorText.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_error_invalid), login.errorText.getText().toString());
        assertTrue(login.loginButton.isEnabled());

        // With both stub servers stopped, the request fails to connect and the screen shows the
        // network error rather than the invalid-credentials one.
        api.stop();
        market.stop();
        submit(login, "trader", "trader123");
        waitFor(() -> login.errorText.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_error_network), login.errorText.getText().toString());
        assertTrue(login.loginButton.isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void existingSessionSkipsTheScreen() {
        // logIn stores a session before the activity is created, so the screen forwards to main
        // during setup without any input.
        logIn("trader", "user");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The session cookie of a login is stored, reloaded by a new client and sent back. */
    @Test
    public void sessionCookieSurvivesANewClient() throws Exception {
        // Runs the login call synchronously, so the stub's session and the client's cookie both
        // exist before the next line.
        ApiClient.getInstance(context()).api.login("login", "trader", "trader123").execute();
        // The stub holds one session, keyed by the id it issued to this login.
        String sessionId = api.sessions.keySet().iterator().next();

        // Clearing the static singleton makes getInstance build a new client whose cookie jar has
        // to come from storage, not from memory.
        ApiClient.instance = null;
        ApiClient fresh = ApiClient.getInstance(context());
        Cookie cookie = fresh.cookieJar.cookies.get("PHPSESSID");
        assertEquals(sessionId, cookie.value());
        assertEquals("127.0.0.1", cookie.domain());
        // Cookies are matched by host: one is returned for the stub's URL and none for another
        // host.
        assertEquals(1, fresh.cookieJar.loadForRequest(HttpUrl.get(api.baseUrl() + "api.php")).size());
        assertTrue(fresh.cookieJar.loadForRequest(HttpUrl.get("http://other.example/api.php")).isEmpty());
        // get_history_signals answers not_logged_in without the session cookie.
        assertTrue(fresh.api.getHistorySignals("get_history_signals", 20, 0).execute().body().ok);

        // A reply that expires the cookie removes it, from the stored copy too.
        HttpUrl url = HttpUrl.get(api.baseUrl() + "api.php");
        // A cookie whose expiry is in the past is parsed as already expired, which the jar treats
        // as a removal.
        fresh.cookieJar.saveFromResponse(url, List.of(Cookie.parse(url, "PHPSESSID=deleted; Expires=Thu, 01 Jan 1970 00:00:00 GMT")));
        assertTrue(fresh.cookieJar.loadForRequest(url).isEmpty());
        // A third client proves the removal reached persistent storage as well as memory.
        ApiClient.instance = null;
        assertTrue(ApiClient.getInstance(context()).cookieJar.cookies.isEmpty());
    }
}
