/*
 * Maps a progress value t to an eased value, with applyEasing choosing the curve by type code.
 * Codes 999 and 205 to 206 get linear, 301 to 313 get quintic, and 101 to 105 and every other code
 * get cubic.
 */
package com.jalralin.instashot.compositor;

public class Easing {
    static float linear(float t) {
        return clamp(t);
    }
    /**
     * Traced: t=0.25 gives 0.0625 and t=0.75 gives 0.9375.
     */
    static float easeInOutCubic(float t) {
        double x;
        if (t < 0.5) {
            x = 4 * t * t * t;
        } else {
            x = 1 + (t - 1) * (2 * t - 2) * (2 * t - 2);
        }
        return clamp((float) x);
    }

    static float applyEasing(int type, float t) {
        if(type == 999) {
            return Easing.linear(t);
        } else if(type >= 101 && type <= 105) {
            return Easing.easeInOutCubic(t);
        } else if(type >= 205 && type <= 206) {
            return Easing.linear(t);
        } else if(type >= 301 && type <= 313) {
            return Easing.easeInOutQuint(t);
        }
        return Easing.easeInOutCubic(t);
    }

    /**
     * Returned without passing through clamp, unlike the other curves; t=0.25 gives 0.015625.
     */
    static float easeInOutQuint(float t) {
        float x;
        if (t < 0.5) {
            x = 16f * t * t * t * t * t;
        } else {
            x = 1 + 16f * (t - 1f) * (t - 1f) * (t - 1f) * (t - 1f) * (t - 1f);
        }
        return x;
    }
    private static float clamp(float x) {
        if (x - 1.0f > 1e-06) x = 1.0f;
        if (x < 0) x = 0;
        return x;
    }
}
