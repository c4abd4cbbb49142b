package com.jalralin.event;

/**
 * Whether the editor should play (true) or pause (false) when the preview closes.
 */
public class VideoPlayStateEvent {
    public final boolean play;

    public VideoPlayStateEvent(boolean play) {
        this.play = play;
    }
}
