/*
 * Shows a paged history of past signals with reliability stats to logged-in users, and a login
 * prompt otherwise. onViewCreated runs the same encrypted-session check and stops early when
 * logged out. Otherwise it builds the adapter and wires a scroll listener and a swipe-refresh
 * listener, then calls reloadHistory. reloadHistory resets paging, empties the adapter, requests
 * stats and calls loadHistory. loadHistory asks for 20 items from pageOffset. The paging fields
 * are public so the listeners and callbacks built with this fragment can reach them.
 */
package com.zalbeto.app.ui;

import app.fragments.BaseFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.network.ApiClient;
import app.network.SecurePrefs;

import app.scan.ButtonClickListener;
import app.scan.HistoryAdapter;
import app.scan.HistoryRefreshListener;
import app.scan.HistoryResponseCallback;
import app.scan.HistoryScrollListener;

public class HistoryFragment extends BaseFragment {

    public static final int defaultLevelUnused;
    public androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;
    public androidx.recyclerview.widget.RecyclerView historyList;
    public HistoryAdapter historyAdapter;
    public TextView emptyText;
    public TextView accuracyText;
    public TextView winText, lossText;
    public TextView totalText;
    /**
     * The offset for the next page request; reloadHistory sets it back to 0.
     */
    public int pageOffset = 0;
    /**
     * Set by loadHistory; nothing in this class clears it.
     */
    public boolean loading = false;
    /**
     * Reset to true on every reload.
     */
    public boolean hasMore = true;

    static {
        defaultLevelUnused = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(2131427377, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        View loggedOutView = view.findViewById(2131230965);
        View loggedInView = view.findViewById(2131230966);

        // Verificar se o usuário está logado
        Context applicationContext = requireContext().getApplicationContext();
        SharedPreferences prefs = SecurePrefs.createEncryptedPrefs(applicationContext, "callapp_session_enc");
        boolean isLoggedIn;
        try {
            isLoggedIn = prefs.getBoolean("logged_in", false);
        } catch (Throwable e) {
            applicationContext.deleteSharedPreferences("callapp_session_enc");
            isLoggedIn = false;
        }

        if (!isLoggedIn) {
            // Mostrar tela "Faça login"
            loggedOutView.setVisibility(View.VISIBLE);
            loggedInView.setVisibility(View.GONE);

            Button btnLogin = view.findViewById(2131230834);
            btnLogin.setOnClickListener(new ButtonClickListener(this, 0));
            return;
        }

        // Usuário logado - mostrar histórico
        loggedOutView.setVisibility(View.GONE);
        loggedInView.setVisibility(View.VISIBLE);

        refreshLayout = view.findViewById(2131231208);
        historyList = view.findViewById(2131231143);
        emptyText = view.findViewById(2131231302);
        View statsPanel = view.findViewById(2131231349);
        accuracyText = statsPanel.findViewById(2131231330);
        totalText = statsPanel.findViewById(2131231329);
        winText = statsPanel.findViewById(2131231305);
        lossText = statsPanel.findViewById(2131231324);

        // The adapter and the swipe layout each get their own HistoryRefreshListener instance
        // built with this fragment.
        historyAdapter = new HistoryAdapter(new ArrayList<>(), new HistoryRefreshListener(this));
        requireContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);

        // The scroll listener is given the same layout manager that the list uses.
        historyList.addOnScrollListener(new HistoryScrollListener(this, layoutManager));

        refreshLayout.setColorSchemeResources(2131034139);
        refreshLayout.setOnRefreshListener(new HistoryRefreshListener(this));
        reloadHistory();
    }

    public final void reloadHistory() {
        pageOffset = 0;
        hasMore = true;
        // A new empty list replaces the old one before the requests go out, so stale rows
        // disappear at once.
        historyAdapter.signals = new ArrayList<>();
        // notifica o adapter de que a lista mudou
        historyAdapter.notifyDataSetChanged();
        ApiClient.getInstance(requireContext()).api.getReliabilityStats("get_reliability_stats")
                .enqueue(new HistoryResponseCallback(this, 0));
        // Passing true shows the swipe spinner for the first page.
        loadHistory(true);
    }

    /**
     * Sends the action name, a page size of 20 and the current offset; with pageOffset 40 the
     * request carries 20 and 40. The spinner appears only when refreshing is true.
     */
    public final void loadHistory(boolean refreshing) {
        loading = true;
        if (refreshing) refreshLayout.setRefreshing(true);
        ApiClient.getInstance(requireContext()).api
                .getHistorySignals("get_history_signals", 20, pageOffset)
                .enqueue(new HistoryResponseCallback(this, 1));
    }
}
