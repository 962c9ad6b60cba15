/*
 * Stops a HandlerThread's looper: from API 18 it uses quitSafely, so messages already due still
 * run, and before that it uses quit.
 */
package threads;

import android.os.Build;
import android.os.HandlerThread;

/**
 * Ends a handler thread's looper.
 */
public class ResultHandler {

    public static void quitThread(HandlerThread thread) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            thread.quitSafely();
        } else {
            thread.quit();
        }
    }
}
