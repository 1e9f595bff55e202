package app.scan;

import android.view.View;
import android.widget.Toast;

import app.network.BaseComponent;
import app.quota.ScanQuota;

import com.zalbeto.app.R;
import com.zalbeto.app.ui.DcaScanFragment;

/**
 * Buttons of the DCA scan screen: kind 0 raises the level, 1 lowers it (1 to 4, 4 = auto),
 * 2 runs the analysis and 3 shows or hides the help panel.
 */
public final class ScanClickListener implements View.OnClickListener {
    public final DcaScanFragment fragment;
    public final int kind;

    public ScanClickListener(DcaScanFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        DcaScanFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                // Capped at 4 (auto). The views are refreshed even when unchanged.
                if (fragment.dcaLevel < 4) fragment.dcaLevel++;
                fragment.updateLevelViews();
                return;
            case 1:
                // Floored at 1.
                if (fragment.dcaLevel > 1) fragment.dcaLevel--;
                fragment.updateLevelViews();
                return;
            case 2:
                // A guest who used today's 2 analyses is refused before any request is made.
                if (!fragment.isLoggedIn() && ScanQuota.getUsedCount(fragment.requireContext()) >= 2) {
                    Toast.makeText(fragment.requireContext(), R.string.scan_quota_exhausted, Toast.LENGTH_LONG).show();
                    // Refreshed so the label matches the exhausted quota.
                    fragment.updateCreditsLabel();
                    return;
                }
                fragment.progressBar.setVisibility(View.VISIBLE);
                // Disabled so a second tap cannot start another request while this one is pending.
                fragment.analyzeButton.setEnabled(false);
                // For example, "btc" becomes "BTCUSDT". The request asks for 200 five-minute
                // candles, about 16 h 40 min.
                BaseComponent.getMarketApi().getKlines(fragment.selectedSymbol.toUpperCase() + "USDT", "5m", 200)
                        .enqueue(new DcaScanCallback(fragment, 1));
                return;
            // Toggles help for kind 3 and any other unknown kind.
            default:
                View help = fragment.helpPanel;
                help.setVisibility(help.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
