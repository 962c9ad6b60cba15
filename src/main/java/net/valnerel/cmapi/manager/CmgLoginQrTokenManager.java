/*
 * Singleton that keeps QR-login token beans as JSON strings keyed by request id, and passes each
 * new bean to registered observers. `requestQrToken` forwards a parsed QR payload to `CmapiImpl`
 * only when it carries a "reqid" key. `addTokenData` stores a bean, replacing any earlier one with
 * the same id, then notifies every observer on the caller's thread. `getQrToken` reads a stored
 * bean back by its id. Changes to the observer set take both the instance monitor and `lock`.
 */
package net.valnerel.cmapi.manager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.valnerel.cmapi.PCLoginTokenBean;
import net.valnerel.cmapi.core.CmapiImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginToken管理类
 */
public class CmgLoginQrTokenManager {

    /**
     * Guards the observer map. `notifyObservers` takes it while `addTokenData` already holds the
     * instance monitor, so callbacks run with both held.
     */
    private final byte[] lock=new byte[0];
    /**
     * Weak keys let an observer drop out once nothing else references it. The Integer value is
     * always the placeholder 0.
     */
    private WeakHashMap<TokenResult,Integer> tokenObservers;
    /**
     * Error code that is cleared on read; see `getAsErrno`.
     */
    private int asErrno;
    private Map<String,String> tokenData;

    private CmgLoginQrTokenManager(){
        tokenObservers=new WeakHashMap<>();
        tokenData=new HashMap<>();
    }

    //单例
    public static class SingletonHolder {
        private static CmgLoginQrTokenManager instance = new CmgLoginQrTokenManager();

        private SingletonHolder() {
        }

        public static CmgLoginQrTokenManager getInstance() {
            return instance;
        }
    }

    public static CmgLoginQrTokenManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     *
     * @param bean CMG的扫码登录token信息
     */
    public synchronized void addTokenData(PCLoginTokenBean bean){
        // Dereferences `bean.reqid`, so a null bean throws before anything is stored or notified.
        tokenData.put(bean.reqid,new Gson().toJson(bean));
        notifyObservers(bean);
    }

    private void notifyObservers(PCLoginTokenBean bean) {
        synchronized(lock){
            for(TokenResult result:tokenObservers.keySet()){
                if(result!=null)
                    result.result(bean);
            }
        }
    }

    /**
     * 获取CMG的UserToken信息
     *@param reqId 请求ID
     * @return 返回CMG的UserToken的json格式数据; null表示未请求过,或者请求失败
     */
    public synchronized String getQrToken(String reqId){
        // Unknown or never-stored request ids yield null.
        if(tokenData.containsKey(reqId)){
            return tokenData.get(reqId);
        }
        return null;
    }

    /**
     * 索取Token
     * @param reqJSONData 二维码json数据
     */
    public boolean requestQrToken(String reqJSONData){
        try {
            JSONObject object = new JSONObject(reqJSONData);
            // Malformed JSON or a payload without "reqid" returns false and never reaches
            // `CmapiImpl`.
            if(object.has("reqid")){
                CmapiImpl instance = CmapiImpl.sharedInstance();
                return instance.applyCommand(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public interface TokenResult{
        void result(PCLoginTokenBean bean);
    }

    public synchronized void addTokenObserver(TokenResult observer){
        synchronized(lock){
            if(observer==null){
                throw new NullPointerException();
            }
            // Adding the same observer twice keeps a single entry.
            if(!tokenObservers.containsKey(observer))
                tokenObservers.put(observer,0);
        }
    }

    public synchronized void  deleteTokenObserver(TokenResult observer){
        synchronized(lock){
           tokenObservers.remove(observer);
        }
    }

    public int getAsErrno() {
        // Read-and-reset: after a `setAsErrno(5)`, the first call returns 5 and the next returns
        // 0.
        int tmp= asErrno;
        asErrno =0;
        return tmp;
    }

    public void setAsErrno(int asErrno) {
        this.asErrno = asErrno;
    }
}
