package app.quota;

import android.content.Context;
import android.content.SharedPreferences;

import util.CandleUtils;

/**
 * Guest quota of the DCA scan, kept in the "daily_limits" prefs that DcaScanCallback writes.
 */
public final class ScanQuota {

    private ScanQuota() {
    }

    /**
     * Analyses used today; 0 when the stored date is not today, since the count restarts daily.
     */
    public static int getUsedCount(Context ctx) {
        // The application context means any context works and none is retained.
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("daily_limits", Context.MODE_PRIVATE);
        // The count is used only when the stored date is today. An old count is ignored here, not
        // reset.
        if (!CandleUtils.today().equals(prefs.getString("dca_scan_analyze_date", ""))) return 0;
        return prefs.getInt("dca_scan_analyze_count", 0);
    }
}
