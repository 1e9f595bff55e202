package app.scan;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbeto.app.ui.HistoryFragment;

import androidx.recyclerview.widget.RecyclerView.OnScrollListener;

/**
 * Scroll: carrega a próxima página do histórico quando a lista rola para baixo,
 * não há carregamento em andamento, ainda há itens e faltam até 3 itens para o fim.
 */
public final class HistoryScrollListener extends OnScrollListener {
    public final HistoryFragment fragment;
    public final LinearLayoutManager layoutManager;

    public HistoryScrollListener(HistoryFragment f, LinearLayoutManager lm) {
        fragment = f;
        layoutManager = lm;
    }

    @Override
    public final void onScrolled(RecyclerView rv, int dx, int dy) {
        // Upward scrolls and layout passes with dy of 0 never trigger a load.
        if (dy <= 0) return;
        HistoryFragment f = fragment;
        // Guards against parallel page requests and against requesting past the end.
        if (f.loading || !f.hasMore) return;
        LinearLayoutManager lm = layoutManager;
        int visibleCount = lm.getChildCount();
        int firstVisible = lm.findFirstVisibleItemPosition();
        int totalCount = lm.getItemCount();
        // With 10 visible from position 40 of 53 items, 50 >= 50, so the next page loads.
        if (firstVisible + visibleCount >= totalCount - 3) {
            f.loadHistory(false);
        }
    }
}
