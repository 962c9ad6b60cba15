package com.lenovo.tv.model.deviceapi.api;

import android.content.Context;

import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.http.HttpRequest;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.ui.base.MyApplication;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Base for the device ("/oneapi") APIs: the device address, the session token sent in every
 * request body, and one HttpRequest per instance.
 */
public class OneDeviceBaseApi {
    protected Context context = MyApplication.getAppContext();
    protected HttpRequest httpUtils = new HttpRequest();
    protected String ip;
    protected String port;
    protected String session;
    protected String url = null;

    /**
     * A device reached at ip:port with no session yet (access, standby status).
     */
    public OneDeviceBaseApi(String ip, String port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * The callers pass true; device calls are always plain http (see LoginSession#getUrl), so the
     * flag changes nothing here.
     */
    public OneDeviceBaseApi(String ip, String port, boolean isHttp) {
        this(ip, port);
    }

    /**
     * LAN: lanIp:80, otherwise wanIp:lanPort (127.0.0.1:tunnel port over the tunnel).
     */
    public OneDeviceBaseApi(LoginSession loginSession) {
        this(loginSession.getIp(), loginSession.getPort());
        this.session = loginSession.getSession();
    }

    /**
     * @param action the API path, e.g. "/oneapi/v1/file"
     * @return e.g. http://192.168.0.1:80/oneapi/v1/file
     */
    protected String genOneDeviceApiUrl(String action) {
        return OneDeviceApi.PREFIX_HTTP + ip + ":" + port + action;
    }

    /**
     * Maps a transport exception to the app's error number; without one the code stays.
     */
    protected int parseFailure(Throwable t, int code) {
        if (t instanceof UnknownHostException) {
            return HttpErrorNo.ERR_UNABLE_HOST;
        } else if (t instanceof ConnectException) {
            return HttpErrorNo.ERR_CONNECT_REFUSED;
        } else if (t instanceof SocketTimeoutException) {
            return HttpErrorNo.ERR_TIME_OUT;
        }
        return code;
    }
}
