/*
 * A Runnable that posts itself back on the fragment's refreshHandler after each run, so it keeps
 * repeating as long as it stays queued.
 */
package app.scan;

import com.zalbeto.app.ui.HomeFragment;

/**
 * Atualização periódica da Home: 0 = preço a cada 8 s, outros = gráfico a cada 30 s.
 */
public final class PeriodicRefresh implements Runnable {
    public final int kind;
    public final HomeFragment fragment;

    public PeriodicRefresh(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                int i = HomeFragment.defaultLevelUnused;
                fragment.loadPrices();
                // Reposting this same instance keeps one loop per runnable; the 8 s delay counts
                // from after loadPrices is called.
                fragment.refreshHandler.postDelayed(this, 8000);
                break;
            }
            default: {
                int i = HomeFragment.defaultLevelUnused;
                fragment.loadKlines(false);
                // Passes false to loadKlines, while a symbol change passes true.
                fragment.refreshHandler.postDelayed(this, 30000);
                break;
            }
        }
    }
}
