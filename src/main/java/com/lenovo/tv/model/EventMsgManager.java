/*
 * Keeps one WebSocket subscription to the device's event endpoint and turns the JSON events it
 * receives into callbacks on a single registered listener. startReceive starts an EventMsgThread,
 * whose run builds a new OkHttpClient and ClientWebSocketListener and then opens the socket; the
 * URL comes from the current LoginSession, or from the ip, port and token fields when no session
 * exists. The inner listener stores the open socket and the isConnect flag, passes text and binary
 * frames to handleMessage, and clears both fields on close. A failed or non-101 handshake, or any
 * exception while handling a message, schedules an EventMsgTask after DELAY_TIME on a one-shot
 * executor. handleMessage may also update permissions on the session's DeviceInfo before it
 * forwards the message to onEventMsg.
 */
package com.lenovo.tv.model;

import android.util.Log;

import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;

public class EventMsgManager{
    private static final String TAG = EventMsgManager.class.getSimpleName();

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
     * manager.
     */
    private static EventMsgManager INSTANCE = new EventMsgManager();

    /**
     * Replaced by webSocketConnect on each run; connect() dereferences it, so webSocketConnect
     * must have run at least once before connect is called.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Set only in onOpen and cleared in onClosing and onClosed; isConnect() reports false while it
     * is null, whatever the flag says.
     */
    private WebSocket mWebSocket;

    private ClientWebSocketListener webSocketListener;

    /**
     * Milliseconds (10 seconds) before the tasks scheduled by tryStartAgain and reconnect run.
     */
    private static final int DELAY_TIME = 10000;

    /**
     * 是否连接上WebSocket
     */
    private boolean isConnect = false;

    /**
     * Fallback address parts for getRequest; they are overwritten from the LoginSession whenever
     * one exists, so values from setData only apply when no session is set.
     */
    private String ip;
    private String port = "80";
    private String token;
    private EventMsgThread eventMsgThread;

    public static EventMsgManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EventMsgManager();
        }
        return INSTANCE;
    }


    private Request getRequest() {
        LoginSession mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession != null) {
            ip = mLoginSession.getIp();
            token = mLoginSession.getSession();
            port = mLoginSession.getPort();
        }
        String url = "http://" + ip + ":" + port
                + "/oneapi/v1/event/ws/sub?client=android" + "&session=" + token;
        // the session token is masked in the log
        LogUtils.d(TAG, "Receive url: " + "http://" + ip + ":" + port
                + "/oneapi/v1/event/ws/sub?client=android" + "&session=***");

        return new Request.Builder().url(url).build();
    }


    /**
     * Expects an object with the keys channel, content and action; if any is missing, getString or
     * getJSONObject throws, control goes to the catch block, and the listener gets no onEventMsg.
     * Example: {"channel":"sys","action":"reboot","content":{}} gives onEventAction(REBOOT) and
     * then onEventMsg with the whole object.
     */
    private void handleMessage(String text) {
        Log.i(TAG, "handle onMessage " + " is " + text);
        try {
            JSONObject mMsgObject = new JSONObject(text);
            String channel = mMsgObject.getString("channel");
            JSONObject content = mMsgObject.getJSONObject("content");
            String action = mMsgObject.getString("action");
            // Channel and action are compared case-insensitively; an unmatched pair raises no
            // action event but still reaches onEventMsg below.
            if ("user".equalsIgnoreCase(channel)){
                if ("clear".equalsIgnoreCase(action)){
                    if (listener != null){
                        listener.onEventAction(EventMsgType.UNBIND);
                    }
                }else if ("delete".equalsIgnoreCase(action)){
                    // Fires only when the deleted user's name matches the logged-in user's name;
                    // with no LoginSession the lookup throws and the catch block handles it.
                    if (content.has("user") && content.getString("user").equalsIgnoreCase(LoginManage.getInstance().getLoginSession().getUserInfo().getName())){
                        if (listener != null){
                            listener.onEventAction(EventMsgType.USER_DELETE);
                        }
                    }
                }else if ("modify_admin".equalsIgnoreCase(action)){
                    JSONObject content2 = mMsgObject.getJSONObject("content");
                    String userName = LoginManage.getInstance().getLoginSession().getUserInfo().getName();
                    // Either side of the admin change being the current user raises MODIFY; if
                    // both src_user and dst_user match, MODIFY is sent twice.
                    if (content2.has("src_user") && content2.getString("src_user").equalsIgnoreCase(userName)){
                        if (listener != null){
                            listener.onEventAction(EventMsgType.MODIFY);
                        }
                    }
                    if (content2.has("dst_user") && content2.getString("dst_user").equalsIgnoreCase(userName)){
                        if (listener != null){
                            listener.onEventAction(EventMsgType.MODIFY);
                        }
                    }
                }
            }else if ("standby".equalsIgnoreCase(channel)){
                if ("sleep".equalsIgnoreCase(action)){
                    if (listener != null){
                        listener.onEventAction(EventMsgType.STANDBY_SLEEP);
                    }
                }else if ("wake".equalsIgnoreCase(action)){
                    if (listener != null){
                        listener.onEventAction(EventMsgType.STANDBY_WAKE);
                    }
                }
            }else if ("sys".equalsIgnoreCase(channel)){
                if ("resize_reboot".equalsIgnoreCase(action)){
                    if (listener != null){
                        listener.onEventAction(EventMsgType.CHECK_REBOOT);
                    }
                }else if ("resize_done".equalsIgnoreCase(action)){
                    if (listener != null){
                        listener.onEventAction(EventMsgType.CHECK_DONE);
                    }
                }else if ("upgrade_reboot".equalsIgnoreCase(action)){
                    if (listener != null){
                        listener.onEventAction(EventMsgType.UPGRADE_REBOOT);
                    }
                }else if ("auto_upgrade_confirm".equalsIgnoreCase(action)){
                    if (listener != null){
                        listener.onEventAction(EventMsgType.AUTO_UPGRADE);
                    }
                }else if ("halt".equalsIgnoreCase(action) || "powoff".equalsIgnoreCase(action)){
                    if (listener != null){
                        listener.onEventAction(EventMsgType.POWER);
                    }
                }else if ("reboot".equalsIgnoreCase(action)){
                    if (listener != null){
                        listener.onEventAction(EventMsgType.REBOOT);
                    }
                }
            }else if ("user/fperm".equalsIgnoreCase(channel) ||
                    "user/group".equalsIgnoreCase(channel)){
                // The user name is read from the top level of the message, not from content, and a
                // missing "user" key throws into the catch block.
                if ("ch_perm".equalsIgnoreCase(action) &&
                    mMsgObject.getString("user").equalsIgnoreCase(LoginManage.getInstance()
                            .getLoginSession().getUserInfo().getName())){
                    JSONObject contentSecond = mMsgObject.getJSONObject("content");
                    if (contentSecond.has("gid")){
                        // The group permission changes only when the event's gid equals the
                        // currently selected group, so permission events for other groups are
                        // ignored.
                        if (LoginManage.getInstance().getLoginSession().getDeviceInfo().getmCurGroupId() == contentSecond.getInt("gid")){
                            LoginManage.getInstance().getLoginSession().getDeviceInfo().setmCurGroupPerm(contentSecond.getString("perm"));
                            LoginManage.getInstance().getLoginSession().getDeviceInfo().setmCurGroupId(contentSecond.getInt("gid"));
                        }
                    }else if (contentSecond.has("cmd") && contentSecond.has("name")){
                        if ("private".equalsIgnoreCase(contentSecond.getString("name"))){
                            LoginManage.getInstance().getLoginSession().getDeviceInfo().setPrivatePerm(contentSecond.getString("perm"));
                        }
                        if ("share".equalsIgnoreCase(contentSecond.getString("name"))){
                            LoginManage.getInstance().getLoginSession().getDeviceInfo().setPublicPerm(contentSecond.getString("perm"));
                        }
                        if ("usbdisk".equalsIgnoreCase(contentSecond.getString("name"))){
                            LoginManage.getInstance().getLoginSession().getDeviceInfo().setExternalPerm(contentSecond.getString("perm"));
                        }
                    }
                }
            }
            // Reached after every branch above, including unknown channels, unless one of them
            // threw.
            if (listener != null){
                listener.onEventMsg(mMsgObject);
            }
        } catch (Exception error) {
            // Any exception here, including one thrown by a listener callback, schedules a new
            // attempt through tryStartAgain.
            Log.e(TAG, "发送GET请求出现异常！" + error);
            error.printStackTrace();
            tryStartAgain();
        }
    }


    /**
     * Only one listener is held, so a second registration replaces the first.
     */
    public void setOnEventMsgListener(OnEventMsgListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener only when the caller passes the one that is currently registered, so an
     * older owner cannot remove a newer listener.
     */
    public void removeOnEventMsgListener(OnEventMsgListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setData(String token, String ip) {
        this.token = token;
        this.ip = ip;
    }

    /**
     * Synchronized so that the check of eventMsgThread and its replacement happen as one step when
     * two callers race. Either branch ends with a new thread whose run opens a fresh socket;
     * connect closes the current one first if it is marked connected.
     */
    public synchronized void startReceive() {
        if (eventMsgThread!=null && eventMsgThread.isAlive()) {
            eventMsgThread.stopThread();
            // a started thread cannot be started again, so a new one is made
            eventMsgThread = new EventMsgThread();
            eventMsgThread.start();
        } else {
            try {
                eventMsgThread = new EventMsgThread();
                eventMsgThread.start();
                LogUtils.d(TAG, "Start receive event msg...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call makes its own single-thread executor; calling shutdown right after schedule still
     * lets the delayed task run, because ScheduledThreadPoolExecutor runs delayed tasks already
     * queued at shutdown by default.
     */
    private void tryStartAgain(){
        LogUtils.d(TAG, "==================tryAgain start Receive===============");
        ScheduledThreadPoolExecutor service = new ScheduledThreadPoolExecutor(1);
        service.schedule(new EventMsgTask(this, 1), DELAY_TIME, TimeUnit.MILLISECONDS);
        service.shutdown();
    }

    /**
     * The thread is only interrupted and dropped when it is still alive, but close() runs in every
     * case; the listener stays registered.
     */
    public void onDestroy() {
        if (eventMsgThread!=null && eventMsgThread.isAlive()) {
            eventMsgThread.stopThread();
            eventMsgThread = null;
            LogUtils.d(TAG, "Stop receive event msg...");
        }
        close();
    }

    private EventMsgManager() {
    }

    private OnEventMsgListener listener;

    public interface OnEventMsgListener {
        void onEventMsg(JSONObject msg);

        void onEventAction(int event);

        void onEventAction(int event, JSONObject content);

    }

    /**
     * Runs on EventMsgThread, and each call builds a new client and a new listener before
     * connecting.
     */
    private void webSocketConnect() {
        LogUtils.d(TAG, "===========webSocket Connect===========");
        mOkHttpClient = new OkHttpClient();
        webSocketListener = new ClientWebSocketListener();
        connect();
    }

    /**
     * newWebSocket returns at once; the outcome arrives later through the ClientWebSocketListener
     * callbacks.
     */
    public void connect() {
        close();
        mOkHttpClient.newWebSocket(getRequest(), webSocketListener);
    }


    /**
     * True only when a socket is stored and the last handshake returned 101.
     */
    public boolean isConnect() {
        if (mWebSocket != null) {
            return isConnect;
        }
        return false;
    }


    /**
     * Does nothing unless isConnect() is true; 1001 is the WebSocket "going away" close code.
     */
    public void close() {
        if (isConnect()) {

            mWebSocket.cancel();

            mWebSocket.close(1001, "客户端主动关闭连接");
        }
    }

    public final class ClientWebSocketListener extends WebSocketListener {

        private ClientWebSocketListener() {
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            mWebSocket = webSocket;
            // 101 is the HTTP Switching Protocols status that a successful WebSocket upgrade
            // returns; any other code schedules reconnect.
            isConnect = response.code() == 101;
            if (!isConnect) {
                reconnect();
            } else {
                LogUtils.d(TAG, "================ webSocket onOpen " + "================");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);

            handleMessage(text);
        }


        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            // Binary frames are decoded as UTF-8 and handled the same way as text frames.
            handleMessage(bytes.utf8());
        }


        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);

            LogUtils.d(TAG, "================ webSocket onClosing " + "================");

            // Clearing both fields makes isConnect() false, so a later close() skips this socket.
            mWebSocket = null;
            isConnect = false;
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            mWebSocket = null;
            isConnect = false;

            LogUtils.d(TAG, String.format("webSocket onClosed,code is %d, reason is %s", code, reason));
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            LogUtils.d(TAG, "onFailure: t is "+t);
            isConnect = false;
            LogUtils.d(TAG, "onFailure: t message is "+t.getMessage());
            // Reconnects unless the failure message is exactly "Socket closed"; a null or empty
            // message also leads to a reconnect.
            if (EmptyUtils.isEmpty(t.getMessage()) || !"Socket closed".equals(t.getMessage())){
                reconnect();
            }
        }
    }


    /**
     * Same one-shot delayed scheduling as tryStartAgain, but the task gets 0 instead of 1.
     */
    public void reconnect() {
        ScheduledThreadPoolExecutor service = new ScheduledThreadPoolExecutor(1);
        service.schedule(new EventMsgTask(this, 0), DELAY_TIME, TimeUnit.MILLISECONDS);
        service.shutdown();
    }


    /**
     * run only calls webSocketConnect; stopThread sets the interrupt flag when it is not already
     * set.
     */
    public class EventMsgThread extends Thread{

        private EventMsgThread() {
        }

        @Override
        public void run() {
            webSocketConnect();
        }
        public void stopThread(){
            if(!this.isInterrupted()){
                this.interrupt();
            }
        }
    }
}
