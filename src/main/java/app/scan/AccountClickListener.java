package app.scan;

import android.content.Intent;
import android.view.View;

import com.zalbeto.app.R;
import com.zalbeto.app.ui.LoginActivity;
import com.zalbeto.app.ui.MainActivity;

import androidx.appcompat.app.AlertDialog;


/**
 * Handles the account button: id 0 asks for logout confirmation, and any other id opens the login
 * screen.
 */
public final class AccountClickListener implements View.OnClickListener {

    public final int id;
    public final MainActivity activity;

    public AccountClickListener(MainActivity activity, int clickAction) {
        this.id = clickAction;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0: {
                MainActivity activity = this.activity;
                int i = MainActivity.NO_FLAGS;
                // Logout confirmation dialog: title, message, confirm and cancel texts
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Title, message and buttons are set on the builder. Confirm runs
                // LogoutConfirmListener and cancel has no listener, so it only closes the dialog.
                builder.setTitle(R.string.logout_title);
                builder.setMessage(R.string.logout_message);
                LogoutConfirmListener confirmListener = new LogoutConfirmListener(activity);
                builder.setPositiveButton(R.string.logout_confirm, confirmListener);
                builder.setNegativeButton(R.string.logout_cancel, null);
                builder.show();
                return;
            }
            // Every id other than 0 lands here, so an unknown id opens the login screen instead of
            // failing.
            default: {
                MainActivity activity = this.activity;
                int i = MainActivity.NO_FLAGS;
                activity.startActivity(new Intent(activity, LoginActivity.class));
                return;
            }
        }
    }
}
