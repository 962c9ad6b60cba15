/*
 * Decodes the base64 avatar into JPEG bytes and builds a bitmap from them. Only if that works are
 * the bytes cached and the bitmap shown as a circle sized from 44 dp.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lenovo.lsf.lenovoid.ui.widget.CircleAvatarDrawable;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;

import org.json.JSONObject;

/** Shows the avatar the server has and keeps a copy for CachePortraitRunnable. */
public class PortraitSyncTask extends AccountInfoTask {

    public PortraitSyncTask(AccountInfoActivity activity, Void unused) {
        super(activity);
    }

    @Override
    void finished() {
        AccountInfoActivity.setPortraitSyncTask(activity, null);
    }

    @Override
    void show(JSONObject answer) {
        byte[] jpeg = Base64.decode(answer.optString("avatar"), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A missing or undecodable avatar leaves both the cache and the current image as they
        // were.
        if (bitmap == null) {
            return;
        }
        CachePortraitRunnable.save(activity, jpeg);
        AccountInfoActivity.getAccountLogo(activity).setImageDrawable(
                new CircleAvatarDrawable(bitmap, CountryCodeUtil.dpToPx(activity, 44.0f)));
    }
}
