package com.jalralin.mvp.presenter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the player's GL render thread: this host has no EGL, so no context or window surface
 * is made and nothing reaches the screen. It keeps the thread: queued events and render requests
 * run on a HandlerThread, and a render request calls the renderer as a GL thread would (created
 * once per surface, changed when the size changes, then a frame) while a surface is set and
 * rendering is not paused.
 */
public class GLThreadRenderer {

    /**
     * The renderer driven by the thread.
     */
    public interface FrameRenderer extends GLSurfaceView.Renderer {
    }

    private final HandlerThread thread;
    private final Handler handler;
    private final Runnable drawFrame = this::drawFrame;

    private FrameRenderer renderer;
    private Object surface;
    private boolean paused;
    private boolean surfaceCreated;
    private boolean sizeChanged;
    private int width;
    private int height;

    public GLThreadRenderer(Context context) {
        thread = new HandlerThread("GLThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The EGL settings have no context to configure here.
     */
    public void setEglVersion(int version) {
    }

    public void setEglConfig(int red, int green, int blue, int alpha, int depth, int stencil) {
    }

    public void setPreserveContext(boolean preserve) {
    }

    /**
     * Frames are drawn on request only, whatever the mode.
     */
    public void setRenderMode(int mode) {
    }

    public synchronized void setRenderer(FrameRenderer renderer) {
        this.renderer = renderer;
    }

    public synchronized void setSurface(Object surface) {
        this.surface = surface;
        surfaceCreated = false;
    }

    public synchronized void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        sizeChanged = true;
    }

    public synchronized void onPause() {
        paused = true;
    }

    public synchronized void onResume() {
        paused = false;
        requestRender();
    }

    public void queueEvent(Runnable event) {
        handler.post(event);
    }

    /**
     * Several requests before the thread gets to them draw one frame.
     */
    public void requestRender() {
        handler.removeCallbacks(drawFrame);
        handler.post(drawFrame);
    }

    /**
     * Events already queued still run; the thread then ends.
     */
    public void release() {
        handler.removeCallbacks(drawFrame);
        thread.quitSafely();
    }

    private void drawFrame() {
        FrameRenderer renderer;
        boolean create;
        boolean change;
        int frameWidth;
        int frameHeight;
        synchronized (this) {
            if (paused || surface == null || this.renderer == null) {
                return;
            }
            renderer = this.renderer;
            create = !surfaceCreated;
            change = create || sizeChanged;
            frameWidth = width;
            frameHeight = height;
            surfaceCreated = true;
            sizeChanged = false;
        }
        if (create) {
            renderer.onSurfaceCreated(null, null);
        }
        if (change) {
            renderer.onSurfaceChanged(null, frameWidth, frameHeight);
        }
        renderer.onDrawFrame(null);
    }
}
