/*
 * Follows the guest path from the login screen into the main screen, then clicks each bottom tab
 * and checks that the matching fragment fills the container and that the tab's label takes the
 * accent colour.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalbeto.app.ui.DcaCalculatorFragment;
import com.zalbeto.app.ui.DcaScanFragment;
import com.zalbeto.app.ui.HistoryFragment;
import com.zalbeto.app.ui.HomeFragment;
import com.zalbeto.app.ui.LoginActivity;
import com.zalbeto.app.ui.MainActivity;
import com.zalbeto.app.ui.PendingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainFlowTest extends StubbedAppTest {

    @Test
    public void guestContinuesToMainAndOpensEachTab() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The guest option is clicked by its numeric view id; login must start main and finish
        // itself.
        login.findViewById(2131231323).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Builds main from the intent login started, so it launches exactly as login asked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] tabs = {R.id.tabHome, R.id.tabWallet, R.id.tabRobot, R.id.tabRank, R.id.tabPending};
        // Matched to tabs by index, and the pairs don't follow the names (tabWallet shows
        // PendingFragment, tabPending shows DcaScanFragment), so both arrays must be reordered
        // together.
        Class<?>[] fragments = {HomeFragment.class, PendingFragment.class, HistoryFragment.class,
                DcaCalculatorFragment.class, DcaScanFragment.class};
        int accent = main.getResources().getColor(R.color.accent);
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = main.findViewById(tabs[i]);
            tab.performClick();
            // Gives the tab's fragment change a chance to run before the container is queried.
            waitFor(() -> true);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            assertEquals(fragments[i], shown.getClass());
            assertEquals(accent, tab.getCurrentTextColor());
        }
    }
}
