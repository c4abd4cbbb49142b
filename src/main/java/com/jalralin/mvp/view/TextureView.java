/*
 * TextureView that hands its SurfaceTexture and size to VideoPlayerPresenter and pauses rendering
 * when the surface goes away. Framework surface callbacks, window visibility changes and a delayed
 * re-handoff after window focus returns all funnel into three presenter calls: setSurface,
 * resizeRenderSurface and pauseRender.
 */
package com.jalralin.mvp.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;

public class TextureView extends android.view.TextureView
        implements android.view.TextureView.SurfaceTextureListener {

    private final String tag = "TextureView";
    private VideoPlayerPresenter presenter;
    /**
     * Bound to the main Looper, so refreshSurface always runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public TextureView(Context context) {
        super(context);
        init(context);
    }

    public TextureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        presenter = VideoPlayerPresenter.getInstance();
        // Registering itself as the listener routes the framework's surface callbacks to the
        // methods below.
        setSurfaceTextureListener(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        AppLog.logError(tag, "onWindowVisibilityChanged=" + visibility);
        // Only acts while the texture exists: becoming visible replays the available callback with
        // the current size, and any other visibility pauses rendering through the destroyed
        // handler.
        if (isAvailable()) {
            if (visibility == View.VISIBLE) {
                onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
            } else {
                // Called directly here, so its true return value is ignored and this call does not
                // make the framework release the texture.
                onSurfaceTextureDestroyed(getSurfaceTexture());
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        AppLog.logError(tag, "onSurfaceTextureAvailable");
        presenter.setSurface(surfaceTexture);
        presenter.resizeRenderSurface(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        AppLog.logError(tag, "onSurfaceTextureSizeChanged");
        presenter.resizeRenderSurface(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        AppLog.logError(tag, "onSurfaceTextureDestroyed");
        presenter.pauseRender();
        // Returning true tells the framework this view may release the SurfaceTexture and that no
        // more rendering should target it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // After focus returns, the surface and size are handed over again 500 ms later; losing
            // focus schedules nothing.
            mainHandler.postDelayed(this::refreshSurface, 500);
        }
        AppLog.logError(tag, "onWindowFocusChanged, " + (hasWindowFocus ? "onResume" : "onPause"));
    }

    private void refreshSurface() {
        // Skipped if the texture was lost during the delay.
        if (isAvailable()) {
            onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
        }
    }

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            return true;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.logError(tag, "onViewAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.logError(tag, "onViewDetachedFromWindow");
    }
}
