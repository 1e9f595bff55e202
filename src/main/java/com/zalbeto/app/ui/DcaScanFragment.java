/*
 * A scan screen with a symbol spinner filled from SupportedSymbols, a DCA level stepper, analyze
 * and help buttons, and a credits label. onViewCreated binds every view, attaches listeners of a
 * single ScanClickListener type told apart by an integer, and enqueues a pending-signals request.
 * It then draws the level and credits state. The credits label shows fixed text for logged-in
 * users. For everyone else it shows how many of 2 free scans remain, based on ScanQuota.
 * isLoggedIn re-reads the encrypted session on every call rather than caching it.
 */
package com.zalbeto.app.ui;

import app.fragments.BaseFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.analysis.SupportedSymbols;

import app.network.ApiClient;
import app.network.SecurePrefs;

import app.quota.ScanQuota;

import app.scan.DcaScanCallback;
import app.scan.ScanClickListener;

import com.zalbeto.app.model.AnalyzeResult;

import app.widgets.SpinnerSelectListener;

public class DcaScanFragment extends BaseFragment {

    public static final int RESERVED;
    public Spinner symbolSpinner;
    public Button analyzeButton;
    public ProgressBar progressBar;
    public TextView resultText;
    public View resultPanel;
    public TextView scoreText, riskText, trendText;
    public View detailPanel;
    public EditText amountInput;
    public TextView levelUpButton, levelDownButton;
    public TextView levelLabel, levelHint;
    public View helpPanel;
    public Button helpButton;
    public TextView creditsText, statusText, hintText;
    public ViewGroup creditsContainer;
    public String selectedSymbol = "BTC";
    public String marketBias = "neutral";
    /**
     * Stays null until an analysis result is stored.
     */
    public AnalyzeResult analyzeResult = null;
    /**
     * As on the calculator screen, 4 is the auto level.
     */
    public int dcaLevel = 4;

    static {
        RESERVED = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(2131427376, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        symbolSpinner = view.findViewById(2131231185);
        analyzeButton = view.findViewById(2131230829);
        progressBar = view.findViewById(2131231122);
        resultText = view.findViewById(2131231287);
        resultPanel = view.findViewById(2131230885);
        scoreText = view.findViewById(2131231281);
        trendText = view.findViewById(2131231288);
        riskText = view.findViewById(2131231282);
        detailPanel = view.findViewById(2131230886);
        amountInput = view.findViewById(2131230925);
        levelUpButton = view.findViewById(2131230831);
        levelDownButton = view.findViewById(2131230832);
        levelLabel = view.findViewById(2131231284);
        levelHint = view.findViewById(2131231285);
        helpButton = view.findViewById(2131230830);
        helpPanel = view.findViewById(2131230888);
        creditsText = view.findViewById(2131231286);
        statusText = view.findViewById(2131231289);
        hintText = view.findViewById(2131231283);
        creditsContainer = view.findViewById(2131230887);

        // The adapter is backed by the SupportedSymbols.symbols array, so spinner positions follow
        // that array's order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                2131427448, SupportedSymbols.symbols);
        adapter.setDropDownViewResource(2131427447);
        symbolSpinner.setAdapter(adapter);
        symbolSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 2));

        // Carregar sinais pendentes
        ApiClient.getInstance(requireContext()).api.getPendingSignals("get_pending_signals")
                .enqueue(new DcaScanCallback(this, 0));

        levelUpButton.setOnClickListener(new ScanClickListener(this, 0));
        levelDownButton.setOnClickListener(new ScanClickListener(this, 1));
        updateLevelViews();

        analyzeButton.setOnClickListener(new ScanClickListener(this, 2));

        helpButton.setOnClickListener(new ScanClickListener(this, 3));

        // Runs after resultText is bound, because updateCreditsLabel writes to it.
        updateCreditsLabel();
    }

    /**
     * For logged-out users the remaining count is 2 minus the used count, clamped at 0. Used 1
     * gives "1 of 2" in the first color, and used 5 gives 0 and the second color. Note that the
     * text goes into resultText, not creditsText.
     */
    public final void updateCreditsLabel() {
        if (isLoggedIn()) {
            resultText.setText(getString(2131689679));
            resultText.setTextColor(getResources().getColor(2131034139));
        } else {
            int remaining = Math.max(0, 2 - ScanQuota.getUsedCount(requireContext()));
            resultText.setText(getFormattedString(2131689680, remaining, 2));
            resultText.setTextColor(getResources().getColor(remaining > 0 ? 2131034892 : 2131034144));
        }
    }

    /**
     * Opens the encrypted preferences on every call. If the read throws, the file is deleted and
     * the method returns false.
     */
    public final boolean isLoggedIn() {
        Context applicationContext = requireContext().getApplicationContext();
        SharedPreferences prefs = SecurePrefs.createEncryptedPrefs(applicationContext, "callapp_session_enc");
        boolean loggedIn = false;
        try { loggedIn = prefs.getBoolean("logged_in", false); }
        catch (Throwable e) { applicationContext.deleteSharedPreferences("callapp_session_enc"); }
        return loggedIn;
    }

    public final void updateLevelViews() {
        levelLabel.setText(dcaLevel == 1
                ? getFormattedString(2131689523, dcaLevel)
                : getFormattedString(2131689522, dcaLevel));
        boolean isAuto = dcaLevel == 4;
        int color = getResources().getColor(isAuto
                ? 2131034139
                : 2131034137);
        levelLabel.setTextColor(color);
        // Same level rules as the calculator screen, but with different hint string ids for the
        // auto case and the extra string.
        levelHint.setText(isAuto
                ? getString(2131689531)
                : getFormattedString(2131689528, dcaLevel, getString(2131689530)));
    }

}
