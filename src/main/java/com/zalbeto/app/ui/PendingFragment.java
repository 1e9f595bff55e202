/*
 * Shows the user's pending signals in a RecyclerView with swipe-to-refresh and a stats strip, or a
 * login prompt, chosen in onViewCreated from the encrypted session flag. The logged-in branch
 * builds the adapter and fires the first load, and loadPendingSignals enqueues the API call whose
 * PendingResponseCallback receives this fragment. The main-thread handler and SignalPollTask form
 * the timed refresh: onResume arms it only after that branch has set autoRefreshEnabled, and
 * onPause cancels it.
 */
package com.zalbeto.app.ui;

import app.fragments.BaseFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tasks.SignalPollTask;

import com.zalbeto.app.R;

import java.util.ArrayList;

import app.network.ApiClient;
import app.network.SecurePrefs;

import app.scan.ButtonClickListener;
import app.scan.PendingRefreshListener;
import app.scan.PendingResponseCallback;
import app.scan.SignalAdapter;

/**
 * Fragment of pending signals.
 *
 * If the user is not logged in, shows a login button instead.
 * If logged in, fetches pending signals and schedules a refresh 30s after resuming.
 */
public class PendingFragment extends BaseFragment {

    public static final int NO_FLAGS;

    /**
     * These views and the adapter are assigned only in the logged-in branch of onViewCreated and
     * stay null otherwise.
     */
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public SignalAdapter adapter;
    public TextView statTotalView;
    public TextView statOpenView;
    public TextView statClosedView;
    public TextView statWinView;
    public TextView statLossView;

    /**
     * Bound to the main looper, so the posted task runs on the UI thread.
     */
    public final Handler refreshHandler = new Handler(Looper.getMainLooper());
    public final SignalPollTask refreshRunnable = new SignalPollTask(this, 11);
    /**
     * Stays false for logged-out users, so onResume never schedules a refresh for them.
     */
    public boolean autoRefreshEnabled = false;

    static {
        NO_FLAGS = 0;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removes any pending post, so no refresh fires while the fragment is paused; onResume
        // arms it again.
        this.refreshHandler.removeCallbacks(this.refreshRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.autoRefreshEnabled) {
            Handler handler = this.refreshHandler;
            SignalPollTask r = this.refreshRunnable;
            // Posts one run 30000 ms (30 s) later; because onPause removes it, the run only
            // happens if the fragment stays resumed that long.
            handler.postDelayed(r, 30000L);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_pending, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        View loggedOutLayout = view.findViewById(R.id.layoutPendingLoggedOut);
        View loggedInLayout = view.findViewById(R.id.layoutPendingLoggedIn);

        Context applicationContext = requireContext().getApplicationContext();
        SharedPreferences sessionPrefs = SecurePrefs.createEncryptedPrefs(applicationContext, "callapp_session_enc");
        boolean loggedIn;
        try {
            // A failing read deletes the session file and counts as logged out, the same handling
            // MainActivity uses.
            loggedIn = sessionPrefs.getBoolean("logged_in", false);
        } catch (Throwable ignored) {
            applicationContext.deleteSharedPreferences("callapp_session_enc");
            loggedIn = false;
        }
        if (!loggedIn) {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
            ((Button) view.findViewById(R.id.btnPendingLogin)).setOnClickListener(
                    new ButtonClickListener(this, 2));
            return;
        }

        loggedOutLayout.setVisibility(View.GONE);
        loggedInLayout.setVisibility(View.VISIBLE);
        // Set before the onResume that follows view creation, so that resume arms the 30 s
        // refresh.
        this.autoRefreshEnabled = true;

        swipeRefresh = view.findViewById(R.id.pendingSwipeRefresh);
        recyclerView = view.findViewById(R.id.recyclerPending);
        emptyText = view.findViewById(R.id.emptyTextPending);

        View statsView = view.findViewById(R.id.statsLayoutPending);
        statTotalView = statsView.findViewById(R.id.statTotal);
        statOpenView = statsView.findViewById(R.id.statOpen);
        statClosedView = statsView.findViewById(R.id.statClosed);
        statWinView = statsView.findViewById(R.id.statWin);
        statLossView = statsView.findViewById(R.id.statLoss);

        ArrayList signals = new ArrayList();
        // The adapter and the swipe layout each get their own PendingRefreshListener bound to this
        // fragment.
        PendingRefreshListener adapterListener = new PendingRefreshListener(this);
        adapter = new SignalAdapter(signals, adapterListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        swipeRefresh.setColorSchemeResources(R.color.accent);
        swipeRefresh.setOnRefreshListener(new PendingRefreshListener(this));

        // The first load shows the spinner at once rather than waiting for a pull gesture.
        loadPendingSignals(true);
    }

    /**
     * With forceRefresh true, swipeRefresh must already be set, which only the logged-in branch
     * does. The request is asynchronous, so this returns before any result arrives.
     */
    public final void loadPendingSignals(boolean forceRefresh) {
        if (forceRefresh) swipeRefresh.setRefreshing(true);

        ApiClient.getInstance(requireContext()).api
                .getPendingSignals("get_pending_signals")
                .enqueue(new PendingResponseCallback(this, 0));
    }
}
