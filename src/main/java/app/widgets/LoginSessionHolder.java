package app.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import app.network.SecurePrefs;

/**
 * The login screen's session store: the application context and the encrypted session prefs.
 */
public final class LoginSessionHolder {
    public final Context context;
    public final SharedPreferences preferences;

    public LoginSessionHolder(Context activity) {
        // The application context is kept, so this holder does not hold on to the login activity.
        this.context = activity.getApplicationContext();
        this.preferences = SecurePrefs.createEncryptedPrefs(context, "callapp_session_enc");
    }
}
