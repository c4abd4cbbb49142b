package com.jalralin.instashot.player;

import android.content.Context;

/**
 * Stand-in for the player's image loader. The engine's loader turned image clips into native
 * frames of at most width x height, cached under cacheDir; the stand-in player decodes nothing, so
 * there is nothing to load and nothing to free.
 */
public class DefaultImageLoader {

    public DefaultImageLoader(Context context, int width, int height, String cacheDir) {
    }

    public void release() {
    }
}
