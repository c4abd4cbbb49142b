/*
 * Splits one media clip into thumbnail tiles for a timeline track. The constructor stores the file
 * path as a URI string and caches timing and thumbnail metrics through updateClipInfo, which has
 * to run again whenever the clip changes. buildTimestampClips reads the track's start and end
 * times from the MediaClipItemManager singleton and fills three lists: tiles inside that range,
 * tiles for any part before it, and tiles for any part after it. createClipsInRange does the
 * tiling. It turns a time span into fractional thumbnail indices and emits one TimestampClip for
 * each thumbnail the span covers, carrying its pixel width and trim data.
 */
package com.jalralin.instashot.widget;

import com.annimon.stream.Stream;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.DecimalValue;

import java.util.ArrayList;
import java.util.List;

public class MediaClipItem {
    private final String tag = "MediaClipItem";
    private String clipName; // 素材路径
    private MediaClip mediaClip;
    /**
     * 横向剪切片段的开始时间
     */
    private long startTime;
    /**
     * 横向剪切片段的结束时间
     */
    private long endTime;

    private float thumbnailWidth; //视频缩略图宽度
    /**
     * Filled in updateClipInfo from ThumbnailHelper2.getThumbnailHeight().
     */
    private float totalWidth;
    private float startOffset;//开始时间偏移
    private float scale = 1;//缩放比例

    /**
     * Tiles for the part inside the track range, rebuilt by each call to buildTimestampClips.
     */
    private List<TimestampClip> timestampClips = new ArrayList<>();
    /**
     * Left and right lists are cleared only after the input checks in buildTimestampClips pass, so
     * an early return leaves their previous contents in place.
     */
    private List<TimestampClip> leftClips = new ArrayList<>();
    private List<TimestampClip> rightClips = new ArrayList<>();
    private int trackIndex;

    public MediaClipItem(MediaClip clip) {
        this.mediaClip = clip;
        clipName = String.valueOf(AppUtils.pathToUri(clip.getFilePath()));
        updateClipInfo();
    }

    public MediaClip getMediaClip() {
        return mediaClip;
    }

    public MediaClip getClip() {
        return getMediaClip();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Refreshes every cached field from mediaClip. With a null clip it logs an error and changes
     * nothing.
     */
    public void updateClipInfo() {
        if (mediaClip == null) {
            AppLog.logError(tag, "calcHorizontalClip failed: mMediaClip == null || mHorizontalClipsHelper2 == null");
            return;
        }
        startTime = mediaClip.getStartTime();
        endTime = mediaClip.getEndTime();
        trackIndex = mediaClip.getTrackIndex();

        long durationMs = mediaClip.getDuration();
        this.scale = ThumbnailHelper2.calculateScale(mediaClip);
        this.thumbnailWidth = ThumbnailHelper2.calculateThumbnailWidth(durationMs);
        this.startOffset = ThumbnailHelper2.calculateStartOffset(durationMs);
        this.totalWidth = ThumbnailHelper2.getThumbnailHeight();
    }

    public long getEndTime() {
        return endTime;
    }

    public List<TimestampClip> buildTimestampClips(int trackType, int repeatCount) {
        // Clearing first means each early return below hands back an empty list.
        timestampClips.clear();
        if (thumbnailWidth <= 0) {
            AppLog.logError(tag, "getTimestampClips failed: thumbnail size <= 0");
            return timestampClips;
        }
        if (trackType == -1 || repeatCount <= 0) {
            AppLog.logError(tag, "getTimestampClips failed: horizontalClipIndex == -1");
            return timestampClips;
        }

        MediaClipItemManager helper2 = MediaClipItemManager.getInstance();
        long clipStartTime = helper2.getClipStartTime(trackType);
        long clipEndTime = helper2.getClipEndTime(trackType);

        leftClips.clear();
        rightClips.clear();
        long left_start_time = startTime;
        long left_end_time = clipStartTime;

        long right_start_time = clipEndTime;
        long right_end_time = endTime;
        // A left part exists only when the clip starts before the range, and it runs from the clip
        // start to the range start. A right part exists only when the clip ends after the range
        // end.
        if (this.startTime < clipStartTime) {
            List<TimestampClip> clipsInRange = createClipsInRange(trackType, repeatCount, left_start_time, left_end_time);
            leftClips.addAll(clipsInRange);
        }
        if (this.endTime > clipEndTime) {
            List<TimestampClip> clipsInRange = createClipsInRange(trackType, repeatCount, right_start_time, right_end_time);
            rightClips.addAll(clipsInRange);
        }

        // The middle list always spans the range bounds, not the clip's own start and end.
        List<TimestampClip> clipsInRange = createClipsInRange(trackType, repeatCount, clipStartTime, clipEndTime);
        timestampClips.addAll(clipsInRange);
        return timestampClips;
    }

    public List<TimestampClip> createClipsInRange(int trackType, int repeatCount, long startTime, long endTime) {
        List<TimestampClip> clips = new ArrayList<>();
        // Times are divided by speed to index thumbnails of the source media. Entries 0 and 1 are
        // the fractional start and end indices, and any array that does not have three entries
        // yields no tiles.
        float[] thumbnailIndexRange = ThumbnailHelper2.getThumbnailIndexRange((long) (startTime / mediaClip.getSpeed()), (long) (endTime / mediaClip.getSpeed()), mediaClip.getTotalDuration());
        if (thumbnailIndexRange.length != 3 || repeatCount <= 0) {
            AppLog.logError(tag, "getTimestampClips failed: size != 3");
            return clips;
        }
        // Running pixel x of the tiles emitted so far. It becomes each tile's trimStart after
        // being converted to a time.
        int clipStartX = 0;
        for (int i = (int) thumbnailIndexRange[0]; i <= thumbnailIndexRange[1]; i++) {
            // The thumbnail's start and length on the timeline, scaled back up by speed.
            long startUs = (long) (i * ThumbnailHelper2.getThumbnailDuration() * mediaClip.getSpeed());
            long durationUs = (long) (ThumbnailHelper2.getThumbnailDuration() * mediaClip.getSpeed()); //截取一个区域上
            boolean timestamp = false;
            int width = 0;
            int trimOffset = 0;
            // Integer division buckets both ends by thumbnail length, and equal buckets mean the
            // span fits inside one thumbnail. For example, with a length of 1,000,000, a start of
            // 1,200,000 and an end of 1,700,000 both fall in bucket 1, so a single tile gets the
            // fractional width and is selected at the end index.
            if (startTime / durationUs == endTime / durationUs) {
                //起始位置和结束位置都包含在一块缩略图区域上
                width = (int) (Math.abs(DecimalValue.subtract(thumbnailIndexRange[1], thumbnailIndexRange[0])) * ThumbnailHelper2.getThumbnailWidth());
                // Offset of startTime inside this thumbnail, converted to pixels. Adding 0.5f
                // before truncating rounds half up.
                trimOffset = (int) (TrackTimeUtils.timestampToOffset((long) ((startTime - startUs) / mediaClip.getSpeed())) + 0.5f);
                timestamp = i == (int) (thumbnailIndexRange[1]);
            } else {
                // Spanning example with 100 px thumbnails and indices 2.25 to 4.5: tile 2 gets 75
                // px, tile 3 gets 100 px and tile 4 gets 50 px, for a total of 225 = (4.5 - 2.25)
                // × 100, and only tile 4 is selected.
                if (i == (int) thumbnailIndexRange[0]) {
                    //起始区域
                    width = (int) ((1 - Math.abs(DecimalValue.subtract(i, thumbnailIndexRange[0]))) * ThumbnailHelper2.getThumbnailWidth());
                    trimOffset = (int) (TrackTimeUtils.timestampToOffset((long) ((startTime - startUs) / mediaClip.getSpeed())) + 0.5f);
                } else if (i == (int) thumbnailIndexRange[1]) {
                    //结束区域
                    width = (int) (Math.abs(DecimalValue.subtract(thumbnailIndexRange[1], (float) i)) * ThumbnailHelper2.getThumbnailWidth());
                    // The end tile begins at its thumbnail's left edge, so it needs no trim
                    // offset.
                    trimOffset = 0;
                    timestamp = true;
                } else {
                    width = ThumbnailHelper2.getThumbnailWidth();
                }
            }
            long trimStart = TrackTimeUtils.offsetToTimestamp(clipStartX * mediaClip.getSpeed());
            clipStartX += width;
            float height = ThumbnailHelper2.getThumbnailHeight();
            // Zero-width tiles are dropped, such as an end tile when the end index is a whole
            // number. They also add nothing to clipStartX.
            if (width > 0) {
                // Field mapping: end time holds startUs, track index holds trimOffset, and thumb
                // width holds scale. setZOrder is called twice, and the layer index set last is
                // the value kept. Only thumbnail index 0 carries the clip's fade offset; every
                // other tile gets -1.
                clips.add(new TimestampClip()
                        .setName(clipName)
                        .setTrackType(trackType)
                        .setEndTime(startUs)
                        .setTrackIndex(trimOffset)
                        .setStartTime(trimStart)
                        .setZOrder(trackIndex)
                        .setThumbWidth(scale)
                        .setSpeed(mediaClip.getSpeed())
                        .setWidth(width)
                        .setHeight(height)
                        .setSelected(timestamp)
                        .setFadeOffset(i == 0 ? mediaClip.getFadeOffset() : -1)
                        .setRepeatCount(repeatCount)
                        .setZOrder(mediaClip.getLayerIndex()));
            }
        }
        return clips;
    }

    public List<TimestampClip> getTimestampClips() {
        return timestampClips;
    }

    public List<TimestampClip> getThumbnails() {
        return getTimestampClips();
    }

    /**
     * Builds tiles for any span without touching the three stored lists.
     */
    public List<TimestampClip> buildThumbnails(int trackType, int repeatCount, long startTime, long endTime) {
        return createClipsInRange(trackType, repeatCount, startTime, endTime);
    }

    /**
     * Width of the clip's own tiles (without the parts left and right of the track range).
     */
    public float getWidth() {
        float width = 0;
        for (TimestampClip clip : timestampClips) {
            width += clip.getWidth();
        }
        return width;
    }

    public List<TimestampClip> getLeftClips() {
        return leftClips;
    }

    public List<TimestampClip> getRightClips() {
        return rightClips;
    }

    public float getLeftTotalWidth() {
        // A one-element array is used because a lambda cannot assign a local variable.
        final float[] leftWidth = {0};
        Stream.of(leftClips).forEach(
                (TimestampClip i) -> leftWidth[0] += i.getWidth()
        );
        return leftWidth[0];
    }

    public float getRightTotalWidth() {
        final float[] width = {0};
        Stream.of(rightClips).forEach(
                (TimestampClip i) -> width[0] += i.getWidth()
        );
        return width[0];
    }
}
