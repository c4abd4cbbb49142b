package com.jalralin.instashot.encoder;

/**
 * Reads the code EncodeProbe returns: flag bits for success, time-out, 30 fps at the smallest size
 * and the size alignment the encoder needs (2 or 8 pixels), and that smallest size in the two top
 * bytes (width, then height).
 */
public class EncodeSupport {
    static final int ALIGN_8 = 0x0800;
    /**
     * Also the code the save task uses for a probe it no longer runs.
     */
    static final int TIME_OUT = 0x1000;
    static final int SUCCESS = 0x2000;
    static final int FPS_COMPATIBLE = 0x4000;
    static final int ALIGN_2 = 0x8000;

    public static boolean isSuccess(int code) {
        return (code & SUCCESS) != 0;
    }

    public static boolean isTimeOut(int code) {
        return (code & TIME_OUT) != 0;
    }

    /**
     * {width, height} of the smallest frame the encoder takes.
     */
    public static int[] getSize(int code) {
        return new int[]{(code >>> 16) & 0xff, (code >>> 24) & 0xff};
    }

    public static boolean isFpsCompatible(int code) {
        return (code & FPS_COMPATIBLE) != 0;
    }

    public static boolean isDimenAlign2(int code) {
        return (code & ALIGN_2) != 0;
    }

    public static boolean isDimenAlign8(int code) {
        return (code & ALIGN_8) != 0;
    }
}
