/*
 * Builds each frame's RenderRequest from up to two surface holders. The HolderFrameSource made for
 * a holder is kept across calls, so its converter is reused. buildRequest() first rebinds sources
 * to the given holders. It then renders each bound source at the builder's size into the request,
 * along with timestamp and progress.
 */
package com.jalralin.instashot.compositor;

import com.jalralin.instashot.player.SurfaceHolder;

import java.util.Arrays;
import java.util.List;

public class FrameRequestBuilder {
    private RenderRequest request;
    private HolderFrameSource primaryFrame, secondaryFrame;
    private FrameBufferCache cache;
    private int width;
    private int height;
    public FrameRequestBuilder(int width, int height, FrameBufferCache cache) {
        this.cache = cache;
        this.width = width;
        this.height = height;
    }

    public void release() {
    }

    public RenderRequest buildRequest(SurfaceHolder holder0, SurfaceHolder holder1,
                                      long timestamp, float progress) {
        bindFrames(holder0, holder1);
        request = null;
        fillRequest(timestamp, progress);
        return request;
    }

    private void fillRequest(long timestamp, float progress) {
        request = null;
        RenderRequest request = new RenderRequest();
        if(primaryFrame != null) {
            // render() returns null when the holder has no surface texture yet, leaving that frame
            // null.
            request.sourceFrame = primaryFrame.render(width, height);
        }
        if(secondaryFrame != null) {
            request.overlayFrame = secondaryFrame.render(width, height);
        }
        request.timestamp = timestamp;
        request.progress = progress;
        this.request = request;
    }

    private void bindFrames(SurfaceHolder holder0, SurfaceHolder holder1) {
        // The previous pair is captured before the fields are cleared, and each holder is matched
        // by identity against both old sources. Holders that swap slots therefore keep their
        // sources, and sources matching neither holder are dropped.
        List<HolderFrameSource> frames = Arrays.asList(primaryFrame,
                secondaryFrame);
        primaryFrame = null;
        for(HolderFrameSource framesRender : frames) {
            if(framesRender != null
                    && framesRender.matchesHolder(holder0)) {
                primaryFrame = framesRender;
                break;
            }
        }
        // A null holder leaves its slot empty, and so leaves that frame out of the request.
        if(holder0 != null
                && primaryFrame == null) {
            primaryFrame = new HolderFrameSource(holder0, cache);
        }
        secondaryFrame = null;
        for(HolderFrameSource framesRender : frames) {
            if(framesRender != null
                    && framesRender.matchesHolder(holder1)) {
                secondaryFrame = framesRender;
                break;
            }
        }
        if(holder1 != null
                && secondaryFrame == null) {
            secondaryFrame = new HolderFrameSource(holder1, cache);
        }
    }
}
