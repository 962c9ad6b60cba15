/*
 * OkHttp interceptor that sets the User-Agent header of each request to the client's updateMessage
 * followed by the device model and the Android release, replacing any earlier value, then passes
 * the rebuilt request on.
 */
package com.lenovo.octopus.smartapp.upgradelib.api.interceptor;

import android.os.Build;

import com.lenovo.octopus.smartapp.upgradelib.api.UpdateApiClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names the upgrade client and the device in the User-Agent of every request.
 */
public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", UpdateApiClient.updateMessage + Build.MODEL + " Android " + Build.VERSION.RELEASE)
                .build();
        return chain.proceed(request);
    }
}
