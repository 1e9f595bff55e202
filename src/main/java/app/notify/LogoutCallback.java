/*
 * A Retrofit callback that handles each response for one of four screens or services, chosen by
 * the integer tag given at construction, and casts the stored owner to the matching type. Tag 0
 * compares the pending signals with the id set saved in preferences and posts at most one
 * notification. Tag 1 refills a calculator fragment's signal list, and tag 2 completes a login.
 * Any other tag logs the main activity out on both success and failure. The owner must be the type
 * its tag expects, otherwise the cast throws ClassCastException.
 */
package app.notify;

import androidx.core.app.NotificationManagerCompat;

import android.app.Notification;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zalbeto.app.R;
import com.zalbeto.app.model.LoginResponse;
import com.zalbeto.app.model.PendingSignalsResponse;
import com.zalbeto.app.model.Signal;
import com.zalbeto.app.service.SignalMonitorService;
import com.zalbeto.app.ui.DcaCalculatorFragment;
import com.zalbeto.app.ui.LoginActivity;
import com.zalbeto.app.ui.MainActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.widgets.LoginSessionHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.CandleUtils;


/**
 * Raw Callback, so response bodies arrive as Object and are cast per tag.
 */
public final class LogoutCallback implements Callback {
    public final int tag;
    public final ComponentCallbacks owner;

    public LogoutCallback(ComponentCallbacks owner, int tag) {
        this.tag = tag;
        this.owner = owner;
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (this.tag) {
            case 0:
                SignalMonitorService monitorService = (SignalMonitorService) owner;
                PendingSignalsResponse responseBody = (PendingSignalsResponse) response.body();
                // A null body, which Retrofit gives for non-2xx responses, or ok false leaves the
                // saved set untouched.
                if (responseBody != null && responseBody.ok) {
                    List<Signal> pending = responseBody.pending;
                    SharedPreferences prefs = monitorService.getSharedPreferences("signal_monitor", Context.MODE_PRIVATE);
                    Set<String> saved = prefs.getStringSet("known_ids", new HashSet<>());
                    // The set is copied because a set returned by getStringSet must not be
                    // modified. firstRun depends only on whether the key was ever written, so a
                    // saved empty set still counts as a later run.
                    Set<String> known = new HashSet<>(saved);
                    boolean firstRun = !prefs.contains("known_ids");
                    java.util.Map<String, String> knownAtivos = new java.util.HashMap<>();
                    // Entries have the form "id|symbol" and are split at the first '|'. Entries
                    // with no '|' or an empty id are skipped.
                    for (String entry : known) {
                        int sep = entry.indexOf('|');
                        if (sep > 0) {
                            knownAtivos.put(entry.substring(0, sep), entry.substring(sep + 1));
                        }
                    }
                    Set<String> currentIds = new HashSet<>();
                    java.util.Map<String, String> currentAtivos = new java.util.HashMap<>();
                    SharedPreferences favPrefs = monitorService.getApplicationContext().getSharedPreferences("favorites", Context.MODE_PRIVATE);
                    Set<String> favoriteSymbols = new HashSet<>(favPrefs.getStringSet("symbols", new HashSet<>()));
                    boolean hasFavorites = !favoriteSymbols.isEmpty();
                    Signal firstNew = null;
                    Signal firstFavoriteNew = null;
                    if (pending != null) {
                        for (Signal signal : pending) {
                            // Signals without an id are ignored entirely, neither saved nor
                            // notified. A null symbol is concatenated as the text "null", which is
                            // what it reads back as on the next poll.
                            if (signal.id != null) {
                                // cada entrada salva guarda "id|ativo"
                                String key = signal.id + "|" + signal.ativo;
                                currentIds.add(key);
                                currentAtivos.put(signal.id, signal.ativo);
                                // A signal is new when its id is not in the saved set; firstNew
                                // and firstFavoriteNew keep the earliest such signal in server
                                // list order.
                                if (!knownAtivos.containsKey(signal.id)) {
                                    if (firstNew == null) {
                                        firstNew = signal;
                                    }
                                    if (firstFavoriteNew == null) {
                                        String ativoKey = signal.ativo;
                                        // Favorites are compared with the upper-cased symbol, so
                                        // only upper-case entries in the favorites set can match.
                                        if (favoriteSymbols.contains(ativoKey != null ? ativoKey.toUpperCase() : "")) {
                                            firstFavoriteNew = signal;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Na primeira execucao so registra os sinais atuais, sem notificar.
                    if (!firstRun) {
                        boolean hasRelevantUpdate = false;
                        boolean favoriteClosed = false;
                        // Sinais conhecidos que sumiram da lista foram fechados.
                        for (String knownId : knownAtivos.keySet()) {
                            // favoriteClosed matters only when favorites exist; without favorites,
                            // any disappearance alone sets hasRelevantUpdate.
                            if (!currentAtivos.containsKey(knownId)) {
                                String closedAtivo = knownAtivos.get(knownId);
                                if (closedAtivo != null && favoriteSymbols.contains(closedAtivo.toUpperCase())) {
                                    favoriteClosed = true;
                                }
                                hasRelevantUpdate = true;
                            }
                        }

                        Signal signalToNotify = firstNew;
                        // Com favoritos, so conta sinais novos e fechados de ativos favoritos.
                        if (hasFavorites) {
                            // With any favorite set, non-favorite openings and closings are
                            // ignored: the closed flag is replaced, not combined.
                            signalToNotify = firstFavoriteNew;
                            hasRelevantUpdate = favoriteClosed;
                        }

                        NotificationManagerCompat poster = NotificationManagerCompat.from(monitorService);
                        try {
                            if (signalToNotify != null) {
                                // extra counts every new id, favorite or not. Example: saved
                                // {7|BTC, 8|ETH}, current list 8 ETH, 9 SOL, 10 ADA, no favorites.
                                // firstNew is 9 SOL, extra is 2 and the suffix is " (+1
                                // outro(s))". Id 7 counts as closed, but only notification 1002 is
                                // posted because a new signal takes precedence.
                                int extra = 0;
                                for (String id : currentAtivos.keySet()) {
                                    if (!knownAtivos.containsKey(id)) extra++;
                                }
                                String suffix = extra > 1 ? " (+" + (extra - 1) + " outro(s))" : "";
                                String ativoUpper = signalToNotify.ativo != null ? signalToNotify.ativo.toUpperCase() : "";
                                boolean isFav = favoriteSymbols.contains(ativoUpper);
                                String title = isFav ? "\u2b50 Novo sinal aberto (favorito)" : "Novo sinal aberto";
                                Notification notification = CandleUtils.createNotification(monitorService, title, signalToNotify.ativo + " " + signalToNotify.tipo + suffix);
                                // Fixed ids 1002 and 1003 mean each post replaces the previous
                                // notification of the same kind instead of stacking.
                                poster.notify(1002, notification);
                            } else if (hasRelevantUpdate) {
                                Notification notification = CandleUtils.createMonitorNotification(monitorService);
                                poster.notify(1003, notification);
                            }
                        } catch (SecurityException ignored) {
                            // sem permissão de notificação → ignora
                        }
                    }
                    // This runs after the try, so the new set is saved even when posting throws
                    // SecurityException; apply writes asynchronously.
                    prefs.edit().putStringSet("known_ids", currentIds).apply();
                }
                return;
            case 1:
                DcaCalculatorFragment calcFragment = (DcaCalculatorFragment) owner;
                // isAdded guards against a response arriving after the fragment was detached, when
                // requireContext and getString would throw.
                if (calcFragment.isAdded()) {
                    PendingSignalsResponse dcaResponse = (PendingSignalsResponse) response.body();
                    // The list is cleared before the body is checked, so an error response leaves
                    // it empty rather than stale; updateSignalList refreshes the view either way.
                    calcFragment.signals.clear();
                    if (dcaResponse != null && dcaResponse.ok && dcaResponse.pending != null) {
                        calcFragment.signals.addAll(dcaResponse.pending);
                    }
                    DcaCalculatorFragment.updateSignalList(calcFragment);
                    return;
                }
                return;
            case 2:
                LoginActivity loginActivity = (LoginActivity) owner;
                loginActivity.setLoading(false);
                LoginResponse loginResponse = (LoginResponse) response.body();
                int i = response.code();
                // Success needs a 2xx code, a body and ok true. Anything else, including a 2xx
                // with ok false, shows the invalid-credentials message.
                if (200 <= i && i < 300 && loginResponse != null && loginResponse.ok) {
                    LoginSessionHolder loginSessionHolder = loginActivity.sessionHolder;
                    String username = loginResponse.username;
                    String role = loginResponse.role;
                    try {
                        // Navigation below still happens when this write fails, so the main screen
                        // opens even without a stored session.
                        loginSessionHolder.preferences.edit().putBoolean("logged_in", true).putString("username", username).putString("role", role).apply();
                    } catch (Throwable e) {
                        // falha ao gravar a sessao: descarta o arquivo de sessao criptografado
                        ((Context) loginSessionHolder.context).deleteSharedPreferences("callapp_session_enc");
                    }
                    // finish removes the login screen from the back stack, so pressing back does
                    // not return to it.
                    loginActivity.startActivity(new Intent(loginActivity, (Class<?>) MainActivity.class));
                    loginActivity.finish();
                    return;
                }
                loginActivity.showError(loginActivity.getString(R.string.login_error_invalid));
                return;
            // Every tag outside 0 to 2 logs out regardless of response code or body.
            default:
                MainActivity mainActivity = (MainActivity) owner;
                MainActivity.logout(mainActivity);
                return;
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        switch (this.tag) {
            // Network failures leave the saved id set unchanged, so the next successful poll
            // compares against the last good snapshot.
            case 0:
                return;
            case 1:
                DcaCalculatorFragment calcFragment = (DcaCalculatorFragment) owner;
                if (calcFragment.isAdded()) {
                    // Unlike the response path, the list is not cleared here, so previously loaded
                    // signals stay visible.
                    Toast.makeText(calcFragment.requireContext(), calcFragment.getString(R.string.signal_load_error), Toast.LENGTH_SHORT).show();
                    DcaCalculatorFragment.updateSignalList(calcFragment);
                    return;
                }
                return;
            case 2:
                LoginActivity loginActivity = (LoginActivity) owner;
                loginActivity.setLoading(false);
                loginActivity.showError(loginActivity.getString(R.string.login_error_network));
                return;
            default:
                MainActivity mainActivity = (MainActivity) owner;
                MainActivity.logout(mainActivity);
                return;
        }
    }
}
