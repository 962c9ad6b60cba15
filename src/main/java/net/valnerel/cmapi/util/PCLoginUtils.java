/*
 * Parses PC-login QR payloads of the form "type|url|code|uid" and sends the token request for
 * them. Each getter checks the payload again with isPCLoginQrCode and splits it again before
 * picking its field, so invalid data always gives "". toRequestToken registers a one-shot observer
 * with CmgLoginQrTokenManager before it sends the request, then hands back only the reply that
 * carries its own reqid.
 */
package net.valnerel.cmapi.util;

import android.text.TextUtils;

import net.valnerel.cmapi.PCLoginTokenBean;
import net.valnerel.cmapi.manager.CmgLoginQrTokenManager;

import org.json.JSONObject;

public class PCLoginUtils {
    /**
     *data format: "type|url|code|uid"
     * type: qrlogin | qrrlogin
     * param1: url
     * param2: qr code
     * param3: uid
     */
    public static boolean isPCLoginQrCode(String data){
        // data must not be null. split drops trailing empty fields, so "qrlogin|u|c|" yields three
        // parts.
        String[] strs = data.split("\\|");
        if(strs.length < 3){
            return false;
        }
        String type = strs[0];
        String url = strs[1];
        String code = strs[2];
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(url) || TextUtils.isEmpty(code)){
            return false;
        }
        // The type is matched without regard to case, e.g. "QRLogin" passes; the uid field is not
        // required.
        String t = type.toLowerCase();
        if(t == "qrlogin" || "qrlogin".equals(t) ||
            t == "qrrlogin" || "qrrlogin".equals(t) ){
            return true;
        }
        return false;
    }

    public static String getType(String data){
        String result = "";
        if(isPCLoginQrCode(data)){
            String[] strs = data.split("\\|");
            if(strs.length > 0){
                // Returns the type in its original case, not lowercased.
                result = strs[0];
            }
        }
        return result;
    }

    public static String getUrl(String data){
        String result = "";
        if (isPCLoginQrCode(data)){
            String[] strs = data.split("\\|");
            if(strs.length > 1){
                result = strs[1];
            }
        }
        return result;
    }

    public static String getCode(String data){
        String result = "";
        if (isPCLoginQrCode(data)){
            String[] strs = data.split("\\|");
            if(strs.length > 2){
                result = strs[2];
            }
        }
        return result;
    }

    public static String getUid(String data){
        String result = "";
        if (isPCLoginQrCode(data)){
            String[] strs = data.split("\\|");
            // The uid is optional, so a valid three-field payload gives "".
            if(strs.length > 3){
                result = strs[3];
            }
        }
        return result;
    }

    public static void toRequestToken(String func, String qrcode, boolean agree, CmgLoginQrTokenManager.TokenResult result)
    {
        try{
            // The current time in milliseconds serves as the request id; two requests in the same
            // millisecond would share one.
            String reqid = Long.toString(System.currentTimeMillis());
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("reqid", reqid);
            localJSONObject.put("func", func);

            JSONObject json = new JSONObject();
            json.put("qrcode", qrcode);
            json.put("agree", agree);
            localJSONObject.put("data", json);

            String params = localJSONObject.toString();
            // The observer is registered before requestQrToken runs, so it is already in place
            // when the reply is delivered.
            CmgLoginQrTokenManager.getInstance().addTokenObserver( new CmgLoginQrTokenManager.TokenResult(){

                @Override
                public void result(PCLoginTokenBean bean) {
                    // A successful reply with another reqid is ignored and the observer stays
                    // registered. Error replies are passed on whatever their reqid.
                    if(bean.err == 0) {
                        if (reqid == bean.reqid ||
                                (reqid != null && reqid.equals(bean.reqid)) ){
                            result.result(bean);
                        } else {
                            return;
                        }
                    }else {
                        result.result(bean);
                    }

                    // The observer removes itself after it delivers a bean, so it answers one
                    // request only.
                    CmgLoginQrTokenManager.getInstance().deleteTokenObserver(this);
                }
            });

            // Any exception, e.g. from building the JSON, is swallowed, and the caller then gets
            // no callback.
            CmgLoginQrTokenManager.getInstance().requestQrToken(params);
         }catch (Exception e) {
        }
    }
}
