/*
 * Wraps a videoengine AudioClip in this package's type by copy construction.
 */
package com.jalralin.instashot.common;

public class AudioClip extends com.jalralin.instashot.videoengine.AudioClip {

    public AudioClip(com.jalralin.instashot.videoengine.AudioClip c) {
        super(c);
    }
}
