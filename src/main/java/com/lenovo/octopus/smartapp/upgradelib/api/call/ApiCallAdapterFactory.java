/*
 * Lets Retrofit service methods declare ApiCall<T> as their return type. The factory captures
 * Retrofit's callback executor. Its adapter wraps each Retrofit Call in an ApiCallImpl, which
 * later delivers results on that executor.
 */
package com.lenovo.octopus.smartapp.upgradelib.api.call;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class ApiCallAdapterFactory extends CallAdapter.Factory {
    @Override
    public CallAdapter<ApiCall<?>> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so other adapters
        // are tried.
        if (getRawType(type) != ApiCall.class) {
            return null;
        }
        if (!(type instanceof ParameterizedType)) {
            // A raw ApiCall has no response type to convert to, so it is rejected.
            throw new IllegalStateException("RcCall must have generic type (e.g., RcCall<ResponseBody>)");
        }
        // For ApiCall<CheckVersionResp> this yields CheckVersionResp, which Retrofit passes to the
        // Gson converter.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) type);
        // May be null; ApiCallImpl then invokes callbacks on the thread that produced the result.
        final Executor executor = retrofit.callbackExecutor();
        return new CallAdapter<ApiCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <R> ApiCall<R> adapt(Call<R> call) {
                return createApiCall(call);
            }

            public <R> ApiCall<R> createApiCall(Call<R> call) {
                return new ApiCallImpl<R>(call, executor);
            }

        };
    }
}
