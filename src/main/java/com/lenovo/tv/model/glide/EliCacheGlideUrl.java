package com.lenovo.tv.model.glide;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * A box URL for Glide whose cache key leaves out the session (see EliGlideUtil.getKey).
 */
public class EliCacheGlideUrl extends GlideUrl {

    public EliCacheGlideUrl(String url) {
        super(url);
    }

    @Override
    public String getCacheKey() {
        return EliGlideUtil.getKey(toStringUrl());
    }
}
