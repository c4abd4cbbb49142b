/*
 * Works out which media clips and which thumbnail frames lie on screen in a horizontally scrolled
 * timeline, including while one clip is being trimmed. The two findVisible methods turn clip times
 * into pixel positions with TrackTimeUtils, subtract scrollX and keep indexes inside the screen
 * plus a margin; the two buildThumbnailMap methods then walk those clips' thumbnails left to right
 * or right to left, keying each by its left edge in pixels. The returned list and maps are fields
 * cleared and refilled on each call, so a result held by a caller changes on the next call. Trim
 * direction 1 works on a clip's start and 2 on its end, as isTooShort shows.
 */
package com.jalralin.track.utils;

import android.content.Context;

import com.annimon.stream.Stream;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.widget.MediaClipItem;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.track.clip.TrackTimeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrackLayoutHelper {
    private List<Integer> visibleIndexes = new ArrayList<>();

    /**
     * Keys are a thumbnail's left edge in timeline pixels; the linked map keeps the order
     * thumbnails were added.
     */
    private LinkedHashMap<Float, TimestampClip> thumbnailMap = new LinkedHashMap<>();
    private LinkedHashMap<Float, TimestampClip> reversedThumbnailMap = new LinkedHashMap<>();

    public List<Integer> findVisibleClips(Context context, MediaClipManager mediaClipManager, int anchorIndex, float scrollX, MediaClipItem anchor, int trimDirection) {
        visibleIndexes.clear();
        long previousDuration = 0;
        if (anchor != null) {
            // Duration change of the clip being trimmed
            previousDuration = anchor.getMediaClip().getDuration() - mediaClipManager.getClip(anchorIndex).getDuration();
        }
        // Clips before the anchor
        for (int i = 0; i < anchorIndex; i++) {
            long duration = mediaClipManager.getClipEndTime(i);
            // When trimming the start, earlier clips' ends are moved back by that change before
            // converting to pixels.
            if (trimDirection == 1) {
                duration -= previousDuration;
            }
            int x = (int) (TrackTimeUtils.timeToOffset(duration) - scrollX);
            // Kept when x lies within the screen widened by one item width on each side; every
            // clip before the anchor is tested, since early ones may sit off to the left.
            if (x > -ClipSizeHelper.getItemWidth() && x < ScreenUtils.getScreenWidth(context) + ClipSizeHelper.getItemWidth()) {
                visibleIndexes.add(i);
            }

        }
        // The anchor is always included, even when it lies off screen.
        visibleIndexes.add(anchorIndex);

        // Clips after the anchor, up to the first one off screen
        for (int i = anchorIndex + 1; i < mediaClipManager.getClips().size(); i++) {
            long duration = mediaClipManager.getClipStartTime(i);
            // When trimming the end, later clips' starts are moved forward by the change.
            if (trimDirection == 2) {
                duration += previousDuration;
            }
            int x = (int) (TrackTimeUtils.timeToOffset(duration) - scrollX);
            if (x > -ClipSizeHelper.getItemWidth()  && x < ScreenUtils.getScreenWidth(context) + ClipSizeHelper.getItemWidth()) {
                visibleIndexes.add(i);
            } else {
                // The loop stops at the first clip after the anchor outside the window, so clips
                // past it are not tested.
                break;
            }
        }
        return visibleIndexes;
    }

    public List<Integer> findVisibleClipsInRange(Context context, MediaClipManager mediaClipManager, float scrollX, int trimDirection, float shift, int trimIndex) {
        visibleIndexes.clear();
        try {
            // A clip is visible if its span overlaps the screen widened by its transition length
            for (int i = 0; i < mediaClipManager.getClipCount(); i++) {
                // Despite its name this holds the clip's transition length, which both extends the
                // clip's end and widens the window on each side.
                long startUs = mediaClipManager.getClip(i).getTransition().getDuration();
                long endUs = (startUs + mediaClipManager.getClipEndTime(i));
                long start1 = mediaClipManager.getClipStartTime(i);
                int end = (int) (TrackTimeUtils.timeToOffset(endUs) - scrollX);
                int start = (int) (TrackTimeUtils.timeToOffset(start1) - scrollX);
                int endClip = (int) TrackTimeUtils.timeToOffset(startUs);
                int mustStart = endClip + ScreenUtils.getScreenWidth(context);
                // During a trim, clips on the trimmed side are shifted: direction 1 moves clips up
                // to trimIndex right by shift, direction 2 moves clips from trimIndex on left by
                // it.
                if (shift > 0) {
                    if (trimDirection == 1 && i <= trimIndex) {
                        start += shift;
                        end += shift;
                    } else if (trimDirection == 2 && i >= trimIndex) {
                        start -= shift;
                        end -= shift;
                    }
                }
                if (end > -endClip && start < mustStart) {
                    visibleIndexes.add(i);
                } else if (start > -endClip && start < mustStart) {
                    visibleIndexes.add(i);
                }
            }
        } catch (Exception e) {
            // On any exception the indexes gathered so far are returned.
            e.printStackTrace();
        }
        return visibleIndexes;
    }

    public LinkedHashMap<Float, TimestampClip> buildThumbnailMap(List<Integer> visibleClipIndexes, MediaClipItemManager clipItemManager, float scrollX, int screenWidth, int trimIndex, MediaClipItem currentTrimClip) {
        thumbnailMap.clear();
        try {
            // One-element array so the lambdas can advance a running x; it starts at 0 and is
            // seeded from the first clip processed.
            float[] timelineOffset = {0f};
            Stream.of(visibleClipIndexes)
                    .forEach(clipIndex -> addClipThumbnails(clipItemManager, currentTrimClip, timelineOffset, trimIndex, scrollX, screenWidth, clipIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbnailMap;
    }

    private void addClipThumbnails(MediaClipItemManager clipItemManager, MediaClipItem currentTrimClip, float[] timelineOffset, int trimIndex, float scrollX, int screenWidth, Integer clipIndex) {
        MediaClip mediaClip = clipItemManager.getClip(clipIndex);
        List<TimestampClip> clipList;
        if (currentTrimClip == null) {
            clipList = MediaClipItemManager.getInstance().getClipItems().get(clipIndex).getThumbnails();
            if (timelineOffset[0] == 0) {
                timelineOffset[0] = MediaClipItemManager.getInstance().getStartOffset(clipIndex);
            }
        } else if (clipIndex < trimIndex) {
            // Trim start change in source time divided by speed gives timeline time: a stored
            // trimStart of 2,000,000 against 1,000,000 at speed 2 gives 500,000 µs.
            long previousDuration = (long) ((clipItemManager.getClip(trimIndex).getTrimStart() - currentTrimClip.getMediaClip().getTrimStart()) / currentTrimClip.getMediaClip().getSpeed());
            clipList = MediaClipItemManager.getInstance().getClipItems().get(clipIndex).getThumbnails();
            if (timelineOffset[0] == 0) {
                timelineOffset[0] = MediaClipItemManager.getInstance().getStartOffset(clipIndex) - TrackTimeUtils.timeToOffset(previousDuration);
            }
        } else if (clipIndex == trimIndex) {
            long previousDuration = (long) ((clipItemManager.getClip(trimIndex).getTrimStart() - currentTrimClip.getMediaClip().getTrimStart()) / mediaClip.getSpeed());
            // The trimmed clip uses thumbnails freshly built for its current start and end, and
            // its left total width is then taken off the running x.
            clipList = currentTrimClip.buildThumbnails(trimIndex, clipItemManager.getClipItems().size(), currentTrimClip.getStartTime(), currentTrimClip.getEndTime());
            if (timelineOffset[0] == 0) {
                timelineOffset[0] = MediaClipItemManager.getInstance().getStartOffset(clipIndex) - TrackTimeUtils.timeToOffset(previousDuration);
            }
            int curWith = (int) currentTrimClip.getLeftTotalWidth();
            timelineOffset[0] -= curWith;
        } else if (clipIndex == trimIndex + 1) {
            long nextDuration = (long) ((clipItemManager.getClip(trimIndex).getTrimEnd() - currentTrimClip.getMediaClip().getTrimEnd()) / currentTrimClip.getMediaClip().getSpeed());
            MediaClip preClip = clipItemManager.getClip(clipIndex - 1);
            // The clip after the trimmed one starts half a transition later, so its thumbnails are
            // rebuilt from that point.
            long startTime1 = clipItemManager.getStartTime(clipIndex) + preClip.getTransition().getDuration() / 2;
            long endTime = clipItemManager.getEndTime(clipIndex);
            clipList = MediaClipItemManager.getInstance().getClipItems().get(clipIndex).buildThumbnails(clipIndex, clipItemManager.getClipItems().size(), startTime1, endTime);
            if (timelineOffset[0] == 0) {
                timelineOffset[0] = MediaClipItemManager.getInstance().getStartOffset(clipIndex) - TrackTimeUtils.timeToOffset(nextDuration);
            }
        } else {
            long nextDuration = (long) ((clipItemManager.getClip(trimIndex).getTrimEnd() - currentTrimClip.getMediaClip().getTrimEnd()) / currentTrimClip.getMediaClip().getSpeed());
            clipList = MediaClipItemManager.getInstance().getClipItems().get(clipIndex).getThumbnails();
            if (timelineOffset[0] == 0) {
                timelineOffset[0] = MediaClipItemManager.getInstance().getStartOffset(clipIndex) - TrackTimeUtils.timeToOffset(nextDuration);
            }
        }
        Stream.of(clipList).forEach(clip -> addThumbnail(timelineOffset, scrollX, screenWidth, clip));
    }

    private void addThumbnail(float[] timelineOffset, float scrollX, int screenWidth, TimestampClip clip) {
        int clipWidth = (int) clip.getWidth();
        // The running x is advanced first, so running x minus width is this thumbnail's left edge.
        timelineOffset[0] += clipWidth;
        // Kept when its right edge is past scrollX and its left edge is within the screen plus 100
        // px: scrollX 500, width 80, running x 560 gives left edge 480, kept.
        if (timelineOffset[0] > scrollX && timelineOffset[0] - scrollX - clipWidth < screenWidth + 100) {
            // A second thumbnail at the same left edge is stored 0.01 px to the right so it does
            // not replace the first.
            if (thumbnailMap.get(timelineOffset[0] - clipWidth) == null) {
                thumbnailMap.put(timelineOffset[0] - clipWidth, clip);
            } else {
                thumbnailMap.put(timelineOffset[0] - clipWidth + 0.01f, clip);
            }
        }
    }

    /**
     * Mirror of buildThumbnailMap: walks the visible clips from last to first and each clip's
     * thumbnails from last to first, subtracting widths from a running right edge, so each key is
     * again a left edge.
     */
    public LinkedHashMap<Float, TimestampClip> buildThumbnailMapReversed(List<Integer> visibleClipIndexes, MediaClipItemManager clipItemManager, float scrollX, int screenWidth, int trimIndex, MediaClipItem currentTrimClip, int trimDirection) {
        this.reversedThumbnailMap.clear();
        try {
            float[] f = {0.0f};
            for (int i = visibleClipIndexes.size() - 1; i >= 0; i--) {
                List<TimestampClip> clipList;
                int clipIndex = visibleClipIndexes.get(i);
                clipItemManager.getClip(clipIndex);
                float offset = 0.0f;
                if (currentTrimClip == null) {
                    clipList = MediaClipItemManager.getInstance().getClipItems().get(clipIndex).getThumbnails();
                    if (f[0] == 0) {
                        // Seeded with the end offset of the last visible clip.
                        f[0] = MediaClipItemManager.getInstance().getEndOffset(clipIndex);
                    }
                } else if (clipIndex == trimIndex) {
                    clipList = currentTrimClip.buildThumbnails(trimIndex, clipItemManager.getClipItems().size(), currentTrimClip.getStartTime(), currentTrimClip.getEndTime());
                    // The trimmed clip's right total width is added to the running edge; when this
                    // seeds it, offset stays positive so the clip's end offset is also added
                    // below, otherwise offset is zeroed.
                    offset = currentTrimClip.getRightTotalWidth();
                    if (f[0] == 0) {
                        f[0] += offset;
                    } else {
                        f[0] += offset;
                        offset = 0.0f;
                    }
                } else if (clipIndex == trimIndex - 1) {
                    MediaClip nextClip = clipItemManager.getClip(clipIndex);
                    long startTime1 = clipItemManager.getStartTime(clipIndex);
                    // The clip before the trimmed one ends half a transition early, so its
                    // thumbnails are rebuilt up to that point.
                    long endTime = clipItemManager.getEndTime(clipIndex) - nextClip.getTransition().getDuration() / 2;
                    clipList = MediaClipItemManager.getInstance().getClipItems().get(clipIndex).buildThumbnails(clipIndex, clipItemManager.getClipItems().size(), startTime1, endTime);
                } else {
                    clipList = MediaClipItemManager.getInstance().getClipItems().get(clipIndex).getThumbnails();
                }
                // Adds the clip's end offset when the running edge is still unset or the trimmed
                // clip has just seeded it.
                if (f[0] == 0 || offset > 0) {
                    f[0] += MediaClipItemManager.getInstance().getEndOffset(clipIndex);
                }
                for (int j = clipList.size() - 1; j >= 0; j--) {
                    TimestampClip clip = clipList.get(j);
                    int clipWidth = (int) clip.getWidth();
                    // Zero-width thumbnails are skipped so they take no key.
                    if (clipWidth > 0) {
                        f[0] -= clipWidth;
                        // Window is the screen widened by one item width on each side.
                        if (f[0] > scrollX - ClipSizeHelper.getItemWidth() && f[0] - scrollX < screenWidth + ClipSizeHelper.getItemWidth()) {
                            if (this.reversedThumbnailMap.get(f[0]) == null) {
                                this.reversedThumbnailMap.put(f[0], clip);
                            } else {
                                this.reversedThumbnailMap.put(f[0] + 0.01f, clip);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the thumbnails gathered so far are returned.
            e.printStackTrace();
        }
        return this.reversedThumbnailMap;
    }

    public boolean isTooShort(MediaClipItem currentTrimClip, int trimDirection) {
        // True when the trim cannot go further: end trim of a video at its max end, end trim of an
        // image at 30 s, any clip of 1 s or less (1,000,000 µs exactly counts), or start trim at
        // or before the minimum start.
        return (trimDirection == 2 && !currentTrimClip.getMediaClip().isImage() && currentTrimClip.getMediaClip().getTrimEnd() == currentTrimClip.getMediaClip().getMaxEndTime())
                || (trimDirection == 2 && currentTrimClip.getMediaClip().isImage() && currentTrimClip.getMediaClip().getTrimEnd() == TimeUnit.SECONDS.toMicros(1) * 30)
                || currentTrimClip.getMediaClip().getDuration() <= TimeUnit.SECONDS.toMicros(1)
                || (trimDirection == 1 && currentTrimClip.getMediaClip().getTrimStart() <= currentTrimClip.getMediaClip().getMinStartTime());
    }

}
