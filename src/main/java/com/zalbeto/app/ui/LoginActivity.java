/*
 * Login screen. onCreate installs an ActionCallback as ApiClient's static update listener and
 * reads the session flag through LoginSessionHolder. A logged-in session goes straight on to
 * MainActivity. Otherwise the method binds the form and attaches LoginClickListener instances, 0
 * for the forgot-password text and 1 for the login button. setLoading and showError switch the
 * visual state, and onDestroy clears the static listener only while it still belongs to this
 * activity.
 */
package com.zalbeto.app.ui;

import app.actions.ActionCallback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.widgets.LoginSessionHolder;

import app.network.ApiClient;

import app.scan.LoginClickListener;

public class LoginActivity extends AppCompatActivity {

    public static final int RESERVED;
    public EditText usernameInput;
    public EditText passwordInput;
    public Button loginButton;
    public ProgressBar loginProgress;
    public TextView errorText;
    public LoginSessionHolder sessionHolder;

    static {
        RESERVED = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427356);

        // Installed before the logged-in check, so even an activity that finishes at once
        // registers it, and onDestroy later removes it.
        ApiClient.updateListener = new ActionCallback(this, 4);

        sessionHolder = new LoginSessionHolder(this);

        boolean isLoggedIn;
        try {
            isLoggedIn = ((SharedPreferences) sessionHolder.preferences).getBoolean("logged_in", false);
        } catch (Throwable e) {
            ((Context) sessionHolder.context).deleteSharedPreferences("callapp_session_enc");
            isLoggedIn = false;
        }

        if (isLoggedIn) {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the login screen from the back stack, so Back from MainActivity does
            // not return here.
            finish();
            return;
        }

        usernameInput = findViewById(2131230927);
        passwordInput = findViewById(2131230926);
        loginButton = findViewById(2131230836);
        loginProgress = findViewById(2131231124);
        errorText = findViewById(2131231319);
        TextView forgotPasswordText = findViewById(2131231323);

        forgotPasswordText.setOnClickListener(new LoginClickListener(this, 0));

        loginButton.setOnClickListener(new LoginClickListener(this, 1));
    }

    /**
     * Clears the ApiClient-wide update listener while it is still this screen's, so the static
     * field does not keep a finished login screen.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Another screen may have replaced the listener since then; the owner check keeps this
        // activity from clearing a listener it did not set.
        if (ApiClient.updateListener instanceof ActionCallback && ((ActionCallback) ApiClient.updateListener).owner == this) {
            ApiClient.updateListener = null;
        }
    }

    /**
     * Método que gerencia o estado visual da tela durante o login.
     */
    public final void setLoading(boolean isLoading) {
        loginProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!isLoading);
        // Any earlier error is hidden whenever loading is switched on or off.
        errorText.setVisibility(View.GONE);
    }

    /**
     * Exibe uma mensagem de erro na tela e um Toast.
     */
    public final void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        // The message appears both inline and as a short toast.
        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
