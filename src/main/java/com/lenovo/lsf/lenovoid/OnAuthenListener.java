package com.lenovo.lsf.lenovoid;

/** Told whether the sign-in succeeded, with the token or the error code. */
public interface OnAuthenListener {
    void onFinished(boolean success, String result);
}
