/*
 * Declares the upgrade service's endpoints, with paths resolved against the base URL decrypted in
 * UpdateApiClient. Each method returns an ApiCall, produced by ApiCallAdapterFactory.
 */
package com.lenovo.octopus.smartapp.upgradelib.api;

import com.lenovo.octopus.smartapp.upgradelib.bean.CheckVersionResp;
import com.lenovo.octopus.smartapp.upgradelib.bean.Resp;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.lenovo.octopus.smartapp.upgradelib.api.call.ApiCall;

public interface UpgradeApi {

    /**
     * Sends versioncode, types and user_id as query parameters; the JSON reply is converted to
     * CheckVersionResp.
     */
    @GET("encrypt")
    ApiCall<CheckVersionResp> checkVersion(@Query("versioncode") int version,
                                              @Query("types") String types,
                                              @Query("user_id") String userId);

    /**
     * Posts the given body unchanged; the reply is parsed as a plain Resp.
     */
    @POST("log")
    ApiCall<Resp> uploadLog(@Body RequestBody requestBody);
}
