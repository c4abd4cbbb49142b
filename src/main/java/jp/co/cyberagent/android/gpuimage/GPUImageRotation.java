package jp.co.cyberagent.android.gpuimage;

/**
 * Rotation of a texture in quarter turns, used to pick texture coordinates.
 */
public enum GPUImageRotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
