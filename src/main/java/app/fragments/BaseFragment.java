package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: subclasses inflate their layout and bind their views through the
 * short forms below, which the androidx lifecycle calls.
 */
public abstract class BaseFragment extends Fragment {

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public void onViewCreated(View view) {
    }

    /**
     * Final so subclasses implement the two-argument form. savedInstanceState is dropped and
     * cannot be restored from here.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The androidx fragment finishes its own setup before the subclass binds views.
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }

    public final String getFormattedString(int resId, Object... args) {
        // Formats with the fragment's resources and the default locale.
        return getString(resId, args);
    }
}
