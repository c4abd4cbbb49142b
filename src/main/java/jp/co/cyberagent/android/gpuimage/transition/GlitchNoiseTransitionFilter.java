/*
 * Glitch-noise transition that adds a noise texture on unit 5 to the base filter's two inputs. The
 * constructor queues loadNoiseTexture through runOnDraw, so the bitmap is decoded and uploaded at
 * the start of the first drawFrame, on the thread that draws. applyUniforms binds the texture only
 * if loading succeeded, and destroy deletes it after the base cleanup.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageGlUtils;
import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageResources;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class GlitchNoiseTransitionFilter extends GPUImageTransitionFilter {
    private int noiseTextureId;
    /**
     * Field initializers run after the base constructor, so programId is already set when this
     * lookup happens.
     */
    private int noiseTextureHandle = GLES20.glGetUniformLocation(this.programId, "noiseTexture");

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISGlitchNoiseTransitionFilterFshFragmentShader);
    }

    public GlitchNoiseTransitionFilter() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GlitchNoiseTransitionFilter.this.loadNoiseTexture();
            }
        });
    }

    private void loadNoiseTexture() {
        // Reset first so every early return below leaves -1, which makes applyUniforms skip
        // binding and destroy skip deletion.
        this.noiseTextureId = -1;
        Context context = AppConfig.getInstance().getContext();
        // Without an application context from AppConfig there is nothing to decode, so the
        // transition draws without noise.
        if (context == null) {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), GPUImageResources.Drawable.NOISE_TEXTURE);
        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }
        // 33989 is GL_TEXTURE5, the same unit applyUniforms later binds the noise texture to.
        GLES20.glActiveTexture(33989);
        if (!GPUImageGlUtils.canLoadTexture(bitmap)) {
            return;
        }
        GLES20.glActiveTexture(33989);
        this.noiseTextureId = GPUImageGlUtils.loadTexture(bitmap, -1, true);
    }

    @Override
    public void destroy() {
        super.destroy();
        int textureId = this.noiseTextureId;
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        // Binds only after a successful load, so a missing resource leaves the sampler unset
        // rather than failing the draw.
        if (this.noiseTextureId != -1) {
            GLES20.glActiveTexture(33989);
            GLES20.glBindTexture(3553, this.noiseTextureId);
            // Unit 5 stays clear of units 3 and 4, which hold the two input images.
            GLES20.glUniform1i(this.noiseTextureHandle, 5);
        }
    }
}
