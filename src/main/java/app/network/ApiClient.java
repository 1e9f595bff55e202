package app.network;

import J1.a0_2;

import O0.m_2;

import X0.k_2;

import android.content.Context;

import com.zalbeto.app.api.ApiService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import u1.C_2;
import u1.D_2;
import u1.h_2;

public final class ApiClient {

    /**
     * Each entry becomes one pin in buildCertificatePinner.
     */
    public static final String[] certificatePins = {
            "sha256/h24NmWM5IHhDotl9V3/I2fzoj62QHXju8+TwrD7Ak6c=",
            "sha256/brzvtCELCIZUo4sD/qPX0ccRtPsd3DY6RfmxpOU9oB4="
    };

    public final ApiService api;
    public final PersistentCookieJar cookieJar;
    public static ApiClient instance;

    public static volatile UpdateListener updateListener;

    public ApiClient(Context context) {
        this.cookieJar = new PersistentCookieJar(context.getApplicationContext());

        G1.a_2 logging = new G1.a_2();
        logging.a = 1;

        C_2 client = new C_2();
        client.j = cookieJar;
        // Added before logging, so the logger sees the request after app_version was injected.
        client.c.add(new AppVersionInterceptor());
        client.c.add(logging);
        TimeUnit unit = TimeUnit.SECONDS;
        // Timeouts are 15, 20 and 20 seconds.
        client.r = v1.b_2.b(15L, unit);
        client.s = v1.b_2.b(20L, unit);
        client.t = v1.b_2.b(20L, unit);
        h_2 pinner = buildCertificatePinner();
        F0.e_2.a(pinner, client.q);
        client.q = pinner;

        D_2 httpClient = new D_2(client);
        a0_2 retrofit = new a0_2();
        retrofit.a("https://api.example/");
        retrofit.a = httpClient;
        retrofit.c.add(new K1.a_2(new m_2()));

        this.api = (ApiService) retrofit.b().d(ApiService.class);
    }

    private h_2 buildCertificatePinner() {
        ArrayList<u1.f_2> pins = new ArrayList<>();
        for (String pin : certificatePins) {
            pins.add(new u1.f_2(pin));
        }
        return new h_2(k_2.f0(pins), null);
    }

    /**
     * Synchronized so concurrent first calls build a single client. Only the first caller's
     * context is used; later contexts are ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

}
