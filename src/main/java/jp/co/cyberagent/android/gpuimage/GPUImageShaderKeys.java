/*
 * Holds the string keys that the effect filters pass to GPUImageNativeLibrary.a; each filter hands
 * the result to the ShaderEffectFilter constructor as its fragment shader, next to
 * NO_FILTER_VERTEX_SHADER. Every value is spelled exactly like its own field name, so no two keys
 * share a value. The class has only constants and a private constructor, so it keeps no state and
 * needs no order of calls.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keys under which the native library keeps the fragment shaders of the effect and transition
 * filters.
 */
public class GPUImageShaderKeys {
    /**
     * Each field is a static final String set from a literal, so Java inlines its value into every
     * filter that names it; changing a value only takes effect in filters that are recompiled,
     * while renaming a field only means updating the filters that refer to it.
     */
    public static final String KEY_GPUGhostFilterFragmentShader = "KEY_GPUGhostFilterFragmentShader";
    public static final String KEY_GPUFullMirrorFilterFragmentShader = "KEY_GPUFullMirrorFilterFragmentShader";
    public static final String KEY_GPUAberrationFilterFragmentShader = "KEY_GPUAberrationFilterFragmentShader";
    public static final String KEY_GPUAnaglyphFilterFragmentShader = "KEY_GPUAnaglyphFilterFragmentShader";
    public static final String KEY_GPUBlackWhiteFilterFragmentShader = "KEY_GPUBlackWhiteFilterFragmentShader";
    public static final String KEY_GPUCorruptFilterFragmentShader = "KEY_GPUCorruptFilterFragmentShader";
    public static final String KEY_GPUCreaseFilterFragmentShader = "KEY_GPUCreaseFilterFragmentShader";
    public static final String KEY_GPUCrosshatchFilterFragmentShader = "KEY_GPUCrosshatchFilterFragmentShader";
    public static final String KEY_GPUDiffuseFilterFragmentShader = "KEY_GPUDiffuseFilterFragmentShader";
    public static final String KEY_GPUEdgeFilterFragmentShader = "KEY_GPUEdgeFilterFragmentShader";
    public static final String KEY_GPUFlashLightFilterFragmentShader = "KEY_GPUFlashLightFilterFragmentShader";
    public static final String KEY_GPUGlitchFilterFragmentShader = "KEY_GPUGlitchFilterFragmentShader";
    public static final String KEY_GPUHotLineFilterFragmentShader = "KEY_GPUHotLineFilterFragmentShader";
    public static final String KEY_GPUMirrorFilterFragmentShader = "KEY_GPUMirrorFilterFragmentShader";
    /**
     * GPUMosaicFilter passes this key and also overrides needsInputSize to return true, so its
     * shader gets the output size.
     */
    public static final String KEY_GPUMosaicFilterFragmentShader = "KEY_GPUMosaicFilterFragmentShader";
    public static final String KEY_GPUSnowFilterFragmentShader = "KEY_GPUSnowFilterFragmentShader";
    public static final String KEY_GPUSnowflakesFilterFragmentShader = "KEY_GPUSnowflakesFilterFragmentShader";
    public static final String KEY_GPUStarMapFilterFragmentShader = "KEY_GPUStarMapFilterFragmentShader";
    /**
     * GPUStarMapFilter passes the unversioned key above; this V2 key is a different string, so a
     * filter must name the one it wants.
     */
    public static final String KEY_GPUStarMapFilterV2FragmentShader = "KEY_GPUStarMapFilterV2FragmentShader";
    public static final String KEY_GPUTriangleMosaicFilterFragmentShader = "KEY_GPUTriangleMosaicFilterFragmentShader";
    public static final String KEY_GPUWaveFilterFragmentShader = "KEY_GPUWaveFilterFragmentShader";
    /**
     * The two scan-line keys keep the longer GPUImage prefix in both field and value, and
     * GPUImageScanHorizontalLineFilter and GPUImageScanVerticalLineFilter pass them under those
     * exact names.
     */
    public static final String KEY_GPUImageScanHorizontalLineFilterFragmentShader = "KEY_GPUImageScanHorizontalLineFilterFragmentShader";
    public static final String KEY_GPUImageScanVerticalLineFilterFragmentShader = "KEY_GPUImageScanVerticalLineFilterFragmentShader";
    public static final String KEY_GPUHeartBeatFilterFragmentShader = "KEY_GPUHeartBeatFilterFragmentShader";
    public static final String KEY_GPUVCRFilterFragmentShader = "KEY_GPUVCRFilterFragmentShader";
    public static final String KEY_GPUMonitorFilterFragmentShader = "KEY_GPUMonitorFilterFragmentShader";
    public static final String KEY_GPUVHSGlitchFilterFragmentShader = "KEY_GPUVHSGlitchFilterFragmentShader";
    public static final String KEY_GPUBadTVFilterFragmentShader = "KEY_GPUBadTVFilterFragmentShader";
    public static final String KEY_GPUBlushingFilterFragmentShader = "KEY_GPUBlushingFilterFragmentShader";
    public static final String KEY_GPURGBShadowFilterFragmentShader = "KEY_GPURGBShadowFilterFragmentShader";
    /**
     * GPUPixelFilter passes this key and, like the mosaic filter, reports needsInputSize as true.
     */
    public static final String KEY_GPUPixelFilterFragmentShader = "KEY_GPUPixelFilterFragmentShader";
    public static final String KEY_GPUSoulFilterFragmentShader = "KEY_GPUSoulFilterFragmentShader";
    public static final String KEY_GPUVibrateFilterFragmentShader = "KEY_GPUVibrateFilterFragmentShader";
    public static final String KEY_GPUPhantomFilterFragmentShader = "KEY_GPUPhantomFilterFragmentShader";
    public static final String KEY_GPUFlashFilterFragmentShader = "KEY_GPUFlashFilterFragmentShader";
    public static final String KEY_GPUSwayFilterFragmentShader = "KEY_GPUSwayFilterFragmentShader";
    public static final String KEY_GPUFlowFilterFragmentShader = "KEY_GPUFlowFilterFragmentShader";
    public static final String KEY_GPUGlitchBurrFilterFragmentShader = "KEY_GPUGlitchBurrFilterFragmentShader";
    public static final String KEY_GPUGlitchMpegFilterFragmentShader = "KEY_GPUGlitchMpegFilterFragmentShader";
    public static final String KEY_GPUGlitchLineFilterFragmentShader = "KEY_GPUGlitchLineFilterFragmentShader";
    /**
     * GPUShadowFilter passes this key and GPURGBShadowFilter passes the RGB one above; the two are
     * distinct strings, so swapping them in the constructors would swap the shaders the two
     * filters receive.
     */
    public static final String KEY_GPUShadowFilterFragmentShader = "KEY_GPUShadowFilterFragmentShader";
    public static final String KEY_GPUTVGlitchFilterFragmentShader = "KEY_GPUTVGlitchFilterFragmentShader";
    public static final String KEY_GPUTV2GlitchFilterFragmentShader = "KEY_GPUTV2GlitchFilterFragmentShader";
    public static final String KEY_GPUNoiseLineFilterFragmentShader = "KEY_GPUNoiseLineFilterFragmentShader";
    public static final String KEY_GPUGlitchTwistFilterFragmentShader = "KEY_GPUGlitchTwistFilterFragmentShader";
    /**
     * GPUOldTVFilter passes this key unchanged with the default vertex shader.
     */
    public static final String KEY_GPUOldTVFilterFragmentShader = "KEY_GPUOldTVFilterFragmentShader";
    public static final String KEY_GPURevisitedVHSFilterFragmentShader = "KEY_GPURevisitedVHSFilterFragmentShader";
    /**
     * ScanVibrate has its own key, separate from the Vibrate key above, and GPUScanVibrateFilter
     * passes this one.
     */
    public static final String KEY_GPUScanVibrateFilterFragmentShader = "KEY_GPUScanVibrateFilterFragmentShader";
    public static final String KEY_GPUDazzingFilterFragmentShader = "KEY_GPUDazzingFilterFragmentShader";
    public static final String KEY_GPUNegativeFilterFragmentShader = "KEY_GPUNegativeFilterFragmentShader";
    /**
     * Mirror2, Mirror4 and Mirror9 each have a filter class that passes its own key;
     * GPUMirrorFilter uses the unnumbered mirror key, and the full-mirror key near the top is yet
     * another value.
     */
    public static final String KEY_GPUMirror2FilterFragmentShader = "KEY_GPUMirror2FilterFragmentShader";
    public static final String KEY_GPUMirror4FilterFragmentShader = "KEY_GPUMirror4FilterFragmentShader";
    public static final String KEY_GPUMirror9FilterFragmentShader = "KEY_GPUMirror9FilterFragmentShader";
    /**
     * Split counts run 2, 3, 4, 6 and 9, and each of these five keys has a matching
     * GPUSplitNFilter constructor that passes it.
     */
    public static final String KEY_GPUSplit2FilterFragmentShader = "KEY_GPUSplit2FilterFragmentShader";
    public static final String KEY_GPUSplit3FilterFragmentShader = "KEY_GPUSplit3FilterFragmentShader";
    public static final String KEY_GPUSplit4FilterFragmentShader = "KEY_GPUSplit4FilterFragmentShader";
    public static final String KEY_GPUSplit6FilterFragmentShader = "KEY_GPUSplit6FilterFragmentShader";
    public static final String KEY_GPUSplit9FilterFragmentShader = "KEY_GPUSplit9FilterFragmentShader";
    /**
     * The rain-drop, light-rays, light-snow and spark filters pass their keys with
     * NO_FILTER_VERTEX_SHADER and keep the inherited needsInputSize, unlike the mosaic and pixel
     * filters.
     */
    public static final String KEY_GPURainDropFilterFragmentShader = "KEY_GPURainDropFilterFragmentShader";
    public static final String KEY_GPULightRaysFilterFragmentShader = "KEY_GPULightRaysFilterFragmentShader";
    public static final String KEY_GPULightSnowFilterFragmentShader = "KEY_GPULightSnowFilterFragmentShader";
    public static final String KEY_GPUEmberFilterFragmentShader = "KEY_GPUEmberFilterFragmentShader";
    public static final String KEY_GPUSparkFilterFragmentShader = "KEY_GPUSparkFilterFragmentShader";
    public static final String KEY_GPUWave2FilterFragmentShader = "KEY_GPUWave2FilterFragmentShader";
    public static final String KEY_GPUHolyLightFilterFragmentShader = "KEY_GPUHolyLightFilterFragmentShader";
    /**
     * Keys from here to the end follow a different spelling, an IS prefix and a Fsh suffix around
     * the transition name, so a new key in this group should copy that pattern rather than the GPU
     * one, or its string will not match the others of its kind.
     */
    public static final String KEY_ISGlitchVhsTransitionFilterFshFragmentShader = "KEY_ISGlitchVhsTransitionFilterFshFragmentShader";
    public static final String KEY_ISColorFlashTransitionFilterFshFragmentShader = "KEY_ISColorFlashTransitionFilterFshFragmentShader";
    public static final String KEY_ISCrossDissolveTransitionFilterFshFragmentShader = "KEY_ISCrossDissolveTransitionFilterFshFragmentShader";
    public static final String KEY_ISMosaicTransitionFilterFshFragmentShader = "KEY_ISMosaicTransitionFilterFshFragmentShader";
    public static final String KEY_ISWipeTransitionFilterFshFragmentShader = "KEY_ISWipeTransitionFilterFshFragmentShader";
    public static final String KEY_ISMoveTransitionFilterFshFragmentShader = "KEY_ISMoveTransitionFilterFshFragmentShader";
    public static final String KEY_ISColorFadeTransitionFilterFshFragmentShader = "KEY_ISColorFadeTransitionFilterFshFragmentShader";
    public static final String KEY_ISGlitchNoiseTransitionFilterFshFragmentShader = "KEY_ISGlitchNoiseTransitionFilterFshFragmentShader";
    public static final String KEY_ISBlurZoomTransitionFilterFshFragmentShader = "KEY_ISBlurZoomTransitionFilterFshFragmentShader";
    public static final String KEY_ISSlideTransitionFilterFshFragmentShader = "KEY_ISSlideTransitionFilterFshFragmentShader";
    public static final String KEY_ISScanTransitionFilterFshFragmentShader = "KEY_ISScanTransitionFilterFshFragmentShader";
    public static final String KEY_ISSpinTransitionFilterFshFragmentShader = "KEY_ISSpinTransitionFilterFshFragmentShader";

    /**
     * The private constructor blocks instances; callers only read the static fields, so no object
     * or setup step is needed before a filter uses a key.
     */
    private GPUImageShaderKeys() {
    }
}
