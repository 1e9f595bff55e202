/*
 * The submit branch sends the trimmed username and the raw password only when both are non-empty.
 * If either is empty, it shows an error string and makes no request. A valid pair puts the
 * activity into its loading state and enqueues the login call, whose result goes to a
 * LogoutCallback of kind 2.
 */
package app.scan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zalbeto.app.ui.LoginActivity;
import com.zalbeto.app.ui.MainActivity;

import app.network.ApiClient;

import app.notify.LogoutCallback;

/** Botões da tela de login: 0 = abre a MainActivity, outros = envia usuário e senha à API. */
public final class LoginClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity act, int kind) {
        this.kind = kind;
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                LoginActivity act = activity;
                act.startActivity(new Intent(act, MainActivity.class));
                // finish removes the login screen from the back stack, so Back doesn't return to
                // it.
                act.finish();
                break;
            }
            default: {
                LoginActivity act = activity;
                String u = act.usernameInput.getText().toString().trim();
                // The password is not trimmed, so spaces stay as typed.
                String pw = act.passwordInput.getText().toString();
                if (TextUtils.isEmpty(u) || TextUtils.isEmpty(pw)) {
                    act.showError(act.getString(2131689602));
                    break;
                }
                // Loading is shown before the request is enqueued.
                act.setLoading(true);
                ApiClient.getInstance(act).api.login("login", u, pw).enqueue(new LogoutCallback(act, 2));
                break;
            }
        }
    }
}
