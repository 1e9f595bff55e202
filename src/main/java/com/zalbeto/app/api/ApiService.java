/*
 * Retrofit declarations for one form-encoded POST endpoint, api.php, where the action field
 * selects the server operation. Every method targets the same URL and differs only in its extra
 * fields and response model. Each returns a Call that the caller must execute or enqueue.
 */
package com.zalbeto.app.api;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.zalbeto.app.model.HistorySignalsResponse;
import com.zalbeto.app.model.LoginResponse;
import com.zalbeto.app.model.OkResponse;
import com.zalbeto.app.model.PendingSignalsResponse;
import com.zalbeto.app.model.ReliabilityStats;

public interface ApiService {

    /**
     * Credentials travel as plain form fields; the reply carries ok, an error message, the
     * username and the role.
     */
    @FormUrlEncoded
    @POST("api.php")
    Call<LoginResponse> login(
        @Field("action")   String action,
        @Field("username") String username,
        @Field("password") String password
    );

    @FormUrlEncoded
    @POST("api.php")
    Call<OkResponse> logout(
        @Field("action") String action
    );

    @FormUrlEncoded
    @POST("api.php")
    Call<ReliabilityStats> getReliabilityStats(
        @Field("action") String action
    );

    @FormUrlEncoded
    @POST("api.php")
    Call<PendingSignalsResponse> getPendingSignals(
        @Field("action") String action
    );

    /**
     * limit and offset page through the history; the reply echoes both alongside total and pending
     * counts.
     */
    @FormUrlEncoded
    @POST("api.php")
    Call<HistorySignalsResponse> getHistorySignals(
        @Field("action") String action,
        @Field("limit")  int limit,
        @Field("offset") int offset
    );

    @FormUrlEncoded
    @POST("api.php")
    Call<OkResponse> updateResult(
        @Field("action")    String action,
        @Field("id")        String id,
        @Field("resultado") String resultado
    );

    /**
     * All prices travel together as a single string form field.
     */
    @FormUrlEncoded
    @POST("api.php")
    Call<OkResponse> autoCloseSignals(
        @Field("action") String action,
        @Field("prices") String pricesJson
    );
}
