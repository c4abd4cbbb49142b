package jp.co.cyberagent.android.gpuimage;

/**
 * The "LightRays" video effect. Its fragment shader is kept in the native library.
 */
public class GPULightRaysFilter extends ShaderEffectFilter {
    public GPULightRaysFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPULightRaysFilterFragmentShader));
    }
}
