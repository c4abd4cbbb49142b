/*
 * Counts the holders of a bitmap drawable and recycles its bitmap once nobody uses it.
 * setInUse(true) increments the count and marks the drawable retained, setInUse(false) decrements
 * it, and every call then checks whether to recycle.
 */
package com.jalralin.instashot.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int displayCount = 0;
    private int refCount = 0;
    private boolean wasRetained;

    public void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                refCount++;
                wasRetained = true;
            } else {
                refCount--;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // wasRetained keeps a drawable that was never marked in use from being recycled. The
        // isRecycled check prevents recycling the same bitmap twice.
        if (displayCount <= 0 && refCount <= 0 && wasRetained && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
