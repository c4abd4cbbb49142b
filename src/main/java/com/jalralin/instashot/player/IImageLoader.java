package com.jalralin.instashot.player;

/**
 * Turns an image path into a native frame handle for the player; 0 means no frame.
 */
public interface IImageLoader {

    long loadImage(String imagePath);
}
