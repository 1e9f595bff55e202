/*
 * Hosts the main screen. On creation it reads the encrypted session store once, and the logged_in
 * flag it finds sets the profile button's icon and click mode. The same flag decides whether to
 * request notification permission and start SignalMonitorService. A five-tab bar swaps fragments
 * into fragmentContainer through showFragment, and each tab's NavClickListener holds the full tab
 * array so highlightSelected can recolor them. The static logout wipes cookies and session data,
 * stops the service and restarts the task at LoginActivity.
 */
package com.zalbeto.app.ui;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AppCompatDelegate;

import com.zalbeto.app.R;
import com.zalbeto.app.service.SignalMonitorService;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.actions.ActionCallback;

import java.util.HashMap;
import java.util.Locale;

import app.network.ApiClient;
import app.network.PersistentCookieJar;
import app.network.SecurePrefs;

import app.scan.AccountClickListener;
import app.scan.BooleanResultHandler;
import app.scan.MainScreenListener;
import app.scan.NavClickListener;
import app.scan.SignalClickListener;

public class MainActivity extends AppCompatActivity implements MainScreenListener {

    public static final int NO_FLAGS;

    public final ActivityResultLauncher<String> permissionHelper;
    public TextView headerView;

    static {
        NO_FLAGS = 0;
    }

    public MainActivity() {
        // Registers the permission request launcher; this must happen before the activity is started.
        BooleanResultHandler resultHandler = new BooleanResultHandler();
        // Registration is only allowed before STARTED; a launcher registered after that point
        // throws here, so this must stay in the constructor or a field initializer.
        // The helper keeps the same registry, key and contract that the observer was registered
        // with; launching through it matches results back to the BooleanResultHandler.
        this.permissionHelper = registerForActivityResult(new ActivityResultContracts.RequestPermission(), resultHandler);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stores a callback bound to this activity in ApiClient's static updateListener; every
        // onCreate, including one after rotation, replaces the previous one.
        ApiClient.updateListener = new ActionCallback(this, 5);

        headerView = findViewById(R.id.sectionTitle);
        ImageButton profileButton = findViewById(R.id.topAuthButton);

        Context applicationContext = getApplicationContext();
        SharedPreferences sessionPrefs = SecurePrefs.createEncryptedPrefs(applicationContext, "callapp_session_enc");
        boolean isLoggedIn;
        // Any Throwable from the read deletes the whole session file, so the next
        // createEncryptedPrefs starts from an empty store, and the user is treated as logged out.
        try {
            isLoggedIn = sessionPrefs.getBoolean("logged_in", false);
        } catch (Throwable ignored) {
            applicationContext.deleteSharedPreferences("callapp_session_enc");
            isLoggedIn = false;
        }
        // Logged-in users get the power-off icon with AccountClickListener mode 0; everyone else
        // gets the places icon with mode 1.
        if (isLoggedIn) {
            profileButton.setImageResource(android.R.drawable.ic_lock_power_off);
            profileButton.setOnClickListener(new AccountClickListener(this, 0));
        } else {
            profileButton.setImageResource(android.R.drawable.ic_menu_myplaces);
            profileButton.setOnClickListener(new AccountClickListener(this, 1));
        }

        TextView languageButton = findViewById(R.id.topLanguageButton);
        // Prefers the per-app locale list set through AppCompatDelegate and falls back to the
        // system default when that list is empty.
        Locale currentLocale = AppCompatDelegate.getApplicationLocales().isEmpty()
                ? Locale.getDefault()
                : AppCompatDelegate.getApplicationLocales().get(0);
        // Only an English language code shows EN; any other language, such as es, shows PT.
        languageButton.setText("en".equalsIgnoreCase(currentLocale.getLanguage()) ? "EN" : "PT");
        languageButton.setOnClickListener(new SignalClickListener(1, this, languageButton));

        TextView homeTab = findViewById(R.id.tabHome);
        TextView walletTab = findViewById(R.id.tabWallet);
        TextView robotTab = findViewById(R.id.tabRobot);
        TextView rankTab = findViewById(R.id.tabRank);
        TextView pendingTab = findViewById(R.id.tabPending);
        // Every NavClickListener receives this same array plus its own tab and index, so one click
        // can recolor all five tabs.
        TextView[] tabs = {homeTab, walletTab, robotTab, rankTab, pendingTab};

        homeTab.setOnClickListener(new NavClickListener(this, tabs, homeTab, 0));
        walletTab.setOnClickListener(new NavClickListener(this, tabs,walletTab, 1));
        robotTab.setOnClickListener(new NavClickListener(this, tabs,robotTab, 2));
        rankTab.setOnClickListener(new NavClickListener(this, tabs, rankTab, 3));
        pendingTab.setOnClickListener(new NavClickListener(this, tabs, pendingTab, 4));

        // Runs only on a fresh start; after recreation the fragment manager restores the previous
        // fragment, and adding Home again would replace it.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }

        if (isLoggedIn) {
            int sdk = Build.VERSION.SDK_INT;
            // POST_NOTIFICATIONS is a runtime permission only from API 33, and checkSelfPermission
            // returns 0 when it is granted, so the request is launched only when the permission is
            // missing.
            if (sdk >= Build.VERSION_CODES.TIRAMISU
                    && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                permissionHelper.launch("android.permission.POST_NOTIFICATIONS");
            }
            int serviceMarker = SignalMonitorService.INIT_MARKER;
            Intent serviceIntent = new Intent(this, SignalMonitorService.class);
            // From API 26 the service goes through startForegroundService, which obliges the
            // service to call startForeground shortly after it starts.
            if (sdk >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
    }

    /**
     * Cookies and session are wiped before navigating, so LoginActivity starts with no
     * credentials; NEW_TASK with CLEAR_TASK drops the activities in the task, so Back cannot
     * return here.
     */
    public static void logout(MainActivity activity) {
        // Clears the stored cookies, then the session
        PersistentCookieJar cookieJar = ApiClient.getInstance(activity).cookieJar;
        // Clears the in-memory cookie list and its stored copy under the jar's lock, so code
        // holding that lock never sees one cleared without the other.
        synchronized (cookieJar) {
            cookieJar.cookies.clear();
            try {
                // apply writes asynchronously; if clearing throws, the cookie preferences file is
                // deleted instead, and the session store below gets the same fallback.
                cookieJar.prefs.edit().clear().apply();
            } catch (Throwable ignored) {
                cookieJar.context.deleteSharedPreferences("callapp_cookies_enc");
            }
        }
        Context applicationContext = activity.getApplicationContext();
        SharedPreferences encryptedPrefs = SecurePrefs.createEncryptedPrefs(applicationContext, "callapp_session_enc");
        try {
            encryptedPrefs.edit().clear().apply();
        } catch (Throwable ignored) {
            applicationContext.deleteSharedPreferences("callapp_session_enc");
        }
        int serviceMarker = SignalMonitorService.INIT_MARKER;
        activity.stopService(new Intent(activity, SignalMonitorService.class));
        Toast.makeText(activity, activity.getString(R.string.account_logged_out), Toast.LENGTH_SHORT).show();
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(loginIntent);
        activity.finish();
    }

    /**
     * replace removes whatever fragment is in fragmentContainer; nothing is added to the back
     * stack, so Back does not step through tabs.
     */
    public final void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    /**
     * Compares by reference, so selectedTab must be one of the array's own views; with wallet
     * selected, wallet gets accent and the other four text_secondary.
     */
    public final void highlightSelected(TextView[] tabs, TextView selectedTab) {
        for (TextView tab : tabs) {
            int color = getResources().getColor(tab == selectedTab
                    ? R.color.accent
                    : R.color.text_secondary);
            tab.setTextColor(color);
        }
    }
}
