package app.scan;

import com.zalbeto.app.ui.MainActivity;

import d.ResultListener;
import L0.ValueListener;

/**
 * Implements both callback interfaces and ignores every result it receives.
 */
public final class BooleanResultHandler implements ResultListener, ValueListener {

    @Override
    public final void a(Object result) {
        int i = MainActivity.NO_FLAGS;
    }
}
