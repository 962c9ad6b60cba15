package com.lenovo.tv.model.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.lenovo.tv.http.OkHttpUtil;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Makes Glide fetch URLs through the app's OkHttp client (so the host setting of OkHttpUtil holds
 * for images too), with ProgressInterceptor first in line so it sees the URL as the code built it.
 * Glide finds it through the manifest: a meta-data named after this class with value
 * "GlideModule" in the application element.
 */
public class EliGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient.Builder builder = OkHttpUtil.getInstance().getOkHttpClient(30).newBuilder();
        builder.interceptors().add(0, new ProgressInterceptor());
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
    }
}
