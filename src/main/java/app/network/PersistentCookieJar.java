package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import n1.h_2;

import u1.l_2;
import u1.m_2;
import u1.w_2;

/**
 * CookieJar customizado que salva cookies no SharedPreferences.
 */
public final class PersistentCookieJar implements m_2 {

    public final SharedPreferences prefs;
    public final Context context;
    public final HashMap<String, l_2> cookies = new HashMap<>();

    /**
     * Loads the stored cookies. If reading fails, the file is deleted and the jar starts empty.
     */
    public PersistentCookieJar(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = SecurePrefs.createEncryptedPrefs(this.context, "callapp_cookies_enc");
        Set<String> saved;
        try {
            saved = prefs.getStringSet("cookies", null);
            if (saved == null) return;
        } catch (Throwable corrupt) {
            this.context.deleteSharedPreferences("callapp_cookies_enc");
            return;
        }
        // Cada entrada é salva como nome|valor|domínio
        for (String encoded : saved) {
            // The limit of 3 leaves any later '|' inside the domain. Entries with fewer fields are
            // skipped.
            String[] parts = encoded.split("\\|", 3);
            if (parts.length != 3) continue;

            String name = parts[0];
            // A name or value with surrounding whitespace throws, which also stops loading the
            // remaining entries.
            if (!F0.e_2.a(h_2.t0(name).toString(), name)) {
                throw new IllegalArgumentException("name is not trimmed");
            }
            String value = parts[1];
            if (!F0.e_2.a(h_2.t0(value).toString(), value)) {
                throw new IllegalArgumentException("value is not trimmed");
            }
            String rawDomain = parts[2];
            String domain = F0.e_2.n0(rawDomain);
            if (domain == null) {
                throw new IllegalArgumentException("unexpected domain: ".concat(rawDomain));
            }
            if (!h_2.r0("/", "/")) {
                throw new IllegalArgumentException("path must start with '/'");
            }
            // Restored cookies get a fixed far-future expiry and path "/". They are keyed by name,
            // so a later entry with the same name replaces an earlier one.
            cookies.put(name, new l_2(name, value, 253402300799999L, domain, "/", false, false, false, false));
        }
    }

    @Override
    public synchronized List<l_2> a(w_2 url) {
        List<l_2> result = new ArrayList<>();
        for (l_2 cookie : cookies.values()) {
            if (cookie.a(url)) result.add(cookie);
        }
        return result;
    }

    @Override
    public synchronized void b(w_2 url, List newCookies) {
        for (l_2 cookie : (List<l_2>) newCookies) {
            cookies.put(cookie.a, cookie);
        }
        saveCookies();
    }

    /**
     * Not synchronized itself; b calls it while holding the lock. A write failure deletes the
     * file.
     */
    public void saveCookies() {
        Set<String> toSave = new HashSet<>();
        for (l_2 cookie : cookies.values()) {
            // Only name, value and domain are saved, so expiry, path and flags are not kept across
            // reloads.
            toSave.add(cookie.a + "|" + cookie.b + "|" + cookie.d);
        }
        try {
            prefs.edit().putStringSet("cookies", toSave).apply();
        } catch (Throwable corrupt) {
            context.deleteSharedPreferences("callapp_cookies_enc");
        }
    }
}
