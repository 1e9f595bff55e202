package app.network;

import android.os.Handler;
import android.os.Looper;

import com.zalbeto.app.api.BinanceApiService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the market API client. Its base URL comes from the "market.base.url" system property,
 * which defaults to the public market host.
 */
public abstract class BaseComponent {
    private static BinanceApiService marketApi;
    private static String marketBaseUrl;

    /**
     * Synchronized so concurrent callers never build two clients or read a half-updated URL pair.
     */
    public static synchronized BinanceApiService getMarketApi() {
        String baseUrl = System.getProperty("market.base.url", "https://api.binance.com/");
        // Rebuilds the client when the property changes after first use. Retrofit rejects a base
        // URL not ending in "/".
        if (marketApi == null || !baseUrl.equals(marketBaseUrl)) {
            marketApi = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(BinanceApiService.class);
            marketBaseUrl = baseUrl;
        }
        return marketApi;
    }
}
