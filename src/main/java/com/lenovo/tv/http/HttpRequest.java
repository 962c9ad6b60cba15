/*
 * Wraps an OkHttp client to send GET, form, JSON, multipart and PUT requests, and hands results to
 * an OnHttpListener. Each asynchronous method stores its listener in the shared callBack field and
 * enqueues the call with a MyCallback. MyCallback logs the outcome and routes it through the two
 * private callback overloads, which post to a main-looper Handler. Request-building errors instead
 * go to defaultCallback, which reports on the caller's thread. The postSync methods and the
 * byte-array uploadFile block on execute() and return the body string. One instance keeps a single
 * callBack and mRequestParams, so a later call replaces those of an earlier one still in flight.
 */
package com.lenovo.tv.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 OkHttp请求帮助类
 */

public class HttpRequest<T> {
	private static final String TAG = HttpRequest.class.getSimpleName();
    /**
     * Default timeout value passed to OkHttpUtil by the no-argument constructor.
     */
    private static final int TIMEOUT = 30;
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static counter shared by all instances; most request methods post-increment it in their
     * first log line, while MyCallback logs its value at response time, so a response's ID can
     * differ from its request's.
     */
    private static long COUNTER = 0;

    private final OkHttpClient okHttpClient;
    private final Handler mHandler;
    /**
     * Listener of the most recent asynchronous call on this instance; each request method replaces
     * it, and it is read when results are delivered.
     */
    private OnHttpListener<String> callBack;
    /**
     * Text of the last request's parameters, used only for MyCallback's log when a 200 response
     * carries result false.
     */
    private String mRequestParams;

    public HttpRequest() {
        this(TIMEOUT);
    }

    public HttpRequest(int timeout) {
        okHttpClient = OkHttpUtil.getInstance().getOkHttpClient(timeout);
        // Bound to the main looper so listener methods run on the UI thread, whichever OkHttp
        // worker thread finished the call.
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Failure path: if the device has no network when the Runnable runs, the HTTP or exception
     * code is replaced by ERR_NETWORK while the message is kept.
     */
    private void callback(final String url, final int code, final String message) {
        mHandler.post(() -> {
            // callBack is read when the Runnable runs, not when it was posted, so a request
            // started in between decides which listener gets this result.
            if (callBack!=null) {
                if (!Utils.isNetworkAvailable(MyApplication.getAppContext())) {
                    callBack.onFailure(null, HttpErrorNo.ERR_NETWORK, message);
                } else {
                    callBack.onFailure(null, code, message);
                }
            }
        });
    }

    private void callback(final String url, final String str) {
        // Success path: posts delivery to the main thread through the static deliverSuccess.
        mHandler.post(() -> deliverSuccess(HttpRequest.this, str));
    }

    /**
     * Calls onSuccess with the raw body string on whatever thread invokes it; with a null listener
     * the result is dropped.
     */
    public static void deliverSuccess(final HttpRequest request, String str){
        OnHttpListener callBack = request.callBack;
        if (callBack!=null) {
            callBack.onSuccess(str);
        }
    }

    /**
     * Inner, non-static callback so it can reach this instance's callBack, mRequestParams and
     * callback overloads; the url is kept for logging.
     */
    public  class MyCallback implements Callback {
        private final String url;

        public MyCallback (String url){
            this.url = url;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Covers connection errors, timeouts and cancellation reported by OkHttp; the
            // exception's toString becomes the message, sent with ERR_DEFAULT, or with ERR_NETWORK
            // when offline.
            String failMsg = e.toString();
            FL.e(TAG, "ID:" + COUNTER + ", request url is " + url);
            FL.e(TAG, "ID:" + COUNTER + ", failure msg is " + failMsg);
            callback(url, HttpErrorNo.ERR_DEFAULT, failMsg);
        }

        @Override
        public void onResponse(Call call, Response response) {

            int code = response.code();
            // Only exactly 200 counts as success; other 2xx codes such as 201 or 204 take the
            // failure path with the HTTP code as the error code.
            if (code != 200) {
                // The reason phrase is kept as the message only if reading the body throws
                // IOException; otherwise the body text replaces it.
                String str = response.message();
                try {
                    str = response.body().string();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                FL.e(TAG, "ID:" + COUNTER + ", request url: " + url);
                FL.e(TAG, "ID:" + COUNTER + ", request code: " + code);
                FL.e(TAG, "ID:" + COUNTER + ", failure msg: " + str);
                // For example, a 404 with body "not found" ends as onFailure(null, 404, "not
                // found"), or with ERR_NETWORK when offline.
                callback(url, code, str);
            } else {
                try {
                    // A response body can be read only once, so it is captured here and reused for
                    // logging, parsing and delivery.
                    final String str = response.body().string();
                    LogUtils.e(TAG, "ID:" + COUNTER + ",Request success, code: " + code + ", message: " + str);
                    // Parsing only decides extra logging: a body with result false is logged with
                    // url and params unless it mentions an invalid session, and it still goes to
                    // onSuccess.
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        boolean isSuccess = jsonObject.getBoolean("result");
                        if (!isSuccess && !str.contains("Invalid session")) {
                            FL.e(TAG, COUNTER + ", request url:  "+ url);
                            FL.e(TAG, COUNTER + ", request params: "+ mRequestParams);
                            FL.e(TAG, COUNTER + ", respBody: "+ str);
                        }
                    } catch (JSONException e) {
                        // not a JSON object with a "result" flag; deliver it as it is
                    }

                    callback(url, str);
                } catch (Exception e) {
                    e.printStackTrace();
                    String failMsg = e.getMessage();

                    callback(url, HttpErrorNo.ERR_DEFAULT, failMsg);
                }
            }
        }
    }

    /**
     * Unlike the other request methods, this one does not advance COUNTER or set mRequestParams,
     * so MyCallback logs values left by earlier calls.
     */
    public void get(String url, OnHttpListener callBack) {
        LogUtils.d(TAG, "get url is : " + url);
        this.callBack = callBack;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed url, which
            // defaultCallback reports at once on this thread.
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            okHttpClient.newCall(request).enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        }
    }

    /**
     * Each map entry is appended as an encoded query parameter; params must be non-null, since its
     * toString runs before the listener is stored.
     */
    public void get(String url, Map<String, String> params, OnHttpListener callBack) {
        LogUtils.d(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", Params: " + params.toString() + "}");
        this.callBack = callBack;
        mRequestParams = params.toString();
        try {
            Request.Builder builder = new Request.Builder();
            // HttpUrl.parse returns null rather than throwing, so the check turns a bad url into
            // the same IllegalArgumentException path as Request.Builder.url.
            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                throw new IllegalArgumentException("unexpected url: " + url);
            }
            HttpUrl.Builder b = parsedUrl.newBuilder();
            for (String key : params.keySet()) {
                b.addQueryParameter(key, params.get(key));
            }
            builder.url(b.build());
            Request request = builder.build();
            // MyCallback gets the url without the query string, so failure logs omit the
            // parameters.
            okHttpClient.newCall(request).enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        }
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body, e.g. {a=1, b=x y} becomes
     * a=1&b=x+y.
     */
    public void post(String url, Map<String, String> params, OnHttpListener callBack) {
        LogUtils.d(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", Params: " + params.toString() + "}");
        this.callBack = callBack;
        mRequestParams = params.toString();
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
            builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .build();
            okHttpClient.newCall(request).enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        }

    }

    /**
     * Sends params as a JSON object body together with the given request headers.
     */
    public void post(String url, Map<String,String> headerParams, Map<String, String> params, OnHttpListener callBack) {
        LogUtils.d(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", Headers: " + headerParams.toString()
                + ", Params: " + params.toString() + "}");
        this.callBack = callBack;
        mRequestParams = params.toString();

        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
            builder.build();

            // An illegal header name or value throws IllegalArgumentException here, which is
            // reported through defaultCallback.
            Headers.Builder headerBuiler = new Headers.Builder();
            for (String key : headerParams.keySet()) {
                headerBuiler.add(key, headerParams.get(key));
            }

            // JSONObject(Map) copies each entry, so {a=1} is sent as the text {"a":"1"} with type
            // application/json.
            JSONObject object = new JSONObject(params);
            okhttp3.RequestBody mReqBody = okhttp3.RequestBody.create(MEDIA_TYPE_JSON, object.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .headers(headerBuiler.build())
                    .post(mReqBody)
                    .build();

            okHttpClient.newCall(request).enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        }

    }

    /**
     * Returns the body string, or null on a non-2xx status or any caught error; a null params map
     * gives an empty form. Errors call defaultCallback on this thread with whatever listener an
     * earlier asynchronous call left in callBack.
     */
    public Object postSync(String url, Map<String, String> params) {
        Response mResponse = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.add(key, params.get(key));
                }
            }
            builder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .build();
            mResponse = okHttpClient.newCall(request).execute();
            // isSuccessful accepts any 2xx code, unlike the exact 200 check in MyCallback; the
            // response is closed here because its body is not read.
            if (!mResponse.isSuccessful()) {
                mResponse.close();
                return null;
            }
            // string() reads the whole body and closes the response.
            return mResponse.body().string();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        } catch (IOException e) {
            e.printStackTrace();
            defaultCallback();
        }
        return null;
    }

    /**
     * Blocking POST of the method/session/params envelope produced by jsonString(), with the same
     * null-on-failure return and defaultCallback use as the form variant.
     */
    public Object postSync(String url, com.lenovo.tv.http.RequestBody params) {
        String requestStr = "";
        LogUtils.d(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", Params: " + params.jsonString() + "}");
        mRequestParams = params.jsonString();

        try {
            Response mResponse = null;
            okhttp3.RequestBody mReqBody = okhttp3.RequestBody.create(MEDIA_TYPE_JSON, params.jsonString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(mReqBody)
                    .build();
            mResponse = okHttpClient.newCall(request).execute();
            if (!mResponse.isSuccessful()) {
                mResponse.close();
                return null;
            }
            requestStr = mResponse.body().string();
            return requestStr;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        } catch (IOException e) {
            e.printStackTrace();
            defaultCallback();
        }
        return null;
    }

    /**
     * Non-null, non-File values become text parts and the bytes become a part named file. Returns
     * the body whatever the status code, "Interrupted" on InterruptedIOException (which includes
     * socket timeouts), or null on other IOExceptions.
     */
    public Object uploadFile(String url, Map<String,Object> mapParams, String fileName, byte[] mFileBytes) {
        LogUtils.d(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", Params: " + mapParams.toString() + "}");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (String key : mapParams.keySet()) {
            Object object = mapParams.get(key);
            // File values are skipped here; the byte array is sent as the file part
             if (object instanceof File) {
             } else if (object!=null) {
                builder.addFormDataPart(key, object.toString());
            }
        }
        // The second argument of Uri.encode lists characters to leave unencoded, so a name like
        // "my file.txt" is sent as "my%20file.txt".
        builder.addFormDataPart("file", Uri.encode(fileName, "UTF-8"),
                okhttp3.RequestBody.create(MediaType.parse("application/octet-stream"), mFileBytes));

        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        String requestStr = null;
        Call call = okHttpClient.newCall(request);
        try {
            Response mResponse = call.execute();
            requestStr = mResponse.body().string();
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            return "Interrupted";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return requestStr;
    }

    /**
     * Asynchronous multipart upload where each File value becomes an octet-stream part under its
     * own key. There is no try block, so a malformed url throws IllegalArgumentException to the
     * caller instead of reaching defaultCallback.
     */
    public void uploadFile(String url, Map<String,Object> mapParams, OnHttpListener callBack) {
        LogUtils.d(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", Params: " + mapParams.toString() + "}");
        this.callBack = callBack;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (String key : mapParams.keySet()) {
            Object object = mapParams.get(key);
            if (object instanceof File) {
                File file = (File) object;
                builder.addFormDataPart(key,
                        Uri.encode(file.getName()),
                        okhttp3.RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else if (object!=null) {
                builder.addFormDataPart(key,object.toString());
            }
        }

        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new MyCallback(url));
    }

    /**
     * Sends the raw file as the whole PUT body with type image/jpg, not as multipart; the result
     * arrives through MyCallback like the other asynchronous calls.
     */
    public void uploadAvatarToOSS(String url, File file, OnHttpListener callBack) {
        LogUtils.d(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", File: " + file.getAbsolutePath() + "}");
        this.callBack = callBack;

        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(MediaType.parse("image/jpg"), file);
        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new MyCallback(url));
    }

    /**
     * Runs directly on the calling thread, unlike the posted callback overloads; offline it
     * reports ERR_NETWORK with the no-network string, otherwise code 5005 with the
     * connection-refused string.
     */
    private void defaultCallback() {
        if (callBack!=null) {
            if (!Utils.isNetworkAvailable(MyApplication.getAppContext())) {
                callBack.onFailure(null, HttpErrorNo.ERR_NETWORK, MyApplication.getAppContext().getString(R.string.request_network_not_available));
            } else {
                callBack.onFailure(null, 5005, MyApplication.getAppContext().getString(R.string.request_connection_refused));
            }
        }
    }

    /**
     * Posts the method/session/params envelope from jsonString() as application/json; this one
     * logs at error level.
     */
    public void postJson(String url, com.lenovo.tv.http.RequestBody params, OnHttpListener callBack) {
        LogUtils.e(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", Params: " + params.jsonString() + "}");
        this.callBack = callBack;
        mRequestParams = params.jsonString();

        try {
            okhttp3.RequestBody mReqBody = okhttp3.RequestBody.create(MEDIA_TYPE_JSON, params.jsonString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(mReqBody)
                    .build();

            okHttpClient.newCall(request).enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        }


    }

    /**
     * Same as postJson but takes JSON text that is already serialized and sends it unchanged.
     */
    public void postJsonAria(String url, String params, OnHttpListener callBack) {
        LogUtils.d(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", Params: " + params + "}");
        this.callBack = callBack;
        mRequestParams = params;
        try {
            okhttp3.RequestBody mReqBody = okhttp3.RequestBody.create(MEDIA_TYPE_JSON, params);
            Request request = new Request.Builder()
                    .url(url)
                    .post(mReqBody)
                    .build();

            okHttpClient.newCall(request).enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        }
    }

    /**
     * An ArrayList value repeats its key once per element, so {ids=[1, 2]} becomes ids=1&ids=2;
     * every other value goes through String.valueOf, which turns null into the text "null".
     */
    public void postObject(String url, Map<String, Object> params, OnHttpListener callBack) {
        LogUtils.d(TAG, "ID:" + COUNTER++ + " {Url: " + url + ", Params: " + params.toString() + "}");
        this.callBack = callBack;
        mRequestParams = params.toString();

        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                Object object = params.get(key);
                if (object instanceof ArrayList) {
                    for (Object obj : (ArrayList) object) {
                        builder.add(key, String.valueOf(obj));
                    }
                } else {
                    builder.add(key, String.valueOf(object));
                }
            }
            builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .build();
            okHttpClient.newCall(request).enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        }

    }

    /**
     * PUT version of the header-taking post: params become a JSON object body and headerParams
     * become request headers.
     */
    public void put(String url, Map<String, String> headerParams, Map<String, String> params, OnHttpListener callBack) {
        LogUtils.d(TAG, "ID:" + COUNTER++ +" {Url: " + url + ", Headers: " + headerParams.toString()
                + ", Params: " + params.toString() + "}");
        this.callBack = callBack;
        mRequestParams = params.toString();

        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
            builder.build();

            Headers.Builder headerBuiler = new Headers.Builder();
            for (String key : headerParams.keySet()) {
                headerBuiler.add(key, headerParams.get(key));
            }

            JSONObject object = new JSONObject(params);
            okhttp3.RequestBody mReqBody = okhttp3.RequestBody.create(MEDIA_TYPE_JSON, object.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .headers(headerBuiler.build())
                    .put(mReqBody)
                    .build();

            okHttpClient.newCall(request).enqueue(new MyCallback(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            defaultCallback();
        }

    }


}
