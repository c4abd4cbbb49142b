package com.jalralin.instashot.player;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the engine's decoder output of one clip. It keeps the clip's property for the
 * frames the player reports, but no decoder writes into it on this host: it has no SurfaceTexture,
 * no texture and no frame size, so the presenter composes nothing from it.
 */
public class SurfaceHolder {
    private VideoClipProperty property;

    /**
     * The dispatcher is where the engine ran its surface work; with no surface there is none.
     */
    public SurfaceHolder(TaskDispatcher dispatcher) {
    }

    public void setProperty(VideoClipProperty property) {
        this.property = property;
    }

    public VideoClipProperty getProperty() {
        return property;
    }

    /**
     * Always null: nothing is decoded.
     */
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public int getTextureId() {
        return -1;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public boolean isValid() {
        return property != null;
    }

    /**
     * No decoder competes for the surface, so holding it needs no bookkeeping.
     */
    public void acquire() {
    }

    public void release() {
    }

    /**
     * There is no decoded image to latch.
     */
    public void updateTexImage() {
    }
}
