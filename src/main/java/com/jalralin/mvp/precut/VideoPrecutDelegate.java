/*
 * Keeps per-URI precut state in the ClipWrapper entries held by ClipManager. Each public method
 * looks up the wrapper by URI and leaves it alone when that lookup returns null. applyTrim stores
 * trimmed clip info, cancelTrim only fills in missing clip info, and getMediaClip builds a fresh
 * MediaClip from the stored info. The two examine methods record their outcome in the wrapper's
 * state, and destroy releases the ClipManager after the base teardown.
 */
package com.jalralin.mvp.precut;

import android.content.Context;
import android.net.Uri;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.gallery.presenter.ClipManager;
import com.jalralin.gallery.presenter.ClipWrapper;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.AudioView;

public class VideoPrecutDelegate extends BasePrecutPresenter<AudioView, VideoPrecutContract> {
  private final String logTag = "VideoPrecutDelegate";

  /**
   * Obtained in the constructor and released in destroy.
   */
  private ClipManager clipManager;

  public VideoPrecutDelegate(Context context, AudioView baseView, VideoPrecutContract data) {
    super(context, baseView, data);
    clipManager = ClipManager.getInstance();
  }

  /**
   * Makes the clip's cut range its played part (start and end times) and trim offset, changing the
   * object getClipInfo returns.
   */
  private VideoClip createClipInfo(MediaClip mediaClip) {
    VideoClip clipInfo = mediaClip.getClipInfo();
    clipInfo.setStartTime(clipInfo.getCutStart());
    clipInfo.setEndTime(clipInfo.getCutEnd());
    // With a cut range of 2000 to 8000, start becomes 2000, end becomes 8000 and trim offset
    // becomes 2000. The offset is read back from the start time just set, so this call must come
    // after setStartTime.
    clipInfo.setTrimOffset(clipInfo.getStartTime());
    clipInfo.setTransitionDuration(clipInfo.getEndTime());
    return clipInfo;
  }

  private void ensureClipInfo(ClipWrapper clipWrapper, MediaClip oldClip) {
    // An existing videoClip is kept, so cancelling after applyTrim leaves the applied trim in
    // place.
    if (clipWrapper.videoClip == null) {
      clipWrapper.videoClip = oldClip.getClipInfo();
      clipWrapper.resetClipInfo();
    }
  }

  private MediaClip createMediaClip(VideoClip videoClip) {
    MediaClip mediaClip = new MediaClip(videoClip);
    mediaClip.setFileInfo(videoClip.getFileInfo());
    // The trim range copies the info's start and end times, which createClipInfo sets from the cut
    // range when the info came through applyTrim.
    mediaClip.setTrimRange(videoClip.getStartTime(), videoClip.getEndTime());

    return mediaClip;
  }

  public boolean isExamined(Uri uri) {
    ClipWrapper clipWrapper = clipManager.getClipWrapper(uri);
    return clipWrapper != null && clipWrapper.isExamined();
  }

  public MediaClip getMediaClip(Uri uri) {
    ClipWrapper clipWrapper = clipManager.getClipWrapper(uri);
    // Null when no wrapper is registered for the URI or it has no clip info yet; otherwise a new
    // MediaClip is built on each call.
    if (clipWrapper != null && clipWrapper.videoClip != null) {
      return createMediaClip(clipWrapper.videoClip);
    }

    return null;
  }

  public void cancelTrim(MediaClip oldClip) {
    if (oldClip == null) {
      AppLog.logError(logTag, "cancel, mediaClip=null");
      return;
    }

    ClipWrapper clipWrapper = clipManager.getClipWrapper(oldClip.getUri());
    if (clipWrapper != null) {
      ensureClipInfo(clipWrapper, oldClip);
    }

    AppLog.logError(logTag, "cancel trim clip info");
  }

  public void applyTrim(MediaClip mediaClip) {
    ClipWrapper clipWrapper = clipManager.getClipWrapper(mediaClip.getUri());
    if (clipWrapper != null) {
      clipWrapper.videoClip = createClipInfo(mediaClip);
    }
    AppLog.logError(logTag, "apply trim clip info");
  }

  public void applyExamineFinish(MediaClip oldClip) {
    ClipWrapper clipWrapper = clipManager.getClipWrapper(oldClip.getUri());
    // Wrappers already examined are skipped, so a repeated finish call does not reset their clip
    // info or state.
    if (clipWrapper != null && !clipWrapper.isExamined()) {
      if (clipWrapper.videoClip == null) {
        clipWrapper.videoClip = oldClip.getClipInfo();
        clipWrapper.resetClipInfo();
        AppLog.logError(logTag, "Make sure the clipInfo is not null, and resetClipInfo");
      }

      // 0 marks the examine as finished
      clipWrapper.state = 0;
      AppLog.logError(logTag, "applyExamineFinish, clipWrapper=" + clipWrapper);
    }
  }

  public void applyExamineError(Uri uri) {
    ClipWrapper clipWrapper = clipManager.getClipWrapper(uri);
    if (clipWrapper != null) {
      // -1 marks the examine as failed
      clipWrapper.state = -1;
    }
    AppLog.logError(logTag, "applyExamineError, clipWrapper=" + clipWrapper);
  }

  @Override
  public void destroy() {
    super.destroy();
    clipManager.release(false);
    AppLog.logError(logTag, "destroy");
  }
}
