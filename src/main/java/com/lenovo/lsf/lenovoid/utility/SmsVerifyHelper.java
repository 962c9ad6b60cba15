package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a verification code out of an incoming SMS and hands it to the screen that waits for it,
 * so the user needn't type it. Listens from start() to stop(); a device that gets no SMS (or an
 * app without the SMS permission) simply never hears of one.
 */
public class SmsVerifyHelper {
    /** Receives the code found in an SMS. */
    public interface OnCodeListener {
        void onCode(String code);
    }

    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    private final Activity activity;
    private OnCodeListener listener;
    private BroadcastReceiver receiver;

    public SmsVerifyHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(OnCodeListener listener) {
        this.listener = listener;
    }

    public void start(OnCodeListener listener) {
        this.listener = listener;
        start();
    }

    public void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    Matcher m = CODE.matcher(String.valueOf(message.getMessageBody()));
                    if (m.find() && listener != null) {
                        listener.onCode(m.group());
                        return;
                    }
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void stop() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void release() {
        stop();
        listener = null;
    }
}
