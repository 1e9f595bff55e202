/*
 * Retrofit GETs relative to the client's base URL: candlestick rows come back as untyped nested
 * lists, and ticker prices for several symbols are requested through one query string.
 */
package com.zalbeto.app.api;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

import com.zalbeto.app.model.TickerPrice;

import java.util.List;

public interface BinanceApiService {

    @GET("api/v3/klines")
    Call<List<List<Object>>> getKlines(
        @Query("symbol")   String symbol,
        @Query("interval") String interval,
        @Query("limit")    int limit
    );

    @GET("api/v3/ticker/price")
    Call<List<TickerPrice>> getPrices(
        @Query("symbols") String symbolsJson
    );
}
