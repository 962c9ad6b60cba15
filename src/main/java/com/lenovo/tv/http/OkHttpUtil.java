package com.lenovo.tv.http;

import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The OkHttp client behind every cloud and box call of HttpRequest. All clients it hands out share
 * one connection pool and one host map.
 * <p>
 * Host map: the Java system property {@value #HOSTS_PROPERTY} holds comma-separated
 * {@code host=baseUrl} entries, e.g.
 * {@code cloud.example=http://127.0.0.1:41234,cloud-service.example=http://127.0.0.1:41234}.
 * A request whose host, or host:port, is a key goes to the scheme, host and port of that base
 * URL; its path and query stay. Unset, every request goes where the code says.
 */
public class OkHttpUtil {
    private static final String TAG = OkHttpUtil.class.getSimpleName();
    public static final String HOSTS_PROPERTY = "tv.hosts";
    private static OkHttpUtil sInstance;

    private final OkHttpClient mClient;
    private final Map<Integer, OkHttpClient> mClients = new HashMap<>();

    private OkHttpUtil() {
        Map<String, HttpUrl> hosts = parseHosts(System.getProperty(HOSTS_PROPERTY));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (!hosts.isEmpty()) {
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                HttpUrl target = hosts.get(url.host() + ":" + url.port());
                if (target == null) {
                    target = hosts.get(url.host());
                }
                if (target == null) {
                    return chain.proceed(request);
                }
                HttpUrl mapped = url.newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(request.newBuilder().url(mapped).build());
            });
        }
        mClient = builder.build();
    }

    public static synchronized OkHttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtil();
        }
        return sInstance;
    }

    /**
     * The client with connect, read and write timeouts of timeout seconds.
     */
    public synchronized OkHttpClient getOkHttpClient(int timeout) {
        OkHttpClient client = mClients.get(timeout);
        if (client == null) {
            client = mClient.newBuilder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .build();
            mClients.put(timeout, client);
        }
        return client;
    }

    private static Map<String, HttpUrl> parseHosts(String value) {
        Map<String, HttpUrl> hosts = new HashMap<>();
        if (value == null) {
            return hosts;
        }
        for (String entry : value.split(",")) {
            int eq = entry.indexOf('=');
            HttpUrl target = eq > 0 ? HttpUrl.parse(entry.substring(eq + 1).trim()) : null;
            if (target == null) {
                if (!entry.trim().isEmpty()) LogUtils.e(TAG, "ignored " + HOSTS_PROPERTY + " entry: " + entry);
                continue;
            }
            String host = entry.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            hosts.put(host, target);
            LogUtils.d(TAG, host + " -> " + target);
        }
        return hosts;
    }
}
