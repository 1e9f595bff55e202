/*
 * Shows either a login prompt or, for a logged-in session, a list of pending signals with a DCA
 * level stepper and an action button. onViewCreated reads the logged_in flag from encrypted
 * preferences. If it is set, the method binds the views, attaches listeners, draws the level and
 * enqueues a pending-signals request answered by a LogoutCallback. updateLevelViews renders
 * dcaLevel. The static updateSignalList turns the shared signals list into visibility changes, a
 * count label and a new adapter. Every click listener is the same ClickAction type, told apart
 * only by its integer argument.
 */
package com.zalbeto.app.ui;

import app.actions.ActionCallback;

import app.fragments.BaseFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;
import app.network.SecurePrefs;

import app.scan.ClickAction;
import app.scan.PendingSignalAdapter;

import com.zalbeto.app.model.Signal;

import java.util.ArrayList;

import app.notify.LogoutCallback;

public class DcaCalculatorFragment extends BaseFragment {

    public static final int RESERVED;
    public EditText searchInput;
    public androidx.recyclerview.widget.RecyclerView signalList;
    public TextView emptyText;
    public TextView countLabel;
    public TextView summaryText;
    public Button actionButton;
    public View emptyPanel;
    public ViewGroup resultContainer;
    public TextView valueText, investedText, averageText, profitText;

    /**
     * This raw list is handed directly to each PendingSignalAdapter, so the adapter reads this
     * same instance.
     */
    public final ArrayList signals = new ArrayList<>();
    public Signal selectedSignal = null;
    /**
     * Value 4 is the state updateLevelViews draws as auto, so the screen starts in auto mode.
     */
    public int dcaLevel = 4;

    static {
        RESERVED = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(2131427375, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        View loggedOutView = view.findViewById(2131230883);
        View loggedInView = view.findViewById(2131230889);

        Context applicationContext = requireContext().getApplicationContext();
        SharedPreferences prefs = SecurePrefs.createEncryptedPrefs(applicationContext, "callapp_session_enc");
        boolean isLoggedIn;
        // Reading the encrypted file can throw. The catch deletes the file and treats the session
        // as logged out, so the next read starts from empty preferences.
        try {
            isLoggedIn = prefs.getBoolean("logged_in", false);
        } catch (Throwable e) {
            applicationContext.deleteSharedPreferences("callapp_session_enc");
            isLoggedIn = false;
        }
        // This branch returns before any logged-in view field is assigned, so updateLevelViews and
        // updateSignalList need the logged-in branch to have run first.
        if (!isLoggedIn) {
            loggedOutView.setVisibility(View.VISIBLE);
            loggedInView.setVisibility(View.GONE);
            Button btnLogin = view.findViewById(2131230826);
            btnLogin.setOnClickListener(new ClickAction(this, 0));
            return;
        }

        loggedOutView.setVisibility(View.GONE);
        loggedInView.setVisibility(View.VISIBLE);

        signalList = view.findViewById(2131231142);
        countLabel = view.findViewById(2131231290);
        searchInput = view.findViewById(2131230924);
        actionButton = view.findViewById(2131230825);
        emptyPanel = view.findViewById(2131230884);
        emptyText = view.findViewById(2131231266);
        summaryText = view.findViewById(2131231291);
        investedText = view.findViewById(2131231280);
        averageText = view.findViewById(2131231279);
        profitText = view.findViewById(2131231292);
        valueText = view.findViewById(2131231267);
        resultContainer = view.findViewById(2131230882);
        requireContext();
        // The list gets its layout manager before updateSignalList later gives it an adapter.
        signalList.setLayoutManager(new LinearLayoutManager(requireContext()));

        // These fields are declared further down the class and are bound only in this logged-in
        // branch.
        levelUpButton = view.findViewById(2131230827);
        levelDownButton = view.findViewById(2131230828);
        levelLabel = view.findViewById(2131231269);
        levelHint = view.findViewById(2131231270);

        levelUpButton.setOnClickListener(new ClickAction(this, 1));
        levelDownButton.setOnClickListener(new ClickAction(this, 2));
        // Draws the label and hint for the starting value 4.
        updateLevelViews(); // estado inicial (Auto)

        actionButton.setOnClickListener(new ClickAction(this, 3));

        // The request is asynchronous; the method returns before any response reaches the
        // LogoutCallback.
        ApiClient.getInstance(requireContext()).api.getPendingSignals("get_pending_signals")
                .enqueue(new LogoutCallback(this, 1));
    }

    /**
     * Uses the singular format for level 1 and the plural one otherwise. Level 4 takes the
     * highlight color and a fixed hint. Any other level gets the second color and a hint formatted
     * with the level and an extra string. For example, level 2 gives the plural label with 2 and
     * the formatted hint.
     */
    public final void updateLevelViews() {
        levelLabel.setText(dcaLevel == 1
                ? getFormattedString(2131689523, dcaLevel)
                : getFormattedString(2131689522, dcaLevel));
        boolean isAuto = dcaLevel == 4;
        int color = getResources().getColor(isAuto
                ? 2131034139
                : 2131034137);
        levelLabel.setTextColor(color);
        levelHint.setText(isAuto
                ? getString(2131689527)
                : getFormattedString(2131689528, dcaLevel, getString(2131689529)));
    }

    public TextView levelLabel, levelHint;
    public TextView levelUpButton, levelDownButton;

    /**
     * Atualiza visibilidade da lista/estado vazio, contador e botão.
     */
    public static void updateSignalList(DcaCalculatorFragment f) {
        // Call after the signals list changes. An empty list disables the action button and leaves
        // the old adapter attached but hidden, while a non-empty list builds a fresh adapter on
        // every call.
        if (f.signals.isEmpty()) {
            f.emptyText.setVisibility(View.VISIBLE);
            f.countLabel.setVisibility(View.GONE);
            f.signalList.setVisibility(View.GONE);
            f.actionButton.setEnabled(false);
        } else {
            f.emptyText.setVisibility(View.GONE);
            f.countLabel.setVisibility(View.VISIBLE);
            // One signal uses a fixed string; otherwise the count goes into a format, so 3 signals
            // yields that format with 3.
            f.countLabel.setText(f.signals.size() == 1
                    ? f.getString(2131689540)
                    : f.getFormattedString(2131689539, f.signals.size()));
            f.signalList.setVisibility(View.VISIBLE);
            f.actionButton.setEnabled(true);

            PendingSignalAdapter adapter = new PendingSignalAdapter(f.signals, new ActionCallback(f, 2));
            f.signalList.setAdapter(adapter);
        }
    }
}
