package com.lenovo.octopus.smartapp.upgradelib.api;

import android.util.Log;

import com.orhanobut.logger.LogStrategy;

/**
 * Prefixes each log tag with a random digit that differs from the previous one.
 */
public class RandomPrefixLogStrategy implements LogStrategy{

    private int last = 0;

    private String nextPrefix() {
        // Digit 0..9. A repeat is bumped by one, with 9 wrapping to 0, so consecutive tags never
        // share a prefix.
        int next = (int)(10 * Math.random());
        if (next == last) {
            next = (next + 1) % 10;
        }
        last = next;
        String prefix = String.valueOf(next);
        return prefix;
    }

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, nextPrefix() + tag, message);
    }
}
