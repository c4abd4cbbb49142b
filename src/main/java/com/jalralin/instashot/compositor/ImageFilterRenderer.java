package com.jalralin.instashot.compositor;

import android.opengl.GLES20;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.instashot.util.GlMatrixUtils;

import jp.co.cyberagent.android.gpuimage.ai;
import jp.co.cyberagent.android.gpuimage.property.c_2;
import jp.co.cyberagent.android.gpuimage.property.d_2;

/**
 * Runs gpuFilter into a framebuffer. The filter is built once, lazily, and gets new params only
 * when they differ from the current ones.
 */
public class ImageFilterRenderer extends BaseGlFilter {
    /**
     * These start as the static instances d_2.a and c_2.a until a setter replaces them.
     */
    private d_2 filterParams = d_2.a;
    private c_2 effectParams = c_2.a;
    private ai gpuFilter;
    public ImageFilterRenderer() {
        filterParams.a(true);
    }
    private void ensureFilter() {
        // Later calls are no-ops until destroy clears the filter.
        if (gpuFilter != null) {
            return;
        }
        gpuFilter = new ai();
        gpuFilter.a(AppConfig.getInstance().getAppContext());
        gpuFilter.a(AppConfig.getInstance().getContext(), filterParams);
        gpuFilter.a(AppConfig.getInstance().getContext(), effectParams);
        gpuFilter.j();
    }

    @Override
    public void init() {
        // A repeat init would rebuild the buffers; the flag makes it run once.
        if (initialized) {
            return;
        }
        super.init();
        ensureFilter();
        gpuFilter.j();
        initialized = true;
    }

    @Override
    public boolean draw(int textureId, int framebufferId) {
        // Skips the pass when both params are null or report true from w() and g(); false means no
        // drawing happened.
        if(filterParams == null || filterParams.w()) {
            if(effectParams == null || effectParams.g()) {
                return false;
            }
        }
        drawToFramebuffer(textureId, framebufferId);
        return true;
    }

    private void drawToFramebuffer(int textureId, int framebufferId) {
        // Binds the target for the pass, then restores the default framebuffer so later draws do
        // not land here.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        gpuFilter.c_(framebufferId);
        applyFilter(textureId, framebufferId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void applyFilter(int textureId, int framebufferId) {
        GLES20.glViewport(0, 0, width, height);
        gpuFilter.b(GlMatrixUtils.IDENTITY_MATRIX);
        // Uses the flipped texture coordinates.
        gpuFilter.a(textureId, vertexBuffer, flippedTextureBuffer);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // An unchanged size returns early, so the filter is not resized each frame.
        if(this.width == width && this.height == height) return;
        super.onOutputSizeChanged(width, height);
        ensureFilter();
        if(gpuFilter != null) {
            gpuFilter.a(width, height);
        }
    }
    void setFilterParams(d_2 params) {
        // Only a differing value is cloned and pushed to the filter. If the clone fails, the old
        // params are pushed again.
        if(!filterParams.equals(params)) {
            try {
                filterParams = (d_2) params.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            ensureFilter();
            if (gpuFilter != null) {
                gpuFilter.a(AppConfig.getInstance().getContext(), filterParams);
                gpuFilter.a(width, height);
            }
        }
        // u() is copied even when equals() matched, so it stays in step either way.
        if(filterParams.u() != params.u()) {
            filterParams.q(params.u());
        }
    }

    void setEffectParams(c_2 params) {
        if(!effectParams.equals(params)) {
            try {
                effectParams = params.f();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            ensureFilter();
            if (gpuFilter != null) {
                gpuFilter.a(AppConfig.getInstance().getContext(), effectParams);
                gpuFilter.a(width, height);
            }
        }
        // b() is synced even when equals() matched.
        if(effectParams.b() != params.b()) {
            effectParams.a(params.b());
        }
    }

    c_2 getEffectParams() {
        return effectParams;
    }

    @Override
    public void destroy() {
        super.destroy();
        if(gpuFilter != null) {
            gpuFilter.a();
            // Cleared so a second destroy is a no-op and ensureFilter can rebuild.
            gpuFilter = null;
        }
    }
}
