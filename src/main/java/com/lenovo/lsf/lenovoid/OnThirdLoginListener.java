package com.lenovo.lsf.lenovoid;

/**
 * Implemented by a calling app that signs in through a third-party platform ("wechat", "qq",
 * "weibo", "google", "facebook"): it authorises the user there and starts PsLoginActivity again
 * with the extras "appkey", "accesstoken" and "thirdname" (or "name").
 */
public interface OnThirdLoginListener {
    void chooseThridPlatform(String platform);
}
