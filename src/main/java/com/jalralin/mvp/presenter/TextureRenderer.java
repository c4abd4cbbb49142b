/*
 * Records the surface size in onSurfaceChanged and sets the GL viewport to it. onDrawFrame only
 * forwards that size to the VideoPlayer, under a lock on the class object that every instance
 * shares.
 */
package com.jalralin.mvp.presenter;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.exception.DrawFrameException;
import com.jalralin.instashot.widget.GLTextureView;
import com.jalralin.utils.AppUtils;
import com.crashlytics.android.Crashlytics;

import javax.microedition.khronos.egl.EGLConfig;

public class TextureRenderer implements GLSurfaceView.Renderer, GLTextureView.TextureViewCallback,
        GLThreadRenderer.FrameRenderer {

    private final String tag = "TextureRenderer";
    private VideoPlayer presenter;
    private int width;
    private int height;

    TextureRenderer(VideoPlayer presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, EGLConfig eglConfig) {
        AppLog.info(tag, "surfaceCreated");
    }

    @Override
    public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
        AppLog.info(tag, "surfaceChanged, width:" + width + ",height:" + height);
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
        // Any exception from the player is logged and reported to Crashlytics, wrapped in
        // DrawFrameException, so it does not propagate out of onDrawFrame.
        synchronized (TextureRenderer.class) {
            try {
                if (presenter != null) {
                    presenter.setSurfaceSize(width, height);
                }
            } catch (Exception e) {
                AppLog.e(tag, AppUtils.getStackTraceString(e));
                Crashlytics.logException(new DrawFrameException(e));
            }
        }
    }

}
