/*
 * Picks a blur implementation once per instance, preferring NativeBlurProcess when its library
 * loaded, and applies it to the source bitmap on each blur call. If a native run throws, the
 * processor switches to JavaBlurProcess for good and retries once.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlurProcessor {
    private final Bitmap source;
    private BlurProcess process;
    /**
     * Single-thread pool that NativeBlurProcess submits its passes to, so native passes from every
     * processor run one at a time.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(1);

    private static volatile boolean enabled = true;

    private Bitmap result;

    public BlurProcessor(Bitmap bitmap) {
        source = bitmap;
        // Prefer the native implementation when its library has been loaded.
        if (NativeBlurProcess.isLoaded()) {
            process = new NativeBlurProcess();
        } else {
            process = new JavaBlurProcess();
        }
    }

    public Bitmap blur(int radius) {
        try {
            result = process.blur(source, radius);
        } catch (Exception e) {
            e.printStackTrace();
            // Only a native failure is retried; if JavaBlurProcess throws, the previous result is
            // returned, or null on a first call.
            if (process instanceof NativeBlurProcess) {
                process = new JavaBlurProcess();
                result = process.blur(source, radius);
            }
        }
        return result;
    }
}
