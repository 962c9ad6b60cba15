package com.lenovo.lsf.lenovoid;

/** Given the outcome of a sign-in started with PsLoginActivity. */
public interface OnSTInfoListener {
    void onFinished(STInfo info);
}
