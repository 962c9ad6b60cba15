/*
 * Blocks repeat clicks by making a view unclickable and restoring it after a delay, which is 500
 * ms by default.
 */
package com.lenovo.tv.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Describe: 点击检测
 * 解决快速点击问题，一定时间内执行一次点击事件
 */

public class FastClickCheckUtil {

    //Not clickable for 500 ms
    public static void check(View v) {
        check(v, 500);
    }

    public static void check(View v, int interval) {
        v.setClickable(false);
        // The restore runs on the calling thread's looper.
        new Handler(Looper.myLooper()).postDelayed(() -> v.setClickable(true), interval);
    }
}
