/*
 * Turns a PositionRequest into an absolute timeline position using the shared MediaClipManager.
 * apply only casts its input and delegates to computePosition, so the class can serve as an RxJava
 * Function.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.MediaClipManager;

import io.reactivex.functions.Function;

public class ClipPositionMapper implements Function {

    private MediaClipManager clips;
    public ClipPositionMapper(MediaClipManager clips) {
        this.clips = clips;
    }

    @Override
    public Object apply(Object o) throws Exception {
        return computePosition((PositionRequest) o);
    }

    private boolean isOutOfRange(int index) {
        return index < 0 || index >= clips.getClipCount();
    }

    public Long computePosition(PositionRequest request) {
        // An index below -1 together with a clip means the clip is looked up and offsetUs is added
        // to its end time. Otherwise clipIndex is used directly with its start time. Any index out
        // of range, -1 included, gives 0.
        if(request.clipIndex < -1 && request.clip != null) {
            final int clipIndex = clips.indexOf(request.clip);
            if(!isOutOfRange(clipIndex)) {
                return clips.getClipEndTime(clipIndex) + request.offsetUs;
            }
        } else {
            if(!isOutOfRange(request.clipIndex)) {
                return clips.getClipStartTime(request.clipIndex) + request.offsetUs;
            }
        }
        return 0L;
    }
}
