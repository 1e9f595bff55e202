/*
 * Callback for a Boolean activity result that ignores the value, only reading
 * MainActivity.NO_FLAGS.
 */
package app.scan;

import com.zalbeto.app.ui.MainActivity;

import androidx.activity.result.ActivityResultCallback;


public final class BooleanResultHandler implements ActivityResultCallback<Boolean> {

    @Override
    public final void onActivityResult(Boolean result) {
        int i = MainActivity.NO_FLAGS;
    }
}
