/*
 * Holds the process-wide Retrofit setup for the upgrade service. The first getInstance call runs
 * init, which decrypts the base URL, builds an OkHttp client with logging, user-agent and
 * timeouts, and publishes the Retrofit instance and the UpgradeApi proxy in static fields. Any
 * code reading api or retrofit therefore needs getInstance to have run first. getNetworkType also
 * serves ApiCallImpl, which checks it before every request.
 */
package com.lenovo.octopus.smartapp.upgradelib.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.lenovo.octopus.smartapp.upgradelib.crypto.XxteaCipher;
import com.lenovo.octopus.smartapp.upgradelib.api.call.ApiCallAdapterFactory;
import com.lenovo.octopus.smartapp.upgradelib.api.interceptor.LoggingInterceptor;
import com.lenovo.octopus.smartapp.upgradelib.api.interceptor.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateApiClient {

    private final static String TAG = "d";

    private static UpdateApiClient instance;
    public static UpgradeApi api;
    public static String updateMessage;
    public static Retrofit retrofit;
    /**
     * Holds the Base64 text of the encrypted base URL until init runs, and the decrypted URL after
     * that, because init overwrites this field.
     */
    public static String encryptedBaseUrl = "S2CMC2llzbIyuJpaLgjTH7KDhn0PTpqKzKDJ/3gftcy72NYQppZDAGMVJkXk+HdqheHJQeD0ycI=";

    /**
     * Synchronized so that concurrent first calls create only one instance; init therefore runs
     * once per process.
     */
    public static synchronized UpdateApiClient getInstance() {
        if(instance == null) {
            instance = new UpdateApiClient();
        }
        return instance;
    }

    /**
     * Decryption must come before the Retrofit builder, since baseUrl needs the plain URL. The
     * steps are Base64-decode the stored text, XXTEA-decrypt it with the fixed key bytes, and
     * build a String from the result.
     */
    private void init() {
        updateMessage = "smarthome " + "update apk  ";
        encryptedBaseUrl = (new String(XxteaCipher.decrypt(Base64.decode(encryptedBaseUrl.getBytes(), Base64.DEFAULT), "YOUR_DECRYPTION_KEY".getBytes())));
        OkHttpClient client = createHttpClient();
        retrofit = new Retrofit.Builder()
                .baseUrl(encryptedBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ApiCallAdapterFactory())
                .client(client)
                .build();
        // The created proxy returns ApiCall objects because ApiCallAdapterFactory was registered
        // above.
        api = retrofit.create(UpgradeApi.class);
    }

    /**
     * True only for codes 2 and 3 from getNetworkType, so an unknown network (0) or Wi-Fi (1)
     * gives false.
     */
    public static boolean isMobileNetwork(Context context) {
        int type = getNetworkType(context.getApplicationContext());
        return type == 3 || type == 2;

    }

    /**
     * Returns 0 when there is no active network. It returns 1 for Wi-Fi and 3 for a mobile network
     * whose extra info is "cmnet", ignoring case. Any other non-empty extra info gives 2. A mobile
     * network with empty extra info, or any other network type, stays 0.
     */
    public static int getNetworkType(Context context) {
        /** 未知网络 */
        final int NETWORK_UNKNOWN = 0;

        /** WIFI连接 */
        final int NETWORK_WIFI = 1;

        /** 移动2G连接 */
        final int NETWORK_MOBILE_2G = 2;

        /** 移动3G连接 */
        final int NETWORK_MOBILE_3G = 3;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int networkType = NETWORK_UNKNOWN;
        if (networkInfo == null) {
            return NETWORK_UNKNOWN;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (!TextUtils.isEmpty(extraInfo)) {
                if (extraInfo.equalsIgnoreCase("cmnet"))
                    networkType = NETWORK_MOBILE_3G;
                else
                    networkType = NETWORK_MOBILE_2G;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            networkType = NETWORK_WIFI;
        }
        return networkType;
    }

    /**
     * Private, so getInstance is the only way to trigger init.
     */
    private UpdateApiClient() {
        init();
    }

    /**
     * Connect and read timeouts are each 60 000 ms, which is 60 seconds.
     */
    private OkHttpClient createHttpClient() {
        LoggingInterceptor logging = new LoggingInterceptor();
        logging.setLevel(2);
        // Default platform certificate and hostname verification applies.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addNetworkInterceptor(new UserAgentInterceptor())
                .addInterceptor(logging)
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                ;

        return builder.build();
    }


}
