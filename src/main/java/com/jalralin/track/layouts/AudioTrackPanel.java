/*
 * Audio track row that turns taps into selection changes and, for the selected clip, builds a
 * waveform overlay on the seek item. createSeekItemWrapper returns an AudioSeekItemWrapper whose
 * setSeekItem also calls releaseAnchor, so each selection change replaces waveformView and hands
 * it to the wrapper through dispatchOverlay. Waveform bytes come from AudioDataStore, either at
 * once from what it already holds or later through a listener, and are applied through post.
 * onSeekTap and onSeekDoubleTap share touchAnchorInfo and seekAnchorInfo with the base panel,
 * select, switch or clear the seek anchor, and request a redraw on the next animation frame.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.support.v4.util.Consumer;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.jalralin.exception.TrackClipNullException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.data.AudioDataStore;
import com.jalralin.instashot.data.ByteDataRecord;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.widget.ClipDecoration;
import com.jalralin.instashot.widget.WaveTrackWrapper;
import com.jalralin.track.clip.ClipTimeline;
import com.jalralin.track.clip.MediaClipItem;
import com.jalralin.track.clip.TrackTimeUtils;
import com.crashlytics.android.Crashlytics;

public class AudioTrackPanel extends TrackPanel {
    /**
     * Waveform overlay of the currently selected clip; replaced on each selection and read by the
     * posted update callbacks.
     */
    private WaveTrackWrapper waveformView;

    public AudioTrackPanel(Context context1) {
        this(context1, null);
    }

    public AudioTrackPanel(Context context1, AttributeSet attrs) {
        this(context1, attrs, 0);
    }

    public AudioTrackPanel(Context context1, AttributeSet attrs, int defStyle) {
        super(context1, attrs, defStyle);
    }

    @Override
    protected BaseSeekItemWrapper createSeekItemWrapper(Context context) {
        return new AudioSeekItemWrapper(context) {
            @Override
            public void setSeekItem(AnchorInfo seekItem) {
                super.setSeekItem(seekItem);

                // Runs after the base setup so the overlay is built for the anchor that was just
                // stored.
                releaseAnchor(seekItem);
            }
        };
    }

    private void releaseAnchor(AnchorInfo seekItem) {
        if (seekItem == null) {
            // Clearing the selection removes the overlay from the seek item.
            dispatchOverlay((ClipDecoration) null);
        } else {
            if (seekItem.anchorItem instanceof MediaClipItem) {
                final AudioClip audioClip = ((MediaClipItem) seekItem.anchorItem).getClip();

                // A new overlay is created for each selection and sized against the total duration
                // from trackCallback, so trackCallback must already be set.
                waveformView = new WaveTrackWrapper(context, -1,
                        20, 25);
                waveformView.setWaveHeight(23);
                waveformView.setShowWave(true);
                waveformView.setShowMark(true);
                waveformView.updateClip(audioClip, trackCallback.getDuration());
                dispatchOverlay(waveformView);
                // Requests a redraw of the item decorations so the new overlay is painted.
                invalidateItemDecorations();

                // Requests wave bytes for the whole clip, from 0 to its duration; null means they
                // are not available yet.
                final byte[] waveData = AudioDataStore.INSTANCE.getWaveData(audioClip.path, 0L, audioClip.duration, audioClip.duration);
                if (waveData != null) {
                    // Applied through post, so the waveform is set on the view's thread after this
                    // setup returns.
                    post(() -> applyWaveform(waveData, audioClip));
                } else {
                    // Wait until the waveform of this clip has been decoded
                    AudioDataStore.INSTANCE.addListener(new Consumer<ByteDataRecord>() {
                        @Override
                        public void accept(final ByteDataRecord record) {
                            // The listener is one-shot: it removes itself on the first record
                            // delivered for this clip's path.
                            if (!record.name.equals(audioClip.path)) {
                                return;
                            }
                            AudioDataStore.INSTANCE.removeListener(this);
                            // The data is applied only if the seek anchor still shows a clip with
                            // this path; if the selection moved on in the meantime, the record is
                            // dropped.
                            if (isSeekAnchorValid() && seekAnchorInfo.anchorItem instanceof MediaClipItem
                                    && (record.name.equals(seekAnchorInfo.anchorItem.getPath()))) {
                                post(() -> applyRecord(record, audioClip));
                            }
                        }

                        private void applyRecord(ByteDataRecord record, AudioClip audioClip) {
                            // Writes into whichever overlay is current when the posted task runs,
                            // and does nothing if there is none.
                            if (waveformView != null) {
                                waveformView.setWaveform(record.data, audioClip);
                                invalidateItemDecorations();
                            }
                        }
                    });
                }
            }
        }
    }

    private void applyWaveform(byte[] waveData, AudioClip soundClip) {
        if (waveformView != null) {
            waveformView.setWaveform(waveData, soundClip);
            invalidateItemDecorations();
        }
    }

    @Override
    protected TrackItemDrawable createDragItemWrapper(Context context) {
        // The drag preview uses the music background and text colors.
        return new TrackItemDrawable(context,
                getResources().getColor(R.color.bg_track_music_color),
                getResources().getColor(R.color.text_track_music_color),
                9,
                0);
    }

    @Override
    protected boolean onSeekTap(MotionEvent event) {
        // Without a callback the tap is still consumed, but nothing changes.
        if (trackCallback == null) {
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        // When the callback is disabled, the tap first selects this panel; the seek anchor is then
        // rebuilt after the next layout pass from the tapped clip's row and column.
        if (!trackCallback.enabled) {
            touchAnchorInfo = findAnchorAt(null, x, y);
            trackStateHelper.selectPanel(this);
            if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Removed first so the anchor is set only once, on the first layout
                            // after the tap.
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            VideoClipInfo videoClipInfo = touchAnchorInfo.anchorItem.getClip();
                            AnchorInfo anchorInfo = new AnchorInfo(AudioTrackPanel.this, trackCallback, videoClipInfo.row, videoClipInfo.column);
                            setSeekAnchor(anchorInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while rebuilding the anchor is printed and reported
                            // wrapped in TrackClipNullException instead of propagating.
                            Crashlytics.logException(new TrackClipNullException(e));
                        }
                    }
                });
            }
            return true;
        }

        boolean isSeekAnchorValid = isSeekAnchorValid();
        if (isSeekAnchorValid) {
            // A result other than -1 means the tap hit the current seek item; onScrollStateChanged
            // then receives whether the result was 0, and the tap is consumed without changing the
            // selection.
            int offset = getSeekItemType(event);
            if (offset != -1 && trackCallback != null) {
                releaseAnchorListener(seekAnchorInfo, false);
                if (trackCallback != null) {
                    trackCallback.onScrollStateChanged(true, offset == 0);
                }
                return true;
            }
        }

        touchAnchorInfo = findAnchorAt(null, x, y);
        releaseAnchorListener(touchAnchorInfo, false);
        if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
            if (seekAnchorInfo == null) {
                // Latest time the timeline can show: the total duration plus the time covered by
                // the visible width minus the start offset.
                long rightEmptyTime = (trackCallback.getDuration()
                        + TrackTimeUtils.pixelToTime(TrackTimeUtils.getVisibleWidth() - TrackTimeUtils.getStartOffset()));
                // Shorten the clip if its end lies beyond the reachable range
                if (touchAnchorInfo.anchorItem.getEndTime() > rightEmptyTime) {
                    long exceedTime = touchAnchorInfo.anchorItem.getEndTime() - rightEmptyTime;
                    // The clip is shortened only if its cut duration stays at least maxDuration.
                    // For example, with rightEmptyTime 13000 and a clip ending at 14000, the
                    // excess is 1000; a cut duration of 5000 drops to 4000, and trimEnd is lowered
                    // by 1000 only if 4000 is not below maxDuration.
                    if (touchAnchorInfo.anchorItem.getClip().getCutDuration() - exceedTime >= ClipTimeline.maxDuration) {
                        touchAnchorInfo.anchorItem.getClip().trimEnd -= exceedTime;
                        // The anchor is refreshed so its positions reflect the new trim before it
                        // becomes the seek anchor.
                        touchAnchorInfo.refresh(trackCallback);
                    }
                }
                setSeekAnchor(touchAnchorInfo);
                // The clip's own item view is made transparent while it is the seek anchor.
                touchAnchorInfo.endHolder.itemView.setAlpha(0);
            } else if (seekAnchorInfo.anchorItem == touchAnchorInfo.anchorItem) {
                // Tapping the clip that is already selected deselects it.
                touchAnchorInfo = null;
                setSeekAnchor((AnchorInfo) null);
            } else {
                if (trackCallback != null) {
                    // Switching from one clip to another first reports onScrollStateChanged(false,
                    // false).
                    trackCallback.onScrollStateChanged(false, false);
                }
                setSeekAnchor(touchAnchorInfo);
                touchAnchorInfo.endHolder.itemView.setAlpha(0);
            }
        } else if (!isTouchOnSeekItem(event)) {
            touchAnchorInfo = null;
            setSeekAnchor((AnchorInfo) null);
            // A tap on empty space that misses the seek item clears the selection, flashes the
            // background and reports onDragEnd.
            startBackgroundFlash();
            if (trackCallback != null) {
                trackCallback.onDragEnd();
            }
        }

        // Each path that reaches here requests a redraw on the next animation frame and consumes
        // the tap.
        ViewCompat.postInvalidateOnAnimation(this);

        return true;
    }

    @Override
    protected boolean onSeekDoubleTap(MotionEvent event) {
        if (trackCallback == null)
            return true;

        if (!trackCallback.enabled) {
            trackStateHelper.selectPanel(this);
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        // Unlike onSeekTap, the previous touchAnchorInfo is passed to the hit test, no end trim is
        // applied, and each setSeekAnchor call passes true.
        touchAnchorInfo = findAnchorAt(touchAnchorInfo, x, y);
        releaseAnchorListener(touchAnchorInfo, false);
        if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
            if (seekAnchorInfo == null) {
                setSeekAnchor(touchAnchorInfo, true);
            } else if (seekAnchorInfo.anchorItem == touchAnchorInfo.anchorItem) {
                touchAnchorInfo = null;
                setSeekAnchor(null, true);
            } else {
                setSeekAnchor(touchAnchorInfo, true);
            }
        } else if (!isTouchOnSeekItem(event)) {
            touchAnchorInfo = null;
            setSeekAnchor(null, true);
            startBackgroundFlash();
            if (trackCallback != null) {
                trackCallback.onDragEnd();
            }
        }

        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    public int getTrackType() {
        return 0;
    }

    @Override
    public String getTrackTag() {
        return "AudioTrackPanel";
    }

    public void dispatchOverlay(ClipDecoration clip) {
        // Does nothing when this panel has no seek item wrapper.
        if (seekItemWrapper != null) {
            seekItemWrapper.setOverlay(clip);
        }
    }

    public void setWaveformClip(AudioClip value) {
        if (waveformView != null && value != null) {
            // Refreshes the overlay for changed clip data against the current total duration;
            // ignored when no waveform exists or value is null.
            waveformView.updateClip(value, trackCallback.getDuration());
        }
    }
}
