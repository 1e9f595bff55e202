/*
 * Opens the signal detail screen with a Signal that Gson builds from the stub's stored JSON, then
 * checks the displayed fields, the label/value meta table, the live price card for pending
 * signals, the share chooser and back button, and the admin result buttons. An admin update needs
 * both the local admin role and a server session: with both the stub records WIN and closes the
 * signal, and without the server session it answers forbidden and the screen stays as it was.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.SignalDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.network.ApiClient;

public class SignalDetailTest extends StubbedAppTest {

    private JsonObject stored(String id) {
        synchronized (api) {
            // get() throws when no stored signal has this id, so a wrong id fails the test at
            // once.
            return api.signals.stream().filter(s -> s.get("id").getAsString().equals(id)).findFirst().get();
        }
    }

    /** Opens the detail screen for the stub's signal as the app's Gson model reads it. */
    private SignalDetailActivity open(String id) {
        Intent intent = new Intent(context(), SignalDetailActivity.class);
        // Gson reads the stub's JSON into the app's model, so field mapping is exercised just as
        // for a real reply.
        intent.putExtra("extra_signal", new Gson().fromJson(stored(id), Signal.class));
        return Robolectric.buildActivity(SignalDetailActivity.class, intent).setup().get();
    }

    private static String text(SignalDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The value cell of the meta table row with this label. */
    private static String meta(SignalDetailActivity a, String label) {
        TableLayout table = a.findViewById(R.id.detailMetaTable);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Column 0 holds the label and column 1 the value; a null result means no row has the
            // label, which the tests use to show a row is absent.
            if (((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
                return ((TextView) row.getChildAt(1)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void pendingSignalShowsFieldsLivePriceShareAndBack() {
        logIn("trader", "user");
        SignalDetailActivity a = open("149");
        assertEquals("BTC", text(a, R.id.detailAtivo));
        // Type and timeframe are joined with " · ".
        assertEquals("PUT · 5m", text(a, R.id.detailType));
        assertEquals("PENDING", text(a, R.id.detailResult));
        assertEquals("66016.54", text(a, R.id.detailEntry));
        assertEquals("65104.53", text(a, R.id.detailTp));
        assertEquals("66618.39", text(a, R.id.detailSl));
        assertEquals(92, ((ProgressBar) a.findViewById(R.id.detailScoreBar)).getProgress());
        assertEquals("92%", text(a, R.id.detailScoreText));
        // A pending signal has 15 meta rows; the closed one below has 17, which includes its close
        // time and price.
        assertEquals(15, ((TableLayout) a.findViewById(R.id.detailMetaTable)).getChildCount());
        assertEquals("8/8", meta(a, "Score"));
        assertEquals("40.2", meta(a, "RSI"));
        assertEquals("PINBAR_B", meta(a, "Reversal"));
        assertEquals(null, meta(a, "Fechado em"));
        assertEquals(View.GONE, a.findViewById(R.id.adminPanel).getVisibility());

        // The current price card stays hidden until the live price has been fetched.
        waitFor(() -> a.findViewById(R.id.currentPriceCard).getVisibility() == View.VISIBLE);
        assertEquals("66182.68", text(a, R.id.detailCurrentPrice));

        a.findViewById(R.id.btnDetailTelegram).performClick();
        // The share button starts a chooser wrapping a send intent that carries shareText.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SignalDetailActivity.shareText(a.signal), send.getStringExtra(Intent.EXTRA_TEXT));
        // Symbol on the first line, then entry, TP and SL, one per line.
        assertEquals("BTC\nEntrada: 66016.54\nTP: 65104.53\nSL: 66618.39", send.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.btnDetailBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void adminMarksPendingSignalWinAfterConfirming() throws Exception {
        logIn("admin", "admin");
        // The panel follows the local admin role, but the update also needs a server session, so
        // the admin logs in to the stub as well.
        assertTrue(ApiClient.getInstance(context()).api.login("login", "admin", "admin123").execute().body().ok);
        SignalDetailActivity a = open("151");
        assertEquals(View.VISIBLE, a.adminPanel.getVisibility());

        a.findViewById(R.id.btnAdminProfit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Opening the dialog changes nothing; only the positive button sends the update.
        assertEquals("PENDING", stored("151").get("resultado").getAsString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "WIN".equals(text(a, R.id.detailResult)));
        // Once the signal is no longer pending, the panel hides.
        assertEquals(View.GONE, a.adminPanel.getVisibility());
        assertEquals("WIN", stored("151").get("resultado").getAsString());
        // The stub also moves the signal's status to closed.
        assertEquals("closed", stored("151").get("status").getAsString());
        assertEquals("Sinal marcado como WIN", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelOnlyForAdminsOnPendingAndServerRefusalKeepsTheScreen() {
        logIn("admin", "admin");
        // A closed signal: no admin panel, no live price, close time and price rows.
        SignalDetailActivity closed = open("145");
        assertEquals(View.GONE, closed.adminPanel.getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.currentPriceCard).getVisibility());
        assertEquals(17, ((TableLayout) closed.findViewById(R.id.detailMetaTable)).getChildCount());

        // Admin in the app but no server session: the server refuses and nothing changes.
        SignalDetailActivity a = open("150");
        a.findViewById(R.id.btnAdminLoss).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's error code is appended to the failure message, and the displayed result,
        // the panel and the stored result all stay unchanged.
        assertEquals("Falha ao atualizar o resultado: forbidden", ShadowToast.getTextOfLatestToast());
        assertEquals("AUTO", text(a, R.id.detailResult));
        assertEquals(View.VISIBLE, a.adminPanel.getVisibility());
        assertEquals("AUTO", stored("150").get("resultado").getAsString());

        // Without a signal the screen closes at once.
        assertTrue(Robolectric.buildActivity(SignalDetailActivity.class).setup().get().isFinishing());
        assertFalse(a.isFinishing());
    }
}
