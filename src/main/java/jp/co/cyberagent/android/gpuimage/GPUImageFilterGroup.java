/*
 * Chains at most two stages over one input texture: a GPUImageAdjustFilter for a non-default
 * FilterProperty, then the ShaderEffectFilter made from an EffectProperty, or a shared
 * pass-through filter when neither is set, so the list never ends up empty after updateFilters.
 * Property setters rebuild the stage list; ifNeedInit builds the programs, onOutputSizeChanged
 * sizes the stages and makes the intermediate framebuffers, and onDraw feeds each stage's output
 * texture to the next. Framebuffers exist only once a size has been given.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.property.EffectProperty;
import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

/**
 * The filter chain of one clip: the adjustments and lookup table of its FilterProperty, then the
 * video effect of the current EffectProperty. Each stage but the last draws into a framebuffer of
 * the group; the last one draws into the output framebuffer with the MVP matrix. All calls run on
 * the GL thread.
 */
public class GPUImageFilterGroup {
    private static final String PASS_THROUGH_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private Context context;
    private FilterProperty filterProperty;
    private EffectProperty effectProperty;
    private GPUImageAdjustFilter adjustFilter;
    private ShaderEffectFilter effectFilter;
    private GPUImageFilter passThroughFilter;
    private final List<GPUImageFilter> filters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    /**
     * Applied only by the last stage; earlier stages use identityMatrix so the transform happens
     * exactly once.
     */
    private final float[] mvpMatrix = new float[16];
    private final float[] identityMatrix = new float[16];
    private int outputFrameBuffer;
    private int outputWidth;
    private int outputHeight;
    /**
     * Before the first ifNeedInit, property setters only change the stage list; programs and
     * framebuffers come later.
     */
    private boolean initialized;

    public GPUImageFilterGroup() {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(identityMatrix, 0);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The property object is kept, not copied: later edits of its values show on the next draw.
     * A default property (no adjustment, no lookup) drops the adjustment stage.
     */
    public void setFilterProperty(Context context, FilterProperty property) {
        this.context = context;
        this.filterProperty = property;
        // A null property is handled like a default one and removes the stage.
        if (property == null || property.isDefault()) {
            if (adjustFilter != null) {
                adjustFilter.destroy();
                adjustFilter = null;
            }
        } else if (adjustFilter == null) {
            // An existing adjust filter is kept and only given the new property, so its program is
            // not rebuilt.
            adjustFilter = new GPUImageAdjustFilter(context, property);
        } else {
            adjustFilter.setProperty(property);
        }
        updateFilters();
    }

    /**
     * A new effect class replaces the effect stage; the same class keeps its filter and only takes
     * the new level. An empty property drops the stage.
     */
    public void setEffectProperty(Context context, EffectProperty property) {
        this.context = context;
        EffectProperty previous = effectProperty;
        this.effectProperty = property;
        // Needs the old and new properties, a live filter and equal non-null class names; changing
        // only the level of the same effect keeps the filter and its program.
        boolean sameClass = previous != null && property != null && effectFilter != null
                && property.getClassName() != null
                && property.getClassName().equals(previous.getClassName());
        if (!sameClass) {
            if (effectFilter != null) {
                effectFilter.destroy();
                effectFilter = null;
            }
            // An empty property leaves effectFilter null, so the chain has no effect stage.
            if (property != null && !property.isEmpty()) {
                effectFilter = ShaderEffectFilter.createFilter(property);
            }
        }
        updateFilters();
        // Runs after updateFilters so a filter just built and initialised there receives its
        // level.
        applyEffectLevel();
    }

    /**
     * The effect sends its level only once its program exists, so the level is given again after
     * every init.
     */
    private void applyEffectLevel() {
        if (effectFilter != null && effectProperty != null) {
            effectFilter.setLevel(effectProperty.getFilterLevel());
        }
    }

    private void updateFilters() {
        filters.clear();
        if (adjustFilter != null) {
            filters.add(adjustFilter);
        }
        if (effectFilter != null) {
            filters.add(effectFilter);
        }
        // The pass-through filter is created once and reused whenever both stages are absent.
        if (filters.isEmpty()) {
            if (passThroughFilter == null) {
                passThroughFilter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                        PASS_THROUGH_FRAGMENT_SHADER);
            }
            filters.add(passThroughFilter);
        }
        if (initialized) {
            for (GPUImageFilter filter : filters) {
                filter.ifNeedInit();
            }
            if (outputWidth > 0 && outputHeight > 0) {
                // Re-sizing rebuilds the framebuffers for the new stage count: adding an effect to
                // an adjust-only chain goes from none to one.
                onOutputSizeChanged(outputWidth, outputHeight);
            }
        }
    }

    /**
     * Builds the programs of the current stages; stages added later are built when they are set.
     */
    public void ifNeedInit() {
        boolean wasInitialized = initialized;
        for (GPUImageFilter filter : filters) {
            filter.ifNeedInit();
        }
        initialized = true;
        // A size given before the first init is applied here once; later stage changes reapply it
        // through updateFilters.
        if (!wasInitialized && outputWidth > 0 && outputHeight > 0) {
            onOutputSizeChanged(outputWidth, outputHeight);
        }
        // Given on every call, so an effect whose program was just built receives its level.
        applyEffectLevel();
    }

    public void setOutputFrameBuffer(int frameBuffer) {
        outputFrameBuffer = frameBuffer;
    }

    public void setMvpMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mvpMatrix, 0, mvpMatrix.length);
    }

    /**
     * Resizes every stage and makes one framebuffer per stage but the last.
     */
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // Old framebuffers are always deleted and made again, even when the size is unchanged.
        destroyFrameBuffers();
        // One framebuffer per stage but the last: adjust plus effect gives 1, a single stage gives
        // 0 and returns here.
        int count = filters.size() - 1;
        if (count <= 0) {
            return;
        }
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Null data allocates empty RGBA storage of the output size for a stage to draw into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Unbinding keeps later GL code from drawing into this framebuffer by accident.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Runs textureId through every stage. The effect gets the effect property's frame time.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (effectFilter != null && effectProperty != null) {
            // The frame time is sent every draw, before any stage runs.
            effectFilter.setTime(effectProperty.getFrameTime());
        }
        int inputTexture = textureId;
        int last = filters.size() - 1;
        for (int i = 0; i <= last; i++) {
            GPUImageFilter filter = filters.get(i);
            // Without framebuffers, that is before any size is given, every stage takes the else
            // branch and draws into the output.
            if (i < last && frameBuffers != null) {
                filter.setOutputFrameBuffer(frameBuffers[i]);
                filter.setMvpMatrix(identityMatrix);
                // Intermediate targets are output-sized and cleared to transparent black before
                // each stage draws.
                GLES20.glViewport(0, 0, outputWidth, outputHeight);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                filter.onDraw(inputTexture, cubeBuffer, textureBuffer);
                // The next stage samples what this stage just drew.
                inputTexture = frameBufferTextures[i];
            } else {
                // The last stage sets no viewport of its own: it keeps the caller's viewport with
                // a single stage, or the output size left by an earlier stage.
                filter.setOutputFrameBuffer(outputFrameBuffer);
                filter.setMvpMatrix(mvpMatrix);
                filter.onDraw(inputTexture, cubeBuffer, textureBuffer);
            }
        }
        // Leaves the output framebuffer bound for the caller's next drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrameBuffer);
    }

    public void destroy() {
        destroyFrameBuffers();
        if (adjustFilter != null) {
            adjustFilter.destroy();
            adjustFilter = null;
        }
        if (effectFilter != null) {
            effectFilter.destroy();
            effectFilter = null;
        }
        if (passThroughFilter != null) {
            passThroughFilter.destroy();
            passThroughFilter = null;
        }
        // After destroy the list is empty and both stages are gone, so their properties must be
        // set again before drawing anything.
        filters.clear();
        initialized = false;
    }

    private void destroyFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            // Fields are nulled so a second call deletes nothing.
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
