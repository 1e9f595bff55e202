package com.zalbeto.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalbeto.app.ui.MainActivity;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.ApiClient;
import app.network.SecurePrefs;
import stubs.ApiServer;
import stubs.MarketServer;

/**
 * Runs the app in Robolectric against the stand-in servers of stubs/, started on free ports and
 * pointed at through the base-URL settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedAppTest {
    protected static final Path DATA = Paths.get("stubs/data");
    protected ApiServer api;
    protected MarketServer market;
    protected MainActivity main;

    @Before
    public void startStubs() throws Exception {
        // Port 0 binds a free port, so runs don't clash. minAppVersion() lets a subclass make the
        // stub refuse older app versions.
        api = new ApiServer(DATA, minAppVersion()).start(0);
        market = new MarketServer(DATA).start(0);
        System.setProperty("api.base.url", api.baseUrl());
        System.setProperty("market.base.url", market.baseUrl());
        // instance and updateListener are static, so without this a client or listener from an
        // earlier test would carry over into this one.
        ApiClient.instance = null;
        ApiClient.updateListener = null;
    }

    @After
    public void stopStubs() {
        api.stop();
        market.stop();
    }

    /**
     * Null accepts any app_version. UpdateRequiredTest returns 25.
     */
    protected Integer minAppVersion() {
        return null;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a session as a successful login does. */
    protected static void logIn(String username, String role) {
        // commit() writes synchronously, so the session is stored before any activity starts.
        SecurePrefs.createEncryptedPrefs(context(), "callapp_session_enc").edit()
                .putBoolean("logged_in", true).putString("username", username).putString("role", role).commit();
    }

    /** Starts the main screen and shows the fragment of the given tab. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openTab(int tabId) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        // A condition that is already true still idles the main looper once, which runs the
        // fragment change posted by the click.
        waitFor(() -> true);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Pulls to refresh: runs the layout's own refresh listener. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, so this breaks if the library
        // renames it. Calling onRefresh directly skips the gesture and does not set the refreshing
        // state.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second limit. Each round idles the main looper, then sleeps 20 ms so background
        // replies can post to it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
