/*
 * Contract for blurring a bitmap by a radius and returning the blurred bitmap.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

interface BlurProcess {
    Bitmap blur(Bitmap original, float radius);
}
