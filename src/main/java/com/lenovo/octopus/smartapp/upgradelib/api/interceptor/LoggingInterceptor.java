package com.lenovo.octopus.smartapp.upgradelib.api.interceptor;

import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs each call through the upgrade library's logger. Level 0 logs nothing, 1 the request line
 * and the answer's code, 2 also the answer's body.
 */
public class LoggingInterceptor implements Interceptor {

    private int level;

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level <= 0) {
            return chain.proceed(request);
        }
        Logger.t("http").d("--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Logger.t("http").d("<-- " + response.code() + " " + request.url());
        if (level >= 2 && response.body() != null) {
            ResponseBody body = response.peekBody(64 * 1024);
            Logger.t("http").d(body.string());
        }
        return response;
    }
}
