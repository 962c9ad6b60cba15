/*
 * Callbacks that PptManager delivers to each registered listener about connection progress and
 * tunnel events.
 */
package com.lenovo.tv.ppt;

import java.util.Map;

public interface ProxyListener {
    void reConnecting();

    void connecting();

    void connectFail(Map<String, String> map);

    void connectSuccess(Map<String, String> map);

    void disConnect(String msg);

    void pgEvent(int iEvent, String sParam);
}
