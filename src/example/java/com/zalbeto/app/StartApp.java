package com.zalbeto.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalbeto.app.ui.LoginActivity;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import stubs.ApiServer;
import stubs.MarketServer;

/**
 * Starts the stand-in servers and the app in its host, Robolectric: launches the launcher
 * activity with the base-URL settings pointing at the stand-ins and saves a screenshot of the
 * first screen to target/first-screen.png. Run it with
 * mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both servers read from stubs/data, resolved against the working directory of the test
        // run.
        ApiServer api = new ApiServer(Paths.get("stubs/data"), null).start(0);
        MarketServer market = new MarketServer(Paths.get("stubs/data")).start(0);
        // Set before the activity is built, so getMarketApi and the API client see these URLs.
        // BaseComponent rebuilds its client whenever the property changes.
        System.setProperty("api.base.url", api.baseUrl());
        System.setProperty("market.base.url", market.baseUrl());
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Runs work posted to the main looper, such as Retrofit callbacks, so the screenshot
            // shows loaded data.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so the decor view must already be
            // laid out by setup().
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("First screen saved to target/first-screen.png");
        } finally {
            // Runs even when launching or saving fails.
            api.stop();
            market.stop();
        }
    }
}
