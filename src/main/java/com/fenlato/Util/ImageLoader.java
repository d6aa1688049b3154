package com.fenlato.Util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry point to Glide: {@code ImageLoader.with(context).load(url)...into(view)}.
 */
public class ImageLoader {

    /**
     * Glide ties the requests to the lifecycle of the given context.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
