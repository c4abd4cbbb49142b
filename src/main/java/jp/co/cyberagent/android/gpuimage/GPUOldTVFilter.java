package jp.co.cyberagent.android.gpuimage;

/**
 * The "OldTV" video effect. Its fragment shader is kept in the native library.
 */
public class GPUOldTVFilter extends ShaderEffectFilter {
    public GPUOldTVFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUOldTVFilterFragmentShader));
    }
}
