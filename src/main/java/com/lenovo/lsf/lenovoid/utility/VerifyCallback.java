package com.lenovo.lsf.lenovoid.utility;

/** Told by {@link CountdownTimer} when its countdown has run out. */
public interface VerifyCallback {
    void onTimerFinish(boolean isFinish);
}
