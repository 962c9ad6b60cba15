/*
 * Flags a click as fast when it comes under 100 ms after the previous call, using one shared
 * static timestamp.
 */
package com.lenovo.tv.utils;

public class ClickUtils {

    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 100;  //最小允许点击间隔时间，单位：ms

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean flag;
        if ((currentTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            flag = false;
        }
        // This is updated even on fast clicks, so taps every 90 ms all count as fast.
        lastClickTime = currentTime;
        return flag;
    }
}
