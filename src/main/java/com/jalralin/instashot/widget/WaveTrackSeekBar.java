/*
 * Shows one audio clip as a horizontally scrollable track whose pixel scroll offset maps to a
 * playback time through TrackTimeUtils. An AudioWaveAdapter, sized by setContentWidth, supplies
 * the scroll range. An item decoration pads half the smaller screen size on each side and draws a
 * WaveTrackWrapper over the content, and an OffsetTracker reports the scrolled offset. A touch
 * down starts a gesture. Callbacks then get onScrollStart, onScrolling only while the finger
 * drags, and onScrollEnd when the touch ends without a drag or when scrolling returns to idle.
 * scrollToTime moves the track from outside and is ignored during a drag.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.RecyclerItemClickListener;
import com.jalralin.baseutils.widget.OffsetTracker;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.AudioWaveAdapter;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.utils.AppUtils;

public class WaveTrackSeekBar extends RecyclerView {
    private Context context;
    /**
     * Half the smaller screen size in px, used as the item's left and right offset and as the
     * track's drawing shift.
     */
    private int sidePadding;
    /**
     * Set when the RecyclerView enters the dragging state. It blocks scrollToTime and decides
     * whether onTouchUp ends the gesture itself.
     */
    private boolean isDragging;

    private WaveTrackWrapper trackDrawable;
    private AudioWaveAdapter audioWaveAdapter;
    private OffsetTracker offsetTracker;

    private long totalDuration;
    /**
     * clipStart is the clip's start time on the timeline and clipOffset its trimStart; scroll
     * offset 0 corresponds to clipStart.
     */
    private long clipStart;
    private long clipOffset;
    private ScrollCallback callback;

    private float lastTouchX;
    /**
     * Per-touch flag so the end-of-video toast shows at most once per gesture.
     */
    private boolean reachedEnd;

    public WaveTrackSeekBar(Context context) {
        this(context, null);
    }

    public WaveTrackSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveTrackSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        offsetTracker = new OffsetTracker();
        offsetTracker.attachTo(this);

        sidePadding = AppUtils.getMinScreenSize(this.context) / 2;
        setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        setupItemDecoration();

        // Arguments are the wave color, the wave height in dp and the track height in dp.
        trackDrawable = new WaveTrackWrapper(this.context, 0xFFD6E8FF, 28, 40);
        trackDrawable.setThumbOffsetY(49);
        trackDrawable.setTopOffset(2);
        trackDrawable.setShowFade(true);
        audioWaveAdapter = new AudioWaveAdapter(this.context);
        setAdapter(audioWaveAdapter);
        // Width 1 until setClip supplies the track's visible width.
        audioWaveAdapter.setContentWidth(1);

        setupListeners();
    }

    private void setupListeners() {
        // Always-on listener that keeps the drawing in step; the callback-facing scrollListener is
        // added and removed per gesture.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The wrapper subtracts dx from its own offset, so the drawn track moves with the
                // content.
                trackDrawable.shiftOffset(dx);

                int off = offsetTracker.getOffset(0);
                // clipStart cancels against toAbsoluteTime, so the thumbnail seeks to the scrolled
                // time plus trimStart. E.g. an offset worth 2 s with trimStart 1 s seeks to 3 s.
                long timeDiff = TrackTimeUtils.pixelsToTimeUs((float) off) - clipStart + clipOffset;
                trackDrawable.seekThumbnail(toAbsoluteTime(timeDiff));
            }
        });
        new RecyclerItemClickListener(this) {
            @Override
            public void onTouchDown(MotionEvent e) {
                // Each gesture starts from cleared flags, and any running fling is halted.
                isDragging = false;
                reachedEnd = false;
                lastTouchX = e.getX();
                WaveTrackSeekBar.this.stopScroll();
                if (callback != null) {
                    // scrollListener is attached only when a callback exists, and notifyScrollEnd
                    // detaches it again.
                    callback.onScrollStart(WaveTrackSeekBar.this, 0L);
                    WaveTrackSeekBar.this.addOnScrollListener(scrollListener);
                }
            }

            @Override
            public void onItemClick(MotionEvent e, ViewHolder vh, int position) {

            }

            @Override
            public void onTouchScroll(MotionEvent e1, MotionEvent e2, ViewHolder vh, int position) {
                float cx = e2.getX();
                // Warn once when dragging towards the end of the video
                if (!reachedEnd && cx - lastTouchX < 0) {
                    // tail is how far the current timeline time lies from totalDuration; within
                    // 50,000 µs on either side the toast fires.
                    long tail = TrackTimeUtils.pixelsToTimeUs((float) offsetTracker.getOffset(0))
                            + clipStart - totalDuration;
                    if (Math.abs(tail) <= 50000.0) {
                        AppUtils.showToastWithDuration(context,
                                context.getResources().getString(R.string.the_end_of_video),
                                DimensionUtils.dpToPx(context, 210.0F));
                        reachedEnd = true;
                    }
                }
                lastTouchX = cx;
            }

            @Override
            public void onTouchUp(MotionEvent e) {
                // A tap with no drag never reaches idle through dragging, so the end is reported
                // here. After a drag, scrollListener reports it once scrolling goes idle.
                if (!isDragging) {
                    notifyScrollEnd();
                }
            }
        };
    }

    private void setupItemDecoration() {
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                sidePadding = AppUtils.getMinScreenSize(context) / 2;
                outRect.left = sidePadding;
                outRect.right = sidePadding;
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, State state) {
                super.onDrawOver(c, parent, state);
                c.save();
                c.translate(sidePadding, 0);
                trackDrawable.draw(c);
                c.restore();
            }
        });
    }

    public interface ScrollCallback {
        void onScrolling(View view, long currentTime);

        void onScrollStart(View view, long currentTime);

        void onScrollEnd(View view, long currentTime);
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    private void notifyScrolling() {
        if (this.callback != null) {
            // Reports timeline time: clipStart plus the time worth the scrolled pixels.
            int offset = this.offsetTracker.getOffset(0);
            long timeUs = toAbsoluteTime(TrackTimeUtils.pixelsToTimeUs((float) offset));
            this.callback.onScrolling(this, timeUs);
        }
    }

    private void notifyScrollEnd() {
        if (this.callback != null) {
            // Detached first, so later programmatic scrolls produce no callbacks until the next
            // touch down.
            removeOnScrollListener(scrollListener);

            int offset = this.offsetTracker.getOffset(0);
            long timeUs = toAbsoluteTime(TrackTimeUtils.pixelsToTimeUs((float) offset));
            this.callback.onScrollEnd(this, timeUs);
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    isDragging = false;
                    notifyScrollEnd();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx == 0 && dy == 0) {
                return;
            }
            // Flings and scrollBy moves are not reported as scrolling; only finger drags are.
            if (WaveTrackSeekBar.this.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                return;
            }
            notifyScrolling();
        }
    };

    public void scrollToTime(long timeUs) {
        // Ignored during a drag so external time updates do not fight the finger.
        if (isDragging) {
            return;
        }
        // The target is the time since clipStart, in pixels. E.g. clipStart 1 s and timeUs 3 s
        // targets the pixels of 2 s, and scrollBy moves by the difference cut to int.
        final float offsetToScrollTo = TrackTimeUtils.timeUsToPixels(timeUs - clipStart);
        final float currentOffset = offsetTracker.getOffset(0);
        float diff = offsetToScrollTo - currentOffset;
        if (diff != 0) {
            scrollBy((int) (diff), 0);
        }
    }

    /**
     * Sets the times that every time and pixel conversion here relies on, plus the track width.
     */
    public void setClip(AudioClip clip, long totalDuration, final long offsetTime) {
        this.totalDuration = totalDuration;
        clipStart = clip.getStartTime();
        clipOffset = clip.trimStart;

        trackDrawable.updateClip(clip, totalDuration);

        audioWaveAdapter.setContentWidth(trackDrawable.getVisibleWidth());
        // The scroll to offsetTime waits for the next layout, when the item has its new width. The
        // listener removes itself, so it runs once per setClip call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollToTime(offsetTime);
            }
        });
    }

    public void setWaveform(byte[] wave, AudioClip clip) {
        trackDrawable.setWaveform(wave, clip);
        // The track is painted by the item decoration, so decorations are invalidated to redraw
        // it.
        invalidateItemDecorations();
    }

    /**
     * Only the wrapper's scroll offset goes into the bundle; clip, times and waveform are not part
     * of the saved state.
     */
    public void saveState(Bundle bundle) {
        if (trackDrawable != null) {
            trackDrawable.saveState(bundle);
        }
    }

    public void restoreState(Bundle bundle) {
        if (trackDrawable != null) {
            trackDrawable.restoreState(bundle);
        }
    }

    private long toAbsoluteTime(long currentClipTime) {
        return clipStart + currentClipTime;
    }

    /**
     * Sets the right highlighted band's width from this time, clamped by the wrapper to its
     * visible width.
     */
    public void setPlayheadTime(long playheadTime) {
        trackDrawable.setRightProgress(playheadTime);
        invalidateItemDecorations();
    }

    /**
     * Sets the left highlighted band's width the same way.
     */
    public void setClipOffsetTime(long offsetTime) {
        trackDrawable.setLeftProgress(offsetTime);
        invalidateItemDecorations();
    }

    /**
     * No invalidate here, so the change shows at the next redraw.
     */
    public void setWaveVisible(boolean visible) {
        trackDrawable.setShowWave(visible);
    }

    public void setThumbnailVisible(boolean visible) {
        trackDrawable.setShowThumbnail(visible);
    }
}
