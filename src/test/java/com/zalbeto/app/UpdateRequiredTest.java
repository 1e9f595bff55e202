/*
 * Checks how the app reacts to a server that refuses its version. The override below feeds the
 * ApiServer that StubbedAppTest starts before each test, and that server answers every form post
 * whose app_version is below 25 with the error update_required. One test drives the login screen
 * until the update dialog appears. The other calls the API client directly, first against that
 * server and then against a second one that accepts version 24.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zalbeto.app.model.LoginResponse;
import com.zalbeto.app.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.network.ApiClient;
import stubs.ApiServer;

/** The stub server here accepts only app_version 25 and later; the app sends 24. */
public class UpdateRequiredTest extends StubbedAppTest {

    /**
     * startStubs reads this while it builds the ApiServer, so the limit is in force before either
     * test runs.
     */
    @Override
    protected Integer minAppVersion() {
        return 25;
    }

    @Test
    public void loginOnOutdatedAppShowsUpdateDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameInput.setText("trader");
        login.passwordInput.setText("trader123");
        login.loginButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.update_required_message), message.getText().toString());
        // The server adds sessions only in its login branch, so an empty map shows that the
        // version check refused the request before that branch.
        assertTrue(api.sessions.isEmpty());
    }

    /** app_version=24 goes with every form post, and the reply stays readable after the check. */
    @Test
    public void formPostsCarryAppVersion24AndRepliesStillParse() throws Exception {
        LoginResponse refused = ApiClient.getInstance(context()).api.login("login", "trader", "trader123").execute().body();
        assertEquals("update_required", refused.error);

        ApiServer current = new ApiServer(DATA, 24).start(0);
        try {
            System.setProperty("api.base.url", current.baseUrl());
            ApiClient.instance = null;
            LoginResponse accepted = ApiClient.getInstance(context()).api.login("login", "trader", "trader123").execute().body();
            assertTrue(accepted.ok);
            assertEquals("trader", accepted.username);
            assertEquals("user", accepted.role);
        } finally {
            current.stop();
        }
    }
}
