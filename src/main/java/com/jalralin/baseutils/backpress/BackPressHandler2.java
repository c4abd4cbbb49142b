package com.jalralin.baseutils.backpress;

/**
 * A fragment that can consume a back press; true when it did.
 */
public interface BackPressHandler2 {
    boolean onBackPressed();
}
