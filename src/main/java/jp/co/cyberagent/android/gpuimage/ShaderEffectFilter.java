/*
 * Base class for the shader effects, and the factory that turns an EffectProperty's class name
 * into one of them. Once the program is built, onInit looks up four optional uniforms: level,
 * inputSize, isPhoto and iTime. Each setter keeps its value in a field and sends it only when that
 * uniform was found, so a shader may use any subset of them. Calls follow the GPUImageFilter
 * order: onInit before onInitialized, with onOutputSizeChanged reporting the surface size. Values
 * set before onInit are kept, but apart from photo they are not sent until they are set again.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.loader.FilterLoader;
import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

/**
 * <ShaderEffectFilter does 2 things>
 *
 * 1 generate various filters which GPUShader includes
 *
 * 2 get the specific args which shader needs
 */

public class ShaderEffectFilter extends GPUImageFilter {
    private FilterLevel level;
    private PointF inputSize;
    /**
     * Defaults to true; onInitialized sends it so the shader's isPhoto is set from the start.
     */
    private boolean photo = true;
    /**
     * Uniform locations stay -1 until onInit. GL also returns -1 for a uniform the shader lacks,
     * and every setter treats -1 as don't send. levelLocation is package-visible, so classes in
     * this package can read it.
     */
    int levelLocation = -1;
    private int inputSizeLocation = -1;
    private int photoLocation = -1;
    private int timeLocation = -1;
    /**
     * Holds the value after setTime has wrapped it, not the raw argument.
     */
    private float time;

    public ShaderEffectFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public boolean isPhoto() {
        return photo;
    }

    /**
     * The shader receives the flag as an int, 1 for true and 0 for false.
     */
    public void setPhoto(boolean photo) {
        this.photo = photo;
        if (photoLocation != -1) {
            setInteger(photoLocation, this.photo ? 1 : 0);
        }
    }

    /**
     * Stores the level and sends level.getValue() as an int. FullMirrorFilter overrides this to
     * drive its own factor uniform instead.
     */
    public void setLevel(FilterLevel level) {
        this.level = level;
        if (levelLocation != -1) {
            setInteger(levelLocation, level.getValue());
        }
    }

    public PointF getInputSize() {
        return inputSize;
    }

    /**
     * Sends x then y as a vec2. The field is replaced even when the shader has no inputSize
     * uniform.
     */
    public void setInputSize(final PointF newSize) {
        this.inputSize = newSize;
        if (inputSizeLocation != -1) {
            setFloatVec2(inputSizeLocation, new float[]{this.inputSize.x, this.inputSize.y});
        }

    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        // Non-negative input wraps into the range 0 up to 101, so 230.5 becomes 28.5. Java's %
        // keeps the sign of the dividend, so -5 stays -5. Such negative values are stored but not
        // sent, and the shader keeps its previous time.
        this.time = time % 101;
        if (timeLocation != -1) {
            if (this.time >= 0.0f)
            setFloat(timeLocation, this.time);
        }
    }

    @Override
    public void onInit() {
        // super.onInit builds the program first; getProgram only returns it after that, so these
        // lookups must come after it.
        super.onInit();
        levelLocation = GLES20.glGetUniformLocation(this.getProgram(), "level");
        inputSizeLocation = GLES20.glGetUniformLocation(this.getProgram(), "inputSize");
        photoLocation = GLES20.glGetUniformLocation(this.getProgram(), "isPhoto");
        timeLocation = GLES20.glGetUniformLocation(this.getProgram(), "iTime");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored photo flag now that its location is known. A level or time set
        // before onInit is not re-sent and needs another setter call.
        setPhoto(this.photo);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The field is updated for every size, so 1080x1920 gives (1080, 1920) and getInputSize
        // works even for filters that don't need the uniform. The uniform is sent only for
        // subclasses whose needsInputSize returns true.
        this.inputSize = new PointF(width, height);
        if (needsInputSize()) {
            setInputSize(new PointF(width, height));
        }
    }


    /**
     * Subclasses whose shader needs the inputSize uniform override this to return true.
     */
    public boolean needsInputSize() {
        return false;
    }

    /**
     * Maps the class name, the only thing read from effectProperty, to a new filter by exact,
     * case-sensitive match. A null name or any name not listed gives null. Most names create a
     * class of the same name, but GPUFullMirrorFilter and GPUGhostFilter create FullMirrorFilter
     * and GhostFilter. This method sets no level, time or size on the filter it returns.
     */
    public static ShaderEffectFilter createFilter(EffectProperty effectProperty) {
        final String className = effectProperty.getClassName();
        if (className == null) {
            return null;
        }
            if (className.equals("GPUAberrationFilter")) {
                return new GPUAberrationFilter();
            } else if (className.equals("GPUAnaglyphFilter")) {
                return new GPUAnaglyphFilter();
            } else if (className.equals("GPUBlackWhiteFilter")) {
                return new GPUBlackWhiteFilter();
            } else if (className.equals("GPUCorruptFilter")) {
                return new GPUCorruptFilter();
            } else if (className.equals("GPUCreaseFilter")) {
                return new GPUCreaseFilter();
            } else if (className.equals("GPUCrosshatchFilter")) {
                return new GPUCrosshatchFilter();
            } else if (className.equals("GPUDiffuseFilter")) {
                return new GPUDiffuseFilter();
            } else if (className.equals("GPUEdgeFilter")) {
                return new GPUEdgeFilter();
            } else if (className.equals("GPUFlashLightFilter")) {
                return new GPUFlashLightFilter();
            } else if (className.equals("GPUFullMirrorFilter")) {
                return new FullMirrorFilter();
            } else if (className.equals("GPUGlitchFilter")) {
                return new GPUGlitchFilter();
            } else if (className.equals("GPUHotLineFilter")) {
                return new GPUHotLineFilter();
            } else if (className.equals("GPUMirrorFilter")) {
                return new GPUMirrorFilter();
            } else if (className.equals("GPUMosaicFilter")) {
                return new GPUMosaicFilter();
            } else if (className.equals("GPUSnowFilter")) {
                return new GPUSnowFilter();
            } else if (className.equals("GPUSnowflakesFilter")) {
                return new GPUSnowflakesFilter();
            } else if (className.equals("GPUStarMapFilter")) {
                return new GPUStarMapFilter();
            } else if (className.equals("GPUStarMapFilterV2")) {
                return new GPUStarMapFilterV2();
            } else if (className.equals("GPUTriangleMosaicFilter")) {
                return new GPUTriangleMosaicFilter();
            } else if (className.equals("GPUWaveFilter")) {
                return new GPUWaveFilter();
            } else if (className.equals("GPUImageScanHorizontalLineFilter")) {
                return new GPUImageScanHorizontalLineFilter();
            } else if (className.equals("GPUImageScanVerticalLineFilter")) {
                return new GPUImageScanVerticalLineFilter();
            } else if (className.equals("GPUHeartBeatFilter")) {
                return new GPUHeartBeatFilter();
            } else if (className.equals("GPUVCRFilter")) {
                return new GPUVCRFilter();
            } else if (className.equals("GPUGhostFilter")) {
                return new GhostFilter();
            } else if (className.equals("GPUMonitorFilter")) {
                return new GPUMonitorFilter();
            } else if (className.equals("GPUVHSGlitchFilter")) {
                return new GPUVHSGlitchFilter();
            } else if(className.equals("GPUBadTVFilter")) {
                // this filter is instantiated by class name through the loader
                Object badTV = FilterLoader.newInstance(Thread.currentThread().getId(),
                        GPUBadTVFilter.class.getName());
                // A null result from the loader is passed on as null. A non-null result is cast,
                // so an object that is not a ShaderEffectFilter would throw ClassCastException.
                if (badTV != null) {
                    return (ShaderEffectFilter) badTV;

                } else {
                    return null;
                }

            }
            else if (className.equals("GPUBlushingFilter")) {
                return new GPUBlushingFilter();
            } else if (className.equals("GPURGBShadowFilter")) {
                return new GPURGBShadowFilter();
            } else if (className.equals("GPUPixelFilter")) {
                return new GPUPixelFilter();
            } else if (className.equals("GPUSoulFilter")) {
                return new GPUSoulFilter();
            } else if (className.equals("GPUVibrateFilter")) {
                return new GPUVibrateFilter();
            } else if (className.equals("GPUPhantomFilter")) {
                return new GPUPhantomFilter();
            } else if (className.equals("GPUFlashFilter")) {
                return new GPUFlashFilter();
            } else if (className.equals("GPUSwayFilter")) {
                return new GPUSwayFilter();
            } else if (className.equals("GPUFlowFilter")) {
                return new GPUFlowFilter();
            } else if (className.equals("GPUGlitchBurrFilter")) {
                return new GPUGlitchBurrFilter();
            } else if (className.equals("GPUGlitchMpegFilter")) {
                return new GPUGlitchMpegFilter();
            } else if (className.equals("GPUGlitchLineFilter")) {
                return new GPUGlitchLineFilter();
            } else if (className.equals("GPUShadowFilter")) {
                return new GPUShadowFilter();
            } else if (className.equals("GPUTVGlitchFilter")) {
                return new GPUTVGlitchFilter();
            } else if (className.equals("GPUTV2GlitchFilter")) {
                return new GPUTV2GlitchFilter();
            } else if (className.equals("GPUNoiseLineFilter")) {
                return new GPUNoiseLineFilter();
            } else if (className.equals("GPUGlitchTwistFilter")) {
                return new GPUGlitchTwistFilter();
            } else if (className.equals("GPUOldTVFilter")) {
                return new GPUOldTVFilter();
            } else if (className.equals("GPURevisitedVHSFilter")) {
                return new GPURevisitedVHSFilter();
            } else if (className.equals("GPUScanVibrateFilter")) {
                return new GPUScanVibrateFilter();
            } else if (className.equals("GPUDazzingFilter")) {
                return new GPUDazzingFilter();
            } else if (className.equals("GPUNegativeFilter")) {
                return new GPUNegativeFilter();
            } else if (className.equals("GPUMirror2Filter")) {
                return new GPUMirror2Filter();
            } else if (className.equals("GPUMirror4Filter")) {
                return new GPUMirror4Filter();
            } else if (className.equals("GPUMirror9Filter")) {
                return new GPUMirror9Filter();
            } else if (className.equals("GPUSplit2Filter")) {
                return new GPUSplit2Filter();
            } else if (className.equals("GPUSplit3Filter")) {
                return new GPUSplit3Filter();
            } else if (className.equals("GPUSplit4Filter")) {
                return new GPUSplit4Filter();
            } else if (className.equals("GPUSplit6Filter")) {
                return new GPUSplit6Filter();
            } else if (className.equals("GPUSplit9Filter")) {
                return new GPUSplit9Filter();
            } else if (className.equals("GPURainDropFilter")) {
                return new GPURainDropFilter();
            } else if (className.equals("GPULightRaysFilter")) {
                return new GPULightRaysFilter();
            } else if (className.equals("GPULightSnowFilter")) {
                return new GPULightSnowFilter();
            } else if (className.equals("GPUEmberFilter")) {
                return new GPUEmberFilter();
            } else if (className.equals("GPUSparkFilter")) {
                return new GPUSparkFilter();
            } else if (className.equals("GPUWave2Filter")) {
                return new GPUWave2Filter();
            } else if (className.equals("GPUHolyLightFilter")) {
                return new GPUHolyLightFilter();
            }
        // Reached by every name that matched no branch, including the empty string.
        return null;
    }
}
