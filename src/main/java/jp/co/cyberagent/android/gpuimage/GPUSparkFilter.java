package jp.co.cyberagent.android.gpuimage;

/**
 * The "Spark" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSparkFilter extends ShaderEffectFilter {
    public GPUSparkFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSparkFilterFragmentShader));
    }
}
