/*
 * Builds the single Retrofit-backed API client: an OkHttp client with a persistent cookie jar, the
 * app-version interceptor, fixed timeouts and certificate pins for the base URL's host, with Gson
 * conversion and callbacks delivered on the main looper. getInstance creates it lazily under a
 * lock, so the Context given on the first call decides the cookie storage and contexts passed
 * later are ignored. updateListener is a static slot that the interceptor reads when a response
 * asks for an update.
 */
package app.network;

import com.google.gson.Gson;

import okhttp3.CertificatePinner;

import okhttp3.HttpUrl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalbeto.app.api.ApiService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    /**
     * Every pin is bound to the host taken from baseUrl(); a connection to that host is accepted
     * only if its certificate chain matches at least one of these hashes.
     */
    public static final String[] certificatePins = {
            "sha256/h24NmWM5IHhDotl9V3/I2fzoj62QHXju8+TwrD7Ak6c=",
            "sha256/brzvtCELCIZUo4sD/qPX0ccRtPsd3DY6RfmxpOU9oB4="
    };

    public final ApiService api;
    public final PersistentCookieJar cookieJar;
    public static ApiClient instance;

    /**
     * Volatile so a listener set on one thread is seen by the interceptor running on OkHttp's
     * threads; null means nobody is told.
     */
    public static volatile UpdateListener updateListener;

    public ApiClient(Context context) {
        this.cookieJar = new PersistentCookieJar(context.getApplicationContext());

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.cookieJar(cookieJar);
        // The version interceptor comes before logging, so it rewrites form bodies before later
        // interceptors see the request.
        client.addInterceptor(new AppVersionInterceptor());
        client.addInterceptor(logging);
        TimeUnit unit = TimeUnit.SECONDS;
        client.connectTimeout(15L, unit);
        client.readTimeout(20L, unit);
        client.writeTimeout(20L, unit);
        client.certificatePinner(buildCertificatePinner());

        OkHttpClient httpClient = client.build();
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(baseUrl());
        retrofit.client(httpClient);
        // Replies are handed to the main thread, where the callbacks touch the views.
        retrofit.callbackExecutor(new Handler(Looper.getMainLooper())::post);
        retrofit.addConverterFactory(GsonConverterFactory.create(new Gson()));

        this.api = retrofit.build().create(ApiService.class);
    }

    private CertificatePinner buildCertificatePinner() {
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        for (String pin : certificatePins) {
            // baseUrl() is read again for each pin; HttpUrl.get throws on a malformed URL, which
            // makes the constructor fail.
            pins.add(HttpUrl.get(baseUrl()).host(), pin);
        }
        return pins.build();
    }

    /**
     * The server's base URL: the "api.base.url" system property, by default the app's host.
     */
    public static String baseUrl() {
        return System.getProperty("api.base.url", "https://api.example/");
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

}
