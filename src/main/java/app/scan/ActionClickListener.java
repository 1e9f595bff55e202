/*
 * Branches on kind when tapped: 0 closes the detail screen, and every other value shares, so the
 * kind 1 in the class comment is not checked exactly.
 */
package app.scan;

import android.content.Intent;
import android.view.View;

import com.zalbeto.app.ui.SignalDetailActivity;

/**
 * Header buttons of the signal detail screen: kind 0 goes back, kind 1 shares the signal's text.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final SignalDetailActivity activity;
    public final int kind;

    public ActionClickListener(SignalDetailActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        if (kind == 0) {
            activity.finish();
            return;
        }
        // Sharing uses plain text from SignalDetailActivity.shareText on the activity's current
        // signal. The chooser has no title, and the user picks the receiving app.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, SignalDetailActivity.shareText(activity.signal));
        activity.startActivity(Intent.createChooser(send, null));
    }
}
