/*
 * intercept wraps the body in ProgressBody only when a listener is registered under the URL's key;
 * the wrapped source counts bytes as Glide reads them and calls the listener when the whole
 * percent changes. LISTENERS is shared by every load and thread, hence the concurrent map.
 */
package com.lenovo.tv.model.glide;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the download progress of Glide's loads (Glide fetches through OkHttp with this
 * interceptor, see EliGlideModule). A listener is registered under EliGlideUtil.getKey of the URL
 * before the load starts and removed when it ends.
 */
public class ProgressInterceptor implements Interceptor {
    private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public static void addListener(String key, ProgressListener listener) {
        LISTENERS.put(key, listener);
    }

    public static void removeListener(String key) {
        LISTENERS.remove(key);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        // Without a body or a listener the response is returned untouched.
        if (body == null || !LISTENERS.containsKey(EliGlideUtil.getKey(url))) {
            return response;
        }
        return response.newBuilder().body(new ProgressBody(url, body)).build();
    }

    private static class ProgressBody extends ResponseBody {
        private final String url;
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(String url, ResponseBody body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is built once and reused, so the byte count runs across all
            // reads of the body.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;
                    private int last = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        long total = contentLength();
                        // A result of -1 marks the end of the stream and adds nothing to the
                        // count.
                        read += n == -1 ? 0 : n;
                        // An unknown length reports only the end.
                        int progress = n == -1 ? 100 : total > 0 ? (int) (read * 100 / total) : -1;
                        // The listener is looked up on every read, so one removed mid-load gets no
                        // further calls.
                        ProgressListener listener = LISTENERS.get(EliGlideUtil.getKey(url));
                        // last suppresses repeats: reads of 1,000 and then 500 bytes of a
                        // 100,000-byte body both give 1 percent, so only the first calls the
                        // listener.
                        if (listener != null && progress >= 0 && progress != last) {
                            last = progress;
                            listener.onProgress(url, progress);
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
