package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when an item of the combined gallery wall was neither a video nor an image.
 */
public class WallItemCastException extends LogException {

    public WallItemCastException() {
        super();
    }
}
