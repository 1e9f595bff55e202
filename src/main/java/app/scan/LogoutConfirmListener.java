/*
 * Handles the confirm button of a logout dialog by sending a logout request through ApiClient's
 * api and handing the asynchronous reply to a LogoutCallback built with the activity and type 3.
 */
package app.scan;

import android.content.DialogInterface;

import com.zalbeto.app.ui.MainActivity;

import app.network.ApiClient;
import app.notify.LogoutCallback;

public final class LogoutConfirmListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public LogoutConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = MainActivity.NO_FLAGS;
        MainActivity activity = this.activity;
        ApiClient.getInstance(activity).api.logout("logout")
                .enqueue(new LogoutCallback(activity, 3));
    }
}
