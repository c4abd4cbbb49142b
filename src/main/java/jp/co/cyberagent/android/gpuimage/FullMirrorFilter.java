/*
 * Shader effect that sends an integer factor uniform to its fragment shader and derives that
 * factor from the effect level. The vertex shader is the shared pass-through one with the MVP
 * matrix. The fragment source is the result of GPUImageNativeLibrary.a for the full-mirror key.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class FullMirrorFilter extends ShaderEffectFilter {
    private int factor;
    private int factorLocation;

    public FullMirrorFilter() {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUFullMirrorFilterFragmentShader));
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit so that the program exists. setFactor sends its value to
        // this location.
        factorLocation = GLES20.glGetUniformLocation(this.getProgram(), "factor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    public void setFactor(int factor) {
        this.factor = factor;
        setInteger(factorLocation, this.factor);
    }

    /**
     * Maps the effect level to the mirror factor 1, 2 or 3.
     */
    @Override
    public void setLevel(FilterLevel level) {
        // Does not call super.setLevel, so the base level uniform is never sent for this filter;
        // only factor changes.
        switch (level) {
            case LEVEL_1:
                setFactor(1);
                break;
            case LEVEL_2:
                setFactor(2);
                break;
            case LEVEL_3:
                setFactor(3);
                break;
        }
    }
}
