package com.lenovo.lsf.lenovoid.utility;

/**
 * What the sign-in screens offer: phone and e-mail sign-in, the third-party platforms (none
 * unless the calling app handles them, see ThirdLoginConfig), the back arrow on the first page
 * and the avatar.
 */
public class LenovoSetBean {
    public boolean login_coo_phone = true;
    public boolean login_coo_mail = true;
    public boolean login_coo_wechat;
    public boolean login_coo_qq;
    public boolean login_coo_sina;
    public boolean login_coo_google;
    public boolean login_coo_facebook;
    public boolean hide_firstpage_backimg;
    public boolean show_uki = true;
}
