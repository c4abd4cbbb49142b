/*
 * Shader effect whose fragment source, from GPUImageNativeLibrary.a with the ghost key, reads two
 * float uniforms, iSpeed and iRange, whose locations are found in onInit.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GhostFilter extends ShaderEffectFilter {
    private int speedLocation;
    private int rangeLocation;

    public GhostFilter() {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUGhostFilterFragmentShader));
    }

    @Override
    public void onInit() {
        super.onInit();
        speedLocation = GLES20.glGetUniformLocation(this.getProgram(), "iSpeed");
        rangeLocation = GLES20.glGetUniformLocation(this.getProgram(), "iRange");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sent only after super.onInitialized. The values 1.2 and 0.1 are fixed, because the class
        // has no setter for them.
        setFloat(speedLocation, 1.2f);
        setFloat(rangeLocation, 0.1f);
    }
}
