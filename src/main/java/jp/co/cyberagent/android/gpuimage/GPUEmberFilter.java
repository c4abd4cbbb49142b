package jp.co.cyberagent.android.gpuimage;

/**
 * The "Ember" video effect. Its fragment shader is kept in the native library.
 */
public class GPUEmberFilter extends ShaderEffectFilter {
    public GPUEmberFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUEmberFilterFragmentShader));
    }
}
