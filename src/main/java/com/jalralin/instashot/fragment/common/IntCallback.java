/*
 * Callback that delivers a single int value.
 */
package com.jalralin.instashot.fragment.common;

public interface IntCallback {
    void onCallback(int value);
}
