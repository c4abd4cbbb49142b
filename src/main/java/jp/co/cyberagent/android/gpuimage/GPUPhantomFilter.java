package jp.co.cyberagent.android.gpuimage;

/**
 * The "Phantom" video effect. Its fragment shader is kept in the native library.
 */
public class GPUPhantomFilter extends ShaderEffectFilter {
    public GPUPhantomFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUPhantomFilterFragmentShader));
    }
}
