/*
 * Runs a texture through a GPUImageFilterGroup configured from a filter property and an effect
 * property, drawing into a given framebuffer. The group is built once by ensureFilter from the
 * current properties. setFilterParams and setEffectParams store a copy when the incoming value
 * differs, push it into the group and reapply the output size. Both also sync the frame time
 * whether or not the value differed. draw() skips the pass and returns false when the filter is
 * default and the effect empty.
 */
package com.jalralin.instashot.compositor;

import android.opengl.GLES20;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.instashot.util.GlMatrixUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.property.EffectProperty;
import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

public class ImageFilterRenderer extends BaseGlFilter {
    /**
     * These start as copies of the static instances FilterProperty.DEFAULT and EffectProperty.DEFAULT until a setter replaces them.
     */
    private FilterProperty filterParams = FilterProperty.DEFAULT;
    private EffectProperty effectParams = EffectProperty.DEFAULT;
    private GPUImageFilterGroup gpuFilter;
    /**
     * Cloning keeps setEnabled(true) and frame-time updates off the shared DEFAULT instances. If
     * cloning throws, the trace is printed and the field still refers to the shared instance.
     */
    public ImageFilterRenderer() {
        try {
            filterParams = (FilterProperty) FilterProperty.DEFAULT.clone();
            effectParams = EffectProperty.DEFAULT.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        filterParams.setEnabled(true);
    }
    private void ensureFilter() {
        if (gpuFilter != null) {
            return;
        }
        gpuFilter = new GPUImageFilterGroup();
        gpuFilter.setContext(AppConfig.getInstance().getAppContext());
        gpuFilter.setFilterProperty(AppConfig.getInstance().getContext(), filterParams);
        gpuFilter.setEffectProperty(AppConfig.getInstance().getContext(), effectParams);
        gpuFilter.ifNeedInit();
    }

    @Override
    public void init() {
        // Repeat calls return early. destroy() does not reset the flag, so after it the group is
        // rebuilt only through ensureFilter, from a setter or a size change.
        if (initialized) {
            return;
        }
        super.init();
        ensureFilter();
        gpuFilter.ifNeedInit();
        initialized = true;
    }

    @Override
    public boolean draw(int textureId, int framebufferId) {
        // Skips the pass when both params are null or report true from isDefault() and isEmpty(); false means no
        // drawing happened.
        if(filterParams == null || filterParams.isDefault()) {
            if(effectParams == null || effectParams.isEmpty()) {
                return false;
            }
        }
        drawToFramebuffer(textureId, framebufferId);
        return true;
    }

    private void drawToFramebuffer(int textureId, int framebufferId) {
        // After drawing, the default framebuffer 0 is bound again so later GL calls don't land in
        // the target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        gpuFilter.setOutputFrameBuffer(framebufferId);
        applyFilter(textureId, framebufferId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void applyFilter(int textureId, int framebufferId) {
        GLES20.glViewport(0, 0, width, height);
        gpuFilter.setMvpMatrix(GlMatrixUtils.IDENTITY_MATRIX);
        // Draws the full-screen quad with the vertically flipped texture coordinates from init(),
        // over the whole output viewport.
        gpuFilter.onDraw(textureId, vertexBuffer, flippedTextureBuffer);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // An unchanged size returns early, and since width and height start at 0, a first call
        // with 0x0 also does nothing.
        if(this.width == width && this.height == height) return;
        super.onOutputSizeChanged(width, height);
        ensureFilter();
        if(gpuFilter != null) {
            gpuFilter.onOutputSizeChanged(width, height);
        }
    }
    void setFilterParams(FilterProperty params) {
        // params must not be null, because the frame-time check below reads it even when it equals
        // the stored copy.
        if(!filterParams.equals(params)) {
            try {
                filterParams = (FilterProperty) params.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            ensureFilter();
            if (gpuFilter != null) {
                gpuFilter.setFilterProperty(AppConfig.getInstance().getContext(), filterParams);
                // The output size is reapplied after the new property is set, using whatever size
                // the renderer already holds.
                gpuFilter.onOutputSizeChanged(width, height);
            }
        }
        // getFrameTime() is copied even when equals() matched, so it stays in step either way.
        if(filterParams.getFrameTime() != params.getFrameTime()) {
            filterParams.setFrameTime(params.getFrameTime());
        }
    }

    void setEffectParams(EffectProperty params) {
        if(!effectParams.equals(params)) {
            try {
                effectParams = params.copy();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            ensureFilter();
            if (gpuFilter != null) {
                gpuFilter.setEffectProperty(AppConfig.getInstance().getContext(), effectParams);
                gpuFilter.onOutputSizeChanged(width, height);
            }
        }
        // getFrameTime() is synced even when equals() matched.
        if(effectParams.getFrameTime() != params.getFrameTime()) {
            effectParams.setFrameTime(params.getFrameTime());
        }
    }

    EffectProperty getEffectParams() {
        return effectParams;
    }

    @Override
    public void destroy() {
        super.destroy();
        if(gpuFilter != null) {
            gpuFilter.destroy();
            gpuFilter = null;
        }
    }
}
