package jp.co.cyberagent.android.gpuimage;

/**
 * The "RainDrop" video effect. Its fragment shader is kept in the native library.
 */
public class GPURainDropFilter extends ShaderEffectFilter {
    public GPURainDropFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPURainDropFilterFragmentShader));
    }
}
