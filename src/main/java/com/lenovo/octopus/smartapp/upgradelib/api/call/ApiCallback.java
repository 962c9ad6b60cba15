/*
 * Receives the result of an ApiCall: onSuccess gets the Retrofit Response, and onError gets a Resp
 * describing HTTP, server-reported or network failure.
 */
package com.lenovo.octopus.smartapp.upgradelib.api.call;

import com.lenovo.octopus.smartapp.upgradelib.bean.Resp;

import retrofit2.Call;
import retrofit2.Response;

public interface ApiCallback<T> {
    void onError(Call<T> call, Resp respExt);


    void onSuccess(Call<T> call, Response<T> response);

}
