/*
 * Keeps cookies in memory keyed by name and mirrors them into SharedPreferences obtained from
 * SecurePrefs, so they survive restarts. The constructor reloads saved entries; saveFromResponse
 * merges new cookies, drops expired ones and writes the whole set back; loadForRequest returns the
 * unexpired ones matching a URL. Only name, value and domain are stored, so reloaded cookies come
 * back with path "/" and the builder's defaults for expiry and flags.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.internal.HostnamesKt;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * CookieJar customizado que salva cookies no SharedPreferences.
 */
public final class PersistentCookieJar implements CookieJar {

    public final SharedPreferences prefs;
    public final Context context;
    /**
     * Keyed by name alone, so two cookies with the same name from different domains replace each
     * other and the last one saved wins.
     */
    public final HashMap<String, Cookie> cookies = new HashMap<>();

    public PersistentCookieJar(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = SecurePrefs.createEncryptedPrefs(this.context, "callapp_cookies_enc");
        Set<String> saved;
        try {
            saved = prefs.getStringSet("cookies", null);
            // No saved set means nothing was stored yet, and the map stays empty.
            if (saved == null) return;
        } catch (Throwable corrupt) {
            // A read failure deletes the file and leaves the jar empty instead of failing
            // construction.
            this.context.deleteSharedPreferences("callapp_cookies_enc");
            return;
        }
        // Cada entrada é salva como nome|valor|domínio
        for (String encoded : saved) {
            // A limit of 3 keeps any further '|' inside the domain part: "a|b|x.com" gives name a,
            // value b, domain x.com, while "a|b" has two parts and is skipped.
            String[] parts = encoded.split("\\|", 3);
            if (parts.length != 3) continue;

            String name = parts[0];
            // An untrimmed name or value, or a domain that toCanonicalHost rejects, throws and
            // aborts the constructor instead of skipping the entry.
            if (!Intrinsics.areEqual(StringsKt.trim((CharSequence) name).toString(), name)) {
                throw new IllegalArgumentException("name is not trimmed");
            }
            String value = parts[1];
            if (!Intrinsics.areEqual(StringsKt.trim((CharSequence) value).toString(), value)) {
                throw new IllegalArgumentException("value is not trimmed");
            }
            String rawDomain = parts[2];
            String domain = HostnamesKt.toCanonicalHost(rawDomain);
            if (domain == null) {
                throw new IllegalArgumentException("unexpected domain: ".concat(rawDomain));
            }
            if (!StringsKt.startsWith("/", "/", false)) {
                throw new IllegalArgumentException("path must start with '/'");
            }
            cookies.put(name, new Cookie.Builder().name(name).value(value).domain(domain).path("/").build());
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            // A cookie is returned only when its domain, path and secure rules match the URL and
            // its expiry has not passed at this moment.
            if (cookie.matches(url) && cookie.expiresAt() >= System.currentTimeMillis()) result.add(cookie);
        }
        return result;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            // A cookie with the same name overwrites the stored one, whatever its domain.
            cookies.put(cookie.name(), cookie);
        }
        // A cookie sent with a past expiry, as on logout, is dropped with any that has run out.
        cookies.values().removeIf(cookie -> cookie.expiresAt() < System.currentTimeMillis());
        saveCookies();
    }

    /**
     * Not synchronized itself; saveFromResponse calls it while holding the lock. A write failure deletes the
     * file.
     */
    public void saveCookies() {
        Set<String> toSave = new HashSet<>();
        for (Cookie cookie : cookies.values()) {
            // This '|'-joined form is the one the constructor splits on.
            toSave.add(cookie.name() + "|" + cookie.value() + "|" + cookie.domain());
        }
        try {
            // apply writes in the background; the catch covers only failures raised while building
            // the edit.
            prefs.edit().putStringSet("cookies", toSave).apply();
        } catch (Throwable corrupt) {
            context.deleteSharedPreferences("callapp_cookies_enc");
        }
    }
}
