/*
 * Robolectric tests of the history tab. A trader is logged in on the device and on the stub
 * server, because history needs the session cookie. The tests check the stats texts and that pages
 * of 20 closed signals load as the list scrolls, stopping at the end. They also check that
 * pull-to-refresh restarts from the first page, that rows open the detail screen, and that an
 * empty history shows its empty text.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.HistoryFragment;
import com.zalbeto.app.ui.LoginActivity;
import com.zalbeto.app.ui.SignalDetailActivity;

import org.junit.Test;

import app.network.ApiClient;

public class HistoryTest extends StubbedAppTest {

    /** Logs in on the server too, since history needs the session cookie. */
    private HistoryFragment openAsTrader() throws Exception {
        logIn("trader", "user");
        // The login call runs synchronously and asserts the server's ok flag, so the cookie is
        // held before the tab opens.
        assertTrue(ApiClient.getInstance(context()).api.login("login", "trader", "trader123").execute().body().ok);
        return openTab(R.id.tabRobot);
    }

    /** Lays the list out 1000 px high. */
    private static RecyclerView layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // At 1000 px high only part of a page fits on screen, so scrolling to the bottom is what
        // triggers the next page.
        rv.layout(0, 0, 1080, 1000);
        return rv;
    }

    /** Scrolls the list down as a finger would. */
    private static void scrollDown(RecyclerView rv) {
        // An offset of 100000 px is far past any content, so the list ends up at its last row.
        layOut(rv).scrollBy(0, 100000);
    }

    private static String id(HistoryFragment f, int position) {
        return ((Signal) f.historyAdapter.signals.get(position)).id;
    }

    @Test
    public void guestSeesLoginButtonThatOpensLogin() {
        HistoryFragment f = openTab(R.id.tabRobot);
        assertEquals(View.VISIBLE, f.getView().findViewById(2131230965).getVisibility());
        f.getView().findViewById(2131230834).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void statsAndPagesLoadAsTheListScrollsThenRefreshRestarts() throws Exception {
        HistoryFragment f = openAsTrader();
        // Stats and the first page load separately, so the wait covers both.
        waitFor(() -> f.historyAdapter.getItemCount() == 20 && f.accuracyText.getText().toString().endsWith("%"));
        // The accuracy is 30 wins out of 45 closed signals: 30/45 = 66.7%.
        assertEquals("66.7%", f.accuracyText.getText().toString());
        assertEquals("30W / 15L", f.totalText.getText().toString());
        assertEquals("C", f.winText.getText().toString());
        assertEquals("6", f.lossText.getText().toString());
        // Rows come newest first: id 145 at the top down to 127 in the twentieth row.
        assertEquals("145", id(f, 0));
        assertEquals("127", id(f, 19));
        assertEquals(View.GONE, f.emptyText.getVisibility());

        scrollDown(f.historyList);
        waitFor(() -> f.historyAdapter.getItemCount() == 40);
        assertEquals("124", id(f, 20));
        assertTrue(f.hasMore);
        scrollDown(f.historyList);
        // The third page brings only 5 rows for 45 in all, and hasMore turns false.
        waitFor(() -> f.historyAdapter.getItemCount() == 45);
        assertEquals("101", id(f, 44));
        assertFalse(f.hasMore);
        // The end is reached: a further scroll requests nothing.
        scrollDown(f.historyList);
        assertFalse(f.loading);
        assertEquals(45, f.pageOffset);

        // A pull clears the list at once and stays refreshing until the first page is back. It
        // also resets pageOffset to 20 and hasMore to true.
        pull(f.refreshLayout);
        assertTrue(f.refreshLayout.isRefreshing());
        assertEquals(0, f.historyAdapter.getItemCount());
        waitFor(() -> f.historyAdapter.getItemCount() == 20 && !f.refreshLayout.isRefreshing());
        assertEquals(20, f.pageOffset);
        assertTrue(f.hasMore);

        View row = layOut(f.historyList).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(((Signal) f.historyAdapter.signals.get(0)).ativo,
                ((TextView) row.findViewById(R.id.tv_ativo)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SignalDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row's Signal travels as a Serializable extra under "extra_signal".
        assertEquals("145", ((Signal) detail.getSerializableExtra("extra_signal")).id);
        // performLongClick returns true, so a long press is handled by the row.
        assertTrue(row.performLongClick());
    }

    @Test
    public void noClosedSignalsShowsTheEmptyTextAndStopsPaging() throws Exception {
        // The list is edited under the api's lock, and only PENDING and AUTO signals are kept, so
        // the server has no closed signals to list.
        synchronized (api) {
            api.signals.removeIf((JsonObject s) -> !s.get("resultado").getAsString().matches("PENDING|AUTO"));
        }
        HistoryFragment f = openAsTrader();
        // Waiting on !loading as well as the stats confirms the empty first page was actually
        // received.
        waitFor(() -> !f.loading && f.accuracyText.getText().toString().endsWith("%"));
        assertEquals(0, f.historyAdapter.getItemCount());
        assertEquals(View.VISIBLE, f.emptyText.getVisibility());
        assertFalse(f.hasMore);
        assertEquals("0W / 0L", f.totalText.getText().toString());
    }
}
