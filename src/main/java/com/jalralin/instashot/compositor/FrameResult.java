/*
 * One clip's rendered frame: its target, its clip, and an optional bitmap used instead of the
 * texture.
 */
package com.jalralin.instashot.compositor;

import android.graphics.Bitmap;

import com.jalralin.instashot.videoengine.VideoClip;

public class FrameResult {
    public RenderTarget target;
    public volatile Bitmap bitmap;
    public VideoClip clip;
}
