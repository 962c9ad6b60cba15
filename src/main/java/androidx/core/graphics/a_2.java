package androidx.core.graphics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service in the foreground (the service must then call startForeground).
 */
public class a_2 {

    public static void s(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
