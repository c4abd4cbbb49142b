package jp.co.cyberagent.android.gpuimage;

/**
 * The "RGBShadow" video effect. Its fragment shader is kept in the native library.
 */
public class GPURGBShadowFilter extends ShaderEffectFilter {
    public GPURGBShadowFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPURGBShadowFilterFragmentShader));
    }
}
