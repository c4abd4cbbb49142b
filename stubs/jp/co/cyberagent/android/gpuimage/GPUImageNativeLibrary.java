/*
 * Stand-in for the native library of the GPUImage fork (libgpuimage). The shader text that the
 * library keeps hidden stays hidden: a() returns none for every key, so the filters built on it
 * get no program. copyToBitmap reads the current framebuffer through GLES20.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GPUImageNativeLibrary {
    private GPUImageNativeLibrary() {
    }

    /**
     * The shader source stored under key: none in this stand-in.
     */
    public static String a(String key) {
        return null;
    }

    /**
     * Reads the bitmap's size of RGBA pixels at (x, y) of the bound framebuffer into bitmap.
     */
    public static void copyToBitmap(int x, int y, Bitmap bitmap) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4)
                .order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, bitmap.getWidth(), bitmap.getHeight(), GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
    }
}
