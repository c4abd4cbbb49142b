package com.jalralin.baseutils.geometry;

/**
 * The frame extractor's name for {@link ImageSize}.
 */
public class Size extends ImageSize {

    public Size(int width, int height) {
        super(width, height);
    }
}
