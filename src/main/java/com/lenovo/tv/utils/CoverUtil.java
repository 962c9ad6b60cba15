/*
 * Loads a cover into an ImageView through Glide, showing the default resource when there is no URL
 * and retrying once with a fallback URL if starting the request throws.
 */
package com.lenovo.tv.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public class CoverUtil {

    public static DrawableCrossFadeFactory drawableCrossFadeFactory = new DrawableCrossFadeFactory.Builder(50).setCrossFadeEnabled(true).build();

    public static void loadCover(Context context, GlideUrl url, GlideUrl errUrl, ImageView target, int def, RequestListener requestListener) {
        if (target == null) return;
        if (url == null) {
            target.setImageResource(def);
            return;
        }
        // Glide reports load failures asynchronously through the listener and the error image, so
        // this catch only sees exceptions thrown while building or starting the request.
        try {
            Glide.with(context).load(url)
                    .listener(requestListener)
                    .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(def)
                                    .error(def)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    ).into(target);
        } catch (Exception e) {
            e.printStackTrace();
            if (errUrl == null) {
                target.setImageResource(def);
            } else {
                // The retry passes null as errUrl, so at most one fallback attempt is made.
                loadCover(context, errUrl, null, target, def, requestListener);
            }
        }
    }
}
