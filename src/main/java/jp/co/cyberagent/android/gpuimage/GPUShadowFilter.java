package jp.co.cyberagent.android.gpuimage;

/**
 * The "Shadow" video effect. Its fragment shader is kept in the native library.
 */
public class GPUShadowFilter extends ShaderEffectFilter {
    public GPUShadowFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUShadowFilterFragmentShader));
    }
}
