/*
 * Mutable input for ClipPositionMapper: a clip or a clip index, plus an offset added to that
 * clip's start or end time.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.MediaClip;

public class PositionRequest {
    public MediaClip clip;
    public int clipIndex;
    public long offsetUs;
}
