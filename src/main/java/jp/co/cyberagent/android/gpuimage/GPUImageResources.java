package jp.co.cyberagent.android.gpuimage;

import com.jalralin.instashot.R;

/**
 * Resource ids the filters load themselves.
 */
public class GPUImageResources {
    private GPUImageResources() {
    }

    public static class Drawable {
        /**
         * Grey noise that the glitch-noise transition samples on its own texture unit.
         */
        public static final int NOISE_TEXTURE = R.drawable.gpuimage_noise_texture;

        private Drawable() {
        }
    }
}
