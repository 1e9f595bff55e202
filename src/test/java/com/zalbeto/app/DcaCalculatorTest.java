/*
 * Robolectric tests of the DCA calculator tab, built on StubbedAppTest's main activity, logIn,
 * openTab, waitFor and stub api. Two tests drive the screen: picking a pending signal and DCA
 * level, entering an amount and reading the plan, then the guest and failed-load paths. The third
 * test calls ClickAction.buildPlan directly to check its arithmetic.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbeto.app.model.DcaResult;
import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.DcaCalculatorFragment;
import com.zalbeto.app.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.scan.ClickAction;
import app.scan.PendingSignalAdapter;

public class DcaCalculatorTest extends StubbedAppTest {

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedInUserPicksSignalLevelAndAmountAndSeesPlan() {
        logIn("trader", "user");
        DcaCalculatorFragment f = openTab(R.id.tabRank);
        RecyclerView list = main.findViewById(2131231142);
        waitFor(() -> list.getAdapter() != null);
        // The stub server's pending signals are expected to fill exactly six rows, and the header
        // text counts the same six.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("6 pending signals", ((TextView) main.findViewById(2131231290)).getText().toString());

        // Nothing picked yet: a toast, no plan.
        click(2131230825);
        // Calculating with no row picked only toasts, and the result container stays GONE.
        assertEquals("Pick a pending signal.", ShadowToast.getTextOfLatestToast());
        View result = main.findViewById(2131230882);
        assertEquals(View.GONE, result.getVisibility());

        // Row 2 is signal 149: BTC PUT entry 66016.54, target 65104.53, stop 66618.39.
        layOut(list);
        // The list is laid out before the click so row children exist to click, and laid out again
        // so rebound rows show the new selection.
        list.getChildAt(2).performClick();
        layOut(list);
        assertEquals(2, ((PendingSignalAdapter) list.getAdapter()).selectedPosition);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(2131230978).getVisibility());
        // Unselected rows keep their mark INVISIBLE rather than GONE, so row height does not
        // change with selection.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(2131230978).getVisibility());
        assertEquals("149", f.selectedSignal.id);

        TextView level = main.findViewById(2131231269);
        assertEquals("4 levels", level.getText().toString());
        // The level starts at 4 and a press upward keeps it at 4. Four presses downward from 4
        // stop at "1 level", so both ends are clamped.
        click(2131230827);
        assertEquals(4, f.dcaLevel);
        for (int i = 0; i < 4; i++) click(2131230828);
        assertEquals("1 level", level.getText().toString());
        click(2131230827);
        assertEquals("2 levels", level.getText().toString());

        click(2131230825);
        assertEquals("Enter the amount.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, result.getVisibility());

        ((EditText) main.findViewById(2131230924)).setText("100");
        click(2131230825);
        assertEquals(View.VISIBLE, result.getVisibility());
        // With 2 levels on signal 149, the second level is halfway to the stop: 66016.54 +
        // 601.85/2 ≈ 66317.47. Equal USDT per level gives the harmonic mean 66166.66.
        assertEquals("66166.66", text(2131231279));
        assertEquals("100.00 USDT", text(2131231280));
        // TP keeps the target's ratio to entry, 0.986185, applied to the average: 66166.66 ×
        // 0.986185 ≈ 65252.58. Profit is 100 × 1.38% = 1.38 USDT. SL uses the stop's 1.009117
        // ratio, which costs 0.91 USDT.
        assertEquals("TP 65252.58 (+1.38 USDT)", text(2131231292));
        assertEquals("SL 66769.88 (-0.91 USDT)", text(2131231267));
        assertEquals(2, levelRows((ViewGroup) result));
        // A second calculation replaces the rows instead of adding to them.
        click(2131230825);
        assertEquals(2, levelRows((ViewGroup) result));
    }

    private static void layOut(RecyclerView list) {
        waitFor(() -> true);
        // Exact measure specs of 1080 by 4000 px give the RecyclerView room to create at least
        // three rows, so getChildAt(2) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static int levelRows(ViewGroup container) {
        int rows = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (ClickAction.LEVEL_ROW_TAG.equals(container.getChildAt(i).getTag())) rows++;
        }
        return rows;
    }

    @Test
    public void guestGetsLoginButtonAndFailedLoadToasts() {
        openTab(R.id.tabRank);
        // As a guest, this button starts LoginActivity, read back from the shadow's
        // started-activity queue.
        click(2131230826);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn("trader", "user");
        // With the api stopped after login, reopening the tab makes the signal load fail, which
        // surfaces only as a toast.
        api.stop();
        openTab(R.id.tabRank);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the signals.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void planStepsTowardStopSplitsEquallyAndAppliesTargetsToAverage() {
        Signal call = signal("CALL", 100, 97, 106);
        // Auto (4): one level per whole percent of stop distance -> 3 levels at 100, 99, 98.
        DcaResult plan = ClickAction.buildPlan(call, 300, 4);
        assertEquals(3, plan.levels.size());
        assertEquals(99, plan.levels.get(1).price, 1e-9);
        assertEquals(98, plan.levels.get(2).price, 1e-9);
        assertEquals(100, plan.levels.get(2).usdt, 1e-9);
        double avg = 3 / (1 / 100.0 + 1 / 99.0 + 1 / 98.0);
        assertEquals(avg, plan.finalAvgPrice, 1e-9);
        assertEquals(avg * 1.06, plan.finalTp, 1e-9);
        assertEquals(avg * 0.97, plan.finalSl, 1e-9);
        assertEquals(300, plan.totalUsdt, 1e-9);

        Signal put = signal("PUT", 100, 102, 95);
        // PUT levels step upward toward a stop 2% above entry, so 2 levels sit at 100 and 101.
        plan = ClickAction.buildPlan(put, 100, 2);
        assertEquals(101, plan.levels.get(1).price, 1e-9);
        avg = 2 / (1 / 100.0 + 1 / 101.0);
        assertEquals(avg, plan.levels.get(1).avgPriceAfter, 1e-9);
        assertEquals(avg * 0.95, plan.finalTp, 1e-9);
        assertEquals(avg * 1.02, plan.finalSl, 1e-9);

        // A stop on the wrong side falls back to 2%, which auto splits into 2 levels.
        put.stop = 99;
        plan = ClickAction.buildPlan(put, 100, 4);
        assertEquals(2, plan.levels.size());
        assertEquals(101, plan.levels.get(1).price, 1e-9);
        // A stop under 2% away gets a single auto level.
        call.stop = 98.5;
        assertEquals(1, ClickAction.buildPlan(call, 100, 4).levels.size());
    }

    /**
     * The params map onto Signal's fields: tipo is the side, entrada the entry, stop the stop and
     * saida the target.
     */
    private static Signal signal(String tipo, double entry, double stop, double target) {
        Signal s = new Signal();
        s.tipo = tipo;
        s.entrada = entry;
        s.stop = stop;
        s.saida = target;
        return s;
    }
}
