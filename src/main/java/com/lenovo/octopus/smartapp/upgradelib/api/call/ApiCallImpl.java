/*
 * Wraps a Retrofit Call so that every outcome reaches one ApiCallback. enqueue first checks
 * connectivity through UpdateApiClient.getNetworkType. It then sorts the Retrofit result into
 * success or an error Resp. HTTP errors, transport failures and Resp bodies reporting failure all
 * become onError with a Resp, created by RespFactory when no server Resp is available. Delivery
 * goes through the executor from ApiCallAdapterFactory when one exists.
 */
package com.lenovo.octopus.smartapp.upgradelib.api.call;

import com.google.gson.Gson;
import com.lenovo.octopus.smartapp.upgradelib.UpdateUtil;
import com.lenovo.octopus.smartapp.upgradelib.api.RespFactory;
import com.lenovo.octopus.smartapp.upgradelib.api.UpdateApiClient;
import com.lenovo.octopus.smartapp.upgradelib.bean.Resp;

import java.io.IOException;
import java.net.ConnectException;
import java.util.concurrent.Executor;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallImpl<T> implements ApiCall<T> {

    private final Call<T> call;
    private final Executor executor;

    @Override
    public boolean isExecuted() {
        return call.isExecuted();
    }

    public ApiCallImpl(Call<T> call, Executor executor) {
        this.call = call;
        this.executor = executor;
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public void enqueue(final ApiCallback<T> callback) {
        // With no active network (code 0) the request is never sent; the callback gets an error
        // Resp with -1000 as both codes.
        if (UpdateApiClient.getNetworkType(UpdateUtil.getInstance().getContext()) == 0) {
            deliver(callback, call, RespFactory.createResp(-1000, -1000, "目前无法访问后台服务,请检查您的网络连接是否可用"));
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                int httpCode = response.code();
                if (response.isSuccessful()) {
                    // A 2xx whose Resp reports success() false still goes to onError, stamped with
                    // the HTTP code first. A null body is not a Resp and reaches onSuccess.
                    if (response.body() instanceof Resp) {
                        ((Resp)response.body()).httpCode = httpCode;
                        if (((Resp)response.body()).success()) {
                            notifySuccess(ApiCallImpl.this, callback, call, response, httpCode);
                        } else {
                            notifyFailure(ApiCallImpl.this, callback, call, (Resp)response.body());
                        }
                    } else {
                        notifySuccess(ApiCallImpl.this, callback, call, response, httpCode);
                    }
                } else {
                    // Tries to read the error body as a JSON Resp. Any exception here, for example
                    // a null result from an empty body making the httpCode assignment throw,
                    // leaves resp null.
                    Resp resp = null;
                    try {
                        String errStr = response.errorBody().string();
                        resp = new Gson().fromJson(errStr, Resp.class);
                        resp.httpCode = httpCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Fallback Resp keeps the real HTTP code, e.g. 500, with result code -1000.
                    if (resp == null) {
                        resp = RespFactory.createResp(httpCode, -1000, "服务器数据解析异常");
                    }

                    notifyFailure(ApiCallImpl.this, callback, call, resp);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                t.printStackTrace();
                notifyFailure(ApiCallImpl.this, callback, call, toErrorResp(t));
            }
        });
    }

    /**
     * Error path: does nothing without a callback, otherwise calls onError on the executor or
     * directly.
     */
    private void deliver(final ApiCallback<T> callback, final Call<T> call, final Resp resp) {
        if (callback == null) {
            return;
        }
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, resp);
                }
            });
        } else {
            callback.onError(call, resp);
        }
    }

    /**
     * Success path: only on the executor branch is an exception thrown by onSuccess caught and
     * turned into onError with a parse-error Resp. On the direct branch it propagates to the
     * caller.
     */
    private void deliverResponse(final ApiCallback<T> callback, final Call<T> call, final Response<T> response, final int code) {
        if (callback == null) {
            return;
        }
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onSuccess(call, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Resp resp = RespFactory.createResp(-1000, -1000, "服务器数据解析异常");
                        callback.onError(call, resp);
                    }
                }
            });
        } else {
            callback.onSuccess(call, response);
        }
    }

    /**
     * Maps a failure to a Resp with -1000 codes. Order matters: ConnectException is itself an
     * IOException, so it is checked first and gets the connection message. Any other IOException,
     * such as a timeout, gets the generic network message, as does every unrecognised throwable.
     */
    public static Resp toErrorResp(Throwable t) {
        Resp respExt = null;
        if (t instanceof ConnectException
                || t instanceof IllegalStateException) {
            respExt = RespFactory.createResp(-1000, -1000, "连接服务器失败");
        } else if (t instanceof JSONException) {
            respExt = RespFactory.createResp(-1000, -1000, "服务器数据解析异常");
        } else if (t instanceof IOException) {
            respExt = RespFactory.createResp(-1000, -1000, "网络不太好");
        }
        if (respExt == null) {
            respExt = RespFactory.createResp(-1000, -1000, "网络不太好");
        }
        return respExt;
    }

    /**
     * Static bridge used from the anonymous Callback to reach the instance's deliver method.
     */
    public static void notifyFailure(ApiCallImpl impl, ApiCallback callback, Call call, Resp respExt) {
        impl.deliver(callback, call, respExt);
    }

    public static void notifySuccess(ApiCallImpl impl, ApiCallback callback, Call call, Response response, int code) {
        impl.deliverResponse(callback, call, response, code);
    }

    /**
     * Clones the underlying Retrofit Call so the same request can be enqueued again, since one
     * Call can be executed only once.
     */
    public ApiCall<T> copy() {
        return new ApiCallImpl<>(call.clone(), executor);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
