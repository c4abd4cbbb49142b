/*
 * Single type that combines the player's progress and render layout callbacks, for listeners that
 * need both.
 */
package com.jalralin.mvp.presenter;

public interface VideoPlayerListener
    extends VideoPlayer.ProgressListener, VideoPlayer.RenderListener
{

}
