/*
 * Blurs a copy of a bitmap through a native routine in two passes. Each pass is a batch of tasks,
 * one per worker, that call the native function with the radius, worker count, worker index and
 * pass number. The batches run on BlurProcessor's shared executor, and pass 2 is submitted only
 * after every pass-1 task has ended. Task failures come back as runtime exceptions, which lets
 * BlurProcessor fall back. An interrupt returns the copy as it stands.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class NativeBlurProcess implements BlurProcess {
    static private boolean loaded;

    static {
        try {
            System.loadLibrary("isblur");
            loaded = true;
        } catch (Throwable th) {
            loaded = false;
        }
    }

    static public boolean isLoaded() {
        return loaded;
    }

    private static native void functionToBlur(Bitmap bitmap, int radius, int threadNum, int threadIndex, int round);

    private static class BlurTask implements Callable<Void> {
        private final Bitmap bitmap;
        private final int radius;
        private final int threadCount;
        private final int index;
        private final int pass;

        public BlurTask(Bitmap bitmap, int radius, int threadCount, int index, int pass) {
            this.bitmap = bitmap;
            this.radius = radius;
            this.threadCount = threadCount;
            this.index = index;
            this.pass = pass;
        }

        @Override
        public Void call() throws Exception {
            return runBlur();
        }

        public Void runBlur() throws Exception {
            functionToBlur(bitmap, radius, threadCount, index, pass);
            return null;
        }
    }

    /**
     * Waits on each future in list order. A task's RuntimeException is rethrown unchanged and any
     * other cause is wrapped, so the failure reaches BlurProcessor's catch of Exception.
     */
    private static void checkAll(List<Future<Void>> futures) throws InterruptedException {
        for (Future<Void> future : futures) {
            try {
                future.get();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                throw new RuntimeException(cause);
            }
        }
    }

    @Override
    public Bitmap blur(Bitmap original, float radius) {
        // One worker, so each pass has a single task with count 1 and index 0.
        int cores = 1;
        // The tasks get this mutable ARGB_8888 copy and it is what gets returned, so the caller's
        // source bitmap is not handed to the native code.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        List<BlurTask> blurTaskList1 = new ArrayList<>(cores);
        List<BlurTask> blurTaskList2 = new ArrayList<>(cores);
        for (int i = 0; i < cores; i++) {
            // The float radius is truncated, e.g. 4.9 becomes 4.
            blurTaskList1.add(new BlurTask(bitmap, (int) radius, cores, i, 1));
            blurTaskList2.add(new BlurTask(bitmap, (int) radius, cores, i, 2));
        }

        try {
            // invokeAll blocks until every task in the batch has ended, which enforces the pass
            // order.
            checkAll(BlurProcessor.executor.invokeAll(blurTaskList1));
        } catch (InterruptedException e) {
            return bitmap;
        }
        try {
            checkAll(BlurProcessor.executor.invokeAll(blurTaskList2));
        } catch (InterruptedException e) {
            return bitmap;
        }

        return bitmap;
    }
}
