/*
 * Counts started activities and weakly remembers the last resumed one; isForeground requires both.
 * All state is guarded by the INSTANCE monitor, which the synchronized callbacks and the static
 * methods share.
 */
package com.lenovo.tv.receiver;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lenovo.tv.utils.filelogger.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Follows which activity of the app is in front. It must be registered once, from the
 * application's onCreate, before any screen starts.
 */
public class ForegroundObserver implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ForegroundObserver.class.getSimpleName();
    private static final ForegroundObserver INSTANCE = new ForegroundObserver();
    /**
     * Held weakly so a finished activity can still be collected.
     */
    private WeakReference<Activity> mResumed = new WeakReference<>(null);
    private int mStarted;
    private boolean mRegistered;

    public static void init(Application application) {
        synchronized (INSTANCE) {
            // The flag lets repeated init calls register the callbacks only once.
            if (!INSTANCE.mRegistered) {
                INSTANCE.mRegistered = true;
                application.registerActivityLifecycleCallbacks(INSTANCE);
            }
        }
    }

    /**
     * True while the app is visible and activity is its resumed screen.
     */
    public static boolean isForeground(Activity activity) {
        synchronized (INSTANCE) {
            return activity != null && INSTANCE.mStarted > 0 && INSTANCE.mResumed.get() == activity;
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        if (mStarted++ == 0) {
            LogUtils.d(TAG, "app enters the foreground");
        }
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mResumed = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // Only the recorded activity clears the field, so a pause of any other activity leaves it
        // as is.
        if (mResumed.get() == activity) {
            mResumed = new WeakReference<>(null);
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start, such as for a screen started before registration.
        if (mStarted > 0 && --mStarted == 0) {
            LogUtils.d(TAG, "app goes to the background");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
