/*
 * Exercises the pending-signals screen reached through tabWallet: the guest prompt, the logged-in
 * list with live prices and market context, the 30-second auto-refresh and pull-to-refresh against
 * the stub, and the pure PriceFormat rules behind the score, progress and result colours. openTab,
 * main, pull and logIn come from StubbedAppTest. Stub data is changed under a lock on api between
 * polls, and each check waits until the fragment has taken in the new reply.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.LoginActivity;
import com.zalbeto.app.ui.PendingFragment;
import com.zalbeto.app.ui.SignalDetailActivity;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.analysis.PriceFormat;

public class PendingTest extends StubbedAppTest {

    /** Lays the list out tall enough for every row, then returns one row. */
    private static View row(PendingFragment f, int position) {
        RecyclerView rv = f.recyclerView;
        // An exact 1080×20000 size lays out every row, because findViewHolderForAdapterPosition
        // returns null for rows the RecyclerView has not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void guestSeesLoginButtonThatOpensLogin() {
        PendingFragment f = openTab(R.id.tabWallet);
        // A guest sees the logged-out layout in place of the list.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.layoutPendingLoggedOut).getVisibility());
        f.getView().findViewById(R.id.btnPendingLogin).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInListShowsLivePricesContextAndOpensOrCopiesASignal() {
        logIn("trader", "user");
        PendingFragment f = openTab(R.id.tabWallet);
        // Waits for both the signal list and the price fetch; there are six rows but five prices,
        // so prices are not one per row, and the spinner must be off once both have arrived.
        waitFor(() -> f.adapter.getItemCount() == 6 && f.adapter.prices.size() == 5);
        assertFalse(f.swipeRefresh.isRefreshing());

        // Row 0 is BNB PUT 594.31 -> TP 588.42, final score 83; the market's last BNB close is 592.25.
        View first = row(f, 0);
        assertEquals("BNB", text(first, R.id.tv_ativo));
        assertEquals(View.VISIBLE, first.findViewById(R.id.row_price).getVisibility());
        // BNB shows four decimals while BTC below shows two, so the decimal count varies from row
        // to row.
        assertEquals("592.2500", text(first, R.id.tv_price));
        assertEquals("83%", text(first, R.id.tv_percent));
        // Progress toward TP for a PUT: (594.31 − 592.25) / (594.31 − 588.42) = 2.06 / 5.89 ≈ 35%.
        assertEquals("35%", text(first, R.id.tv_final));
        // Row 2 is BTC: last close 66182.68.
        assertEquals("66182.68", text(row(f, 2), R.id.tv_price));

        // The five stat views are reused for market context: trend, phase, fear-and-greed index
        // with its label, an exhaustion warning (hidden while not exhausted) and data age.
        assertEquals("bull", f.statTotalView.getText().toString());
        assertEquals("pullback", f.statOpenView.getText().toString());
        assertEquals("71 · Greed", f.statClosedView.getText().toString());
        assertEquals(View.GONE, f.statWinView.getVisibility());
        assertEquals("atualizado agora", f.statLossView.getText().toString());
        assertEquals("BTC ▲", ((TextView) main.findViewById(R.id.sectionTitle)).getText().toString());

        first.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SignalDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A row click hands its Signal to the detail screen as the serializable extra_signal.
        assertEquals("151", ((Signal) detail.getSerializableExtra("extra_signal")).id);

        // A long click copies the same text the detail screen shares, then shows a toast.
        assertTrue(first.performLongClick());
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String clip = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(SignalDetailActivity.shareText(f.adapter.signals.get(0)), clip);
        assertEquals("Signal copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRefreshAndPullToRefreshRequestAgain() throws Exception {
        logIn("trader", "user");
        PendingFragment f = openTab(R.id.tabWallet);
        waitFor(() -> f.adapter.getItemCount() == 6);

        // Between polls the server's context changes: exhausted BTC and data 2h15min old.
        synchronized (api) {
            api.market.addProperty("is_exhausted", true);
            api.market.addProperty("exhaust_reason", "BTC esticado");
            // 135 minutes old, written in the server's timestamp format, is expected to read back
            // as 2h15min.
            api.market.addProperty("btc_updated", LocalDateTime.now().minusMinutes(135)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        // 29 simulated seconds plus a short real wait, so a request started early would have time
        // to come back; the view is still hidden, which shows no poll runs before 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, f.statWinView.getVisibility()); // no poll before 30 s
        // One more second crosses 30 s and fires the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> f.statWinView.getVisibility() == View.VISIBLE);
        assertEquals("⚠ BTC esticado", f.statWinView.getText().toString());
        assertEquals("atualizado há 2h15min", f.statLossView.getText().toString());

        // Pull to refresh: the layout's own listener reloads with the spinner shown.
        synchronized (api) {
            // A signal marked WIN is no longer pending, so the refreshed list should shrink from 6
            // to 5.
            api.signals.get(0).addProperty("resultado", "WIN");
        }
        pull(f.swipeRefresh);
        // The spinner shows while the reload is in flight and clears once the reply is applied.
        assertTrue(f.swipeRefresh.isRefreshing());
        waitFor(() -> f.adapter.getItemCount() == 5);
        assertFalse(f.swipeRefresh.isRefreshing());
    }

    @Test
    public void scoreProgressAndResultRules() {
        Context ctx = context();
        // The first non-zero argument is used (83, then 77); with the first two at zero the third
        // is scaled, 5 giving 63, and results are capped at 100.
        assertEquals(83, PriceFormat.scorePercent(83, 77, 7));
        assertEquals(77, PriceFormat.scorePercent(0, 77, 7));
        assertEquals(63, PriceFormat.scorePercent(0, 0, 5));
        assertEquals(100, PriceFormat.scorePercent(150, 0, 0));
        int green = ctx.getColor(R.color.call_green), red = ctx.getColor(R.color.put_red);
        int amber = ctx.getColor(R.color.accent_amber), gray = ctx.getColor(R.color.text_secondary);
        // Thresholds: 65 and up is green, 50 to 64 amber, below 50 red.
        assertEquals(green, PriceFormat.scoreColor(ctx, 65));
        assertEquals(amber, PriceFormat.scoreColor(ctx, 64));
        assertEquals(amber, PriceFormat.scoreColor(ctx, 50));
        assertEquals(red, PriceFormat.scoreColor(ctx, 49));

        Signal call = signal("CALL", 100, 110);
        // CALL from 100 to 110: 105 is halfway, so 50; below entry clamps to 0, beyond target to
        // 100, and no price gives −1.
        assertEquals(50, PriceFormat.progressPercent(call, 105.0));
        assertEquals(0, PriceFormat.progressPercent(call, 95.0));
        assertEquals(100, PriceFormat.progressPercent(call, 120.0));
        assertEquals(-1, PriceFormat.progressPercent(call, null));
        Signal put = signal("PUT", 100, 90);
        // PUT from 100 to 90: 97 has moved 3 of 10, so 30.
        assertEquals(30, PriceFormat.progressPercent(put, 97.0));
        assertEquals(0, PriceFormat.progressPercent(put, 104.0));
        // A PUT whose target lies above its entry gives −1.
        assertEquals(-1, PriceFormat.progressPercent(signal("PUT", 100, 110), 97.0));

        // Result matching ignores case; anything other than win or loss, null included, falls back
        // to neutral and gray.
        assertEquals(R.drawable.badge_call, PriceFormat.resultBackground("win"));
        assertEquals(R.drawable.badge_put, PriceFormat.resultBackground("LOSS"));
        assertEquals(R.drawable.badge_neutral, PriceFormat.resultBackground("PENDING"));
        assertEquals(green, PriceFormat.resultColor(ctx, "WIN"));
        assertEquals(red, PriceFormat.resultColor(ctx, "loss"));
        assertEquals(gray, PriceFormat.resultColor(ctx, null));
    }

    /**
     * Only type, entry and target are set, which is all progressPercent reads here.
     */
    private static Signal signal(String tipo, double entrada, double saida) {
        Signal s = new Signal();
        s.tipo = tipo; s.entrada = entrada; s.saida = saida;
        return s;
    }
}
