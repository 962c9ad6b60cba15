/*
 * Looks for the avatar saved by the last sync under the app's files directory and decodes it on
 * the calling thread. A decoded picture is then drawn on the UI thread as a circle 44 dp across.
 * save writes new JPEG bytes to the same file for the next visit.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lenovo.lsf.lenovoid.ui.widget.CircleAvatarDrawable;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

import java.io.File;
import java.io.FileOutputStream;

/** Shows the avatar kept from the last sync, if any, while the sync runs. */
public class CachePortraitRunnable implements Runnable {
    private final AccountInfoActivity activity;

    public CachePortraitRunnable(AccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File file = file(activity);
        // A missing file or one that fails to decode both leave the current avatar as it is.
        final Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen may have closed while the file was being decoded.
                if (activity.isActivityValid()) {
                    AccountInfoActivity.getAccountLogo(activity).setImageDrawable(
                            new CircleAvatarDrawable(bitmap, CountryCodeUtil.dpToPx(activity, 44.0f)));
                }
            }
        });
    }

    static File file(AccountInfoActivity activity) {
        // run and save both use this path, so the cache is always read from where it was written.
        return new File(new File(activity.getFilesDir(), "image"), "portrait_lenovoid_cache.jpg");
    }

    static void save(AccountInfoActivity activity, byte[] jpeg) {
        File file = file(activity);
        // The "image" folder may not exist yet on the first save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (Exception e) {
            Logger.error("CachePortraitRunnable", e.toString());
        }
    }
}
