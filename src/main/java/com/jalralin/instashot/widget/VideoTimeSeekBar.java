/*
 * Draws a video trim-and-split timeline: a strip of thumbnails across the view width minus side
 * padding, with handles, dimmed ranges and a playhead on top. Touch x is mapped to a progress in
 * [0,1] over a time window picked by mode: start/end bound for modes 0 and 1, start/end time for
 * mode 2. Dragging updates a handle, seeks the player and asks the extractor for a frame.
 * Thumbnails come from two sources: a background task that fills each slot in turn, and extraction
 * callbacks that place frames into slots by their time stamp. Mode also picks where thumbnails
 * live: in the clip for modes 0 and 1, in a local cache for mode 2. Nothing is drawn or handled
 * until setClip is called, and release detaches the listeners and frees the cached bitmaps.
 */
package com.jalralin.instashot.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.extractVideo.ExtractVideoHelper;
import com.jalralin.graphicproc.graphicsitems.BaseAsyncTask;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.track.utils.SnapController;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Implements both extraction callbacks: ExtractMpegFrames delivers preview frames through
 * onFrameExtracted, and ExtractVideoHelper delivers decoded frames through onFramesDecoded.
 */
@TargetApi(10)
public class VideoTimeSeekBar extends View implements ExtractMpegFrames.ExtractListener,
        ExtractVideoHelper.FrameListener {
    private final static String TAG = "VideoTimeSeekBar";
    /**
     * Size in pixels of one thumbnail slot; it sets the slot count and the interval between
     * frames, and, rounded up to even, the decoder's output size.
     */
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    /**
     * Inset on both sides; the track spans getWidth() minus twice this, and progress 0 maps to x =
     * sidePadding.
     */
    private float sidePadding;
    /**
     * Reused by getThumbnailClipRect so onDraw allocates no Rect.
     */
    private Rect clipBounds;
    /**
     * Stroke width of the range outline, rounded up to even in initAttributes; it is also the top
     * offset of the thumbnail row.
     */
    private float lineWidth;
    /**
     * Radius of the handle circles; the touch slop is twice this.
     */
    private float thumbRadius;
    /**
     * Width of each committed split mark; markPadding is its vertical inset.
     */
    private float markWidth;
    private float markPadding;
    /**
     * Width and vertical inset of the playhead bar.
     */
    private float indicatorWidth;
    private float indicatorInset;
    // Slider mode: 0 keeps the range between the handles, 1 removes it, 2 splits the clip
    private int mode;
    // Progress of the start handle
    private float startProgress = 0.f;
    // Progress of the end handle
    private float endProgress = 1.f;
    // Progress of the split handle
    private float splitProgress = 0.5f;
    // the segmentation node list
    private List<Float> splitPoints = new ArrayList<>();
    /**
     * All paints are built once in initAttributes; rangePaint is the only stroked one, so its
     * rectangles draw as outlines.
     */
    private Paint splitPaint;
    private Paint handlePaint;
    private Paint rangePaint;
    private Paint playheadPaint;
    private Paint dimPaint;
    /**
     * Touch handling stays off while this or the clip is null; release sets it back to null.
     */
    private DragListener dragListener;
    private MediaClip clip;
    /**
     * Non-null from the moment a thumbnail pass starts, and still non-null after it ends, so
     * onDraw starts no second pass until setMode or cancelThumbnailTask clears it.
     */
    private BaseAsyncTask<Void, Integer, Boolean> extractTask;

    // Time stamps of the extracted frames, per mode and thumbnail slot
    private Map<Integer, Map<Integer, Long>> frameTimes = Collections.synchronizedMap(new TreeMap<Integer, Map<Integer, Long>>());
    /**
     * When set, onDraw draws nothing until at least one thumbnail has loaded.
     */
    private ThumbnailListener thumbnailListener;
    /**
     * Split-mode thumbnails by slot index; both the background task and main-thread posts write to
     * it, hence the synchronized wrapper.
     */
    private Map<Integer, Bitmap> thumbnailCache = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
    /**
     * Fallback decoder, created lazily by createThumbnailUtil and used when extractFrame returns
     * null.
     */
    private FfmpegThumbnailUtil thumbnailUtil;
    /**
     * Shared singleton and may be null; the listener that reaches applyFrameRequest is only
     * registered when it is non-null.
     */
    private ExtractVideoHelper extractor;

    /**
     * Playhead progress within the mode's window; updateDrag also sets it to the dragged handle's
     * progress, so the playhead follows any handle being moved.
     */
    private float currentProgress = 0.f;
    private List<MediaClip> pendingClips = new ArrayList<>();
    /**
     * markerFractions holds the fractions given by setMarkerPositions; markerPositions is the
     * reused list of pixel x values that getMarkerPositions rebuilds from them.
     */
    private List<Float> markerFractions = new ArrayList<>();
    private List<Float> markerPositions = new ArrayList<>();
    /**
     * X of the last handled touch; ACTION_UP and ACTION_CANCEL reset it to 0, and
     * applyFrameRequest treats a non-zero value as a drag in progress.
     */
    private float lastTouchX;
    /**
     * X at ACTION_DOWN; the distance from it breaks the tie when both trim handles are under the
     * finger.
     */
    private float touchDownX;
    /**
     * Handle id from findTouchedHandle: 0 start, 2 end, 3 split, 4 playhead, or -1 when the choice
     * is deferred to the first move.
     */
    private int activeHandle;
    private SnapController gestureHelper;
    /**
     * Set after a handle snaps to a marker; further moves are swallowed until the finger leaves
     * the snap point by more than 5 dp.
     */
    private boolean snapped = false;
    private int clipIndex;
    /**
     * Orders Float values ascending; trySplit uses it to keep splitPoints sorted.
     */
    private Comparator<Float> floatComparator = (o1, o2) -> compareFloats(o1, o2);

    /**
     * Returns 1, -1 or 0; a NaN fails both comparisons and so compares equal to any value.
     */
    private static int compareFloats(Float o1, Float o2) {
        if (o1 > o2)
            return 1;
        else if (o1 < o2)
            return -1;
        return 0;
    }

    /**
     * Redraws when a thumbnail arrives for the current mode; arg1 carries the mode
     */
    private Handler invalidateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Frames cached for mode 0 are stored in the clip, which modes 0 and 1 share, so they
            // redraw in either mode; mode 2 frames redraw only in split mode, and any other arg1
            // is ignored.
            if (msg.arg1 == 0 && mode != 2) {
                ViewCompat.postInvalidateOnAnimation(VideoTimeSeekBar.this);
            } else if (msg.arg1 == 2 && mode == 2) {
                //Split mode callback for slider
                ViewCompat.postInvalidateOnAnimation(VideoTimeSeekBar.this);
            }
        }
    };

    /**
     * There is no single-argument constructor, so the view needs an AttributeSet, as when inflated
     * from a layout.
     */
    public VideoTimeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VideoTimeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads colours and dimensions by attribute index; each default dimension is given in dp and
     * converted to pixels with the display metrics. It then builds the paints, initialises the
     * shared frame extractor and sets up the snap helper.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.bd);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int split_color = ta.getColor(9, 0xfff42f56);
        int handle_color = ta.getColor(12, 0xfff42f56);
        int range_color = ta.getColor(1, 0xfff42f56);
        int playhead_color = ta.getColor(5, 0xffffffff);
        int dimmed_color = ta.getColor(0, 0x80000000);
        thumbWidth = ta.getDimensionPixelSize(4,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 44.f, dm));
        thumbHeight = ta.getDimensionPixelSize(3,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 44.f, dm));
        sidePadding = ta.getDimensionPixelSize(8,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16.f, dm));
        thumbRadius = ta.getDimensionPixelSize(13,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10.f, dm));
        lineWidth = ta.getDimensionPixelSize(2,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4.f, dm));
        // An even width makes lineWidth / 2, used as an inset in onDraw, a whole number of pixels.
        lineWidth = AppUtils.roundUpToEven(lineWidth);
        markWidth = ta.getDimensionPixelSize(11,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 2.f, dm));
        markPadding = ta.getDimensionPixelSize(10,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1.f, dm));
        indicatorWidth = ta.getDimensionPixelSize(7,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4.f, dm));
        indicatorInset = ta.getDimensionPixelSize(6,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4.f, dm));
        // The TypedArray is recycled only after all of its values have been copied into fields.
        ta.recycle();

        splitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        splitPaint.setColor(split_color);

        playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playheadPaint.setColor(playhead_color);

        rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rangePaint.setColor(range_color);
        rangePaint.setStrokeWidth(lineWidth);
        rangePaint.setStyle(Paint.Style.STROKE);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(handle_color);

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setColor(dimmed_color);

        clipBounds = new Rect();
        // getInstance may return null, so init runs only on a non-null instance and every later
        // use guards the same way.
        extractor = ExtractVideoHelper.getInstance();
        if (extractor != null) {
            extractor.init(getContext());
        }
        initTrackHelper();
    }

    private void initTrackHelper() {
        // The SnapController gets thresholds of 5 dp and 10 dp, and its listener gives haptic
        // feedback.
        gestureHelper = new SnapController(
                DimensionUtils.dpToPx(getContext(), 5.0F),
                DimensionUtils.dpToPx(getContext(), 10.0F),
                getContext()
        );
        gestureHelper.setListener(this::performHaptic);
    }

    /**
     * FLAG_IGNORE_GLOBAL_SETTING makes the haptic fire even when system haptics are off; any
     * exception is printed and dropped.
     */
    private void performHaptic() {
        try {
            performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses playback as soon as the view is attached; listener registration is posted so it runs
     * after the current message.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VideoPlayerPresenter.getInstance().pause();
        post(this::registerListeners);
    }

    private void registerListeners() {
        if (extractor != null) {
            extractor.addListener(this);
        }
        ExtractMpegFrames.getInstance().addListener(this);
    }

    /**
     * Gives the list virtual ends: index -1 reads as 0 and any index at or past the end reads as
     * 1.
     */
    private float getSplitValue(List<Float> list, int index) {
        if (index < 0) {
            return 0;
        }
        if (index >= list.size()) {
            return 1f;
        }
        return list.get(index);
    }

    /**
     * N split points give N+1 segments; for points [0.3, 0.7] the result is (0, 0.3), (0.3, 0.7),
     * (0.7, 1). Correct ranges need splitPoints in ascending order.
     */
    public List<Point2F> getSplitRanges() {
        List<Point2F> result = new ArrayList<>();
        for (int i = 0; i < splitPoints.size() + 1; i++) {
            float from = getSplitValue(splitPoints, i - 1);
            float to = getSplitValue(splitPoints, i);
            result.add(new Point2F(from, to));
        }
        return result;
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    public List<Float> getSplitPoints() {
        return new ArrayList<>(splitPoints);
    }

    /**
     * Stores a copy without sorting it; getSplitRanges and the drawn marks take the values in the
     * order given.
     */
    public void setSplitPoints(List<Float> splitPoints) {
        this.splitPoints = new ArrayList<>(splitPoints);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Adds the current split position to the split points
     */
    public boolean trySplit() {
        if (mode != 2) {
            AppLog.logError(TAG, "Not split mode");
            return false;
        }
        // A split needs at least one second of clip time from each end; in a 10 s clip, 0.05 is
        // 500 ms from the start and is rejected, with splitProgress moved to 0.
        if (!isFarApart(splitProgress, 0) || !isFarApart(splitProgress, 1)) {
            splitProgress = 0;
            ViewCompat.postInvalidateOnAnimation(this);
            AppLog.logError(TAG, "Cannot be split, the current split is approaching 0 or 1, mSplitProgress " + splitProgress);
            return false;
        }
        // Each existing point must also be at least one second away, so no segment is shorter than
        // one second; once a point is accepted, it is added and the list re-sorted.
        for (int i = 0; i < splitPoints.size(); i++) {
            final float splitSeparator = splitPoints.get(i);
            // if too close, return
            if (!isFarApart(splitProgress, splitSeparator)) {
                splitProgress = 0;
                ViewCompat.postInvalidateOnAnimation(this);
                AppLog.logError(TAG, "Cannot be split, current split is illegal, mSplitProgress "
                        + splitProgress + ", splitSeparator " + splitSeparator);
                return false;
            }
        }
        //Add mSplitProgress to the list
        splitPoints.add(splitProgress);
        //sort ascending
        Collections.sort(splitPoints, floatComparator);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /**
     * Whether the current split position is far enough from both ends
     */
    public boolean canSplit() {
        // Makes only the end-distance test of trySplit; it ignores existing points and leaves
        // splitProgress alone.
        if (mode != 2) {
            AppLog.logError(TAG, "Not split mode");
            return false;
        }

        if (!isFarApart(splitProgress, 0) || !isFarApart(splitProgress, 1)) {
            ViewCompat.postInvalidateOnAnimation(this);
            AppLog.logError(TAG, "Cannot be split, the current split is approaching 0 or 1, mSplitProgress " + splitProgress);
            return false;
        }
        return true;
    }

    /**
     * Clears the split points and resets the split and current progress
     */
    public void resetSplits() {
        // Moves the split handle and the playhead back to the middle.
        splitPoints.clear();
        splitProgress = 0.5f;
        currentProgress = 0.5f;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     *
     * @param thumbPosition 0: start    2: end     3: split    4: playhead
     * @return x position of the given handle
     */
    public float getProgress(int thumbPosition) {
        // Returns a pixel x, not a progress; id 1 or any unknown id gives the x for progress 0,
        // which is sidePadding.
        if (thumbPosition == 0) {
            return progressToX(startProgress);
        } else if (thumbPosition == 2) {
            return progressToX(endProgress);
        } else if (thumbPosition == 3) {
            return progressToX(splitProgress);
        } else if (thumbPosition == 4) {
            return progressToX(currentProgress);
        }
        return progressToX(0f);
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Not clamped; drawPlayhead clamps when drawing, but renderFrameAfterMove seeks with the raw
     * value.
     */
    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getSplitProgress() {
        return splitProgress;
    }

    public void setSplitProgress(float splitProgress) {
        this.splitProgress = splitProgress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getStartProgress() {
        return startProgress;
    }

    /**
     * No ordering against endProgress is enforced here; only drags keep start and end apart.
     */
    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Compares both progresses as milliseconds over the current mode's window, with a threshold of
     * 1000 ms. With no clip the duration is -1, so any two values differ by at most 1 ms and count
     * as too close.
     */
    private boolean isFarApart(float progress1, float progress2) {
        long mSpaceMillis = TimeUnit.SECONDS.toMillis(1);
        return Math.abs(progressToMillis(progress1) - progressToMillis(progress2)) >= mSpaceMillis;
    }

    /**
     * A touch within one handle diameter of a handle centre selects it; with the default 10 dp
     * radius, that is ±20 dp.
     */
    private float getTouchSlop() {
        return 2f * thumbRadius;
    }

    /**
     * The first argument is the handle's x and the second is the touch x.
     */
    private boolean isWithinTouchSlop(float x, float range) {
        return (range >= x - getTouchSlop()) && (range <= x + getTouchSlop());
    }

    private float clamp01(float i) {
        return Math.max(0, Math.min(i, 1));
    }

    private long progressToMillis(float progress) {
        return (long) (progress * getDurationMillis());
    }

    /**
     * Linear map across the padded track; at a width of 1080 px with 48 px padding, the track is
     * 984 px and 0.5 maps to 540.
     */
    public float progressToX(float progress) {
        float w = getWidth() - 2f * sidePadding;
        return w * progress + sidePadding;
    }

    /**
     * Inverse of progressToX, clamped, so a touch inside the left padding reads as 0.
     */
    private float xToProgress(float x) {
        return clamp01((x - sidePadding) / (getWidth() - sidePadding * 2f));
    }

    /**
     * Turns a touch x into the dragged handle's new progress. The trim handles write startProgress
     * or endProgress here as well, and updateDrag writes them again after the listener adjusts the
     * value.
     */
    private float resolveDragProgress(int handleId, float currentX) {
        float deltaX = currentX - lastTouchX;
        float deltaAcc = currentX - touchDownX;
        float deltaXSign = Math.signum(deltaX);
        float deltaXAccSign = Math.signum(deltaAcc);
        float currentProgress = xToProgress(currentX);
        // The fraction of the window that 100 ms covers; in a 10 s window it is 0.01.
        float stepProgress = getStepPercent();
        // Playhead: in mode 0 it is held inside [start, end]; in mode 1 a position inside the
        // removed range snaps to startProgress; in mode 2 it moves freely.
        if (handleId == 4) {
            if (mode == 0) {
                if (currentProgress < startProgress) {
                    return startProgress;
                } else if (currentProgress > endProgress) {
                    return endProgress;
                }
            }
            if (mode == 1) {
                if (currentProgress > startProgress && currentProgress < endProgress) {
                    return startProgress;
                }
            }
            return currentProgress;
        }

        //left pin
        if (handleId == 0) {
            // Start handle: in mode 0 it stays one step below the end, so with end 0.6 and a
            // finger at 0.7 it lands at min(0.6, 0.59) = 0.59; in mode 1 it stays at least one
            // step after 0.
            float possibleProgress = Math.min(endProgress, currentProgress);
            if (mode == 0) {
                startProgress = Math.min(possibleProgress, endProgress - stepProgress);
                return startProgress;
            } else if (mode == 1) {
                startProgress = Math.max(possibleProgress, stepProgress);
                return startProgress;
            }
        }

        //right pin
        if (handleId == 2) {
            // End handle mirrors the start handle: in mode 0 it stays one step above the start,
            // and in mode 1 at most 1 minus one step.
            float possibleProgress = Math.max(startProgress, currentProgress);
            if (mode == 0) {
                endProgress = Math.max(possibleProgress, startProgress + stepProgress);
                return endProgress;
            } else if (mode == 1) {
                endProgress = Math.min(possibleProgress, 1 - stepProgress);
                return endProgress;
            }
        }

        // Split handle takes the finger position directly.
        if (handleId == 3) {
            splitProgress = currentProgress;
            return currentProgress;
        }

        return currentProgress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false until a listener and a clip are both set leaves the gesture to other
        // views.
        if (dragListener == null || clip == null) {
            return false;
        }

        float currentX = event.getX();
        final int action = event.getActionMasked();
        switch (action) {
            // At down, the tie-break distance is zero, so overlapping trim handles give -1 and the
            // choice waits for the first move.
            case MotionEvent.ACTION_DOWN:
                lastTouchX = currentX;
                touchDownX = currentX;
                beginDrag(currentX);
                gestureHelper.reset();
                snapped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // While snapped, small moves are swallowed; the first move past 5 dp clears the
                // snap, but that event itself does not move the handle.
                if (snapped && Math.abs(currentX - lastTouchX) > DimensionUtils.dpToPx(getContext(), 5.0F)) {
                    snapped = false;
                    break;
                }
                if (snapped)
                    break;
                moveHandle(currentX);
                snapToMarker(currentX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing lastTouchX first tells applyFrameRequest that no drag is in progress.
                lastTouchX = 0;
                endDrag(currentX);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Snaps the dragged handle onto a nearby marker. It is skipped in mode 1 and for the playhead,
     * and it picks the closest marker within 20 raw pixels while skipping an exact match. If none
     * is found, result stays -1. The handle moves onto the marker only when the SnapController's
     * snapDelta returns that marker's x.
     */
    private void snapToMarker(float actualFromX) {
        if (markerFractions.isEmpty() || mode == 1 || activeHandle == 4) {
            return;
        }
        float result = -1;
        float result_dt = 20f;
        List<Float> possibleTargets = getMarkerPositions();
        // Loop the list to find the target for magnetic suction
        for (float possibleTargetPosition : possibleTargets) {
            float dt = Math.abs(possibleTargetPosition - actualFromX);
            if (dt <= 20f && dt > 0 && dt <= result_dt) {
                result = possibleTargetPosition;
                result_dt = dt;
            }
        }
        float targetFrom = -result;
        if (gestureHelper.snapDelta(actualFromX, targetFrom) == result) {
            // snapped
            snapped = true;
            moveHandle(result);
        }
    }

    /**
     * Converts marker fractions to pixel x using the screen's smaller dimension rather than the
     * view width. In mode 0 the markers start where the clip's start time falls within its bounds:
     * with a 984 px track, bounds 0..10 s and a start at 2 s, startoffset is 196.8, and fraction
     * 0.5 maps to 48 + 196.8 + 787.2 × 0.5 = 638.4. It returns the internal list, which the next
     * call clears and refills.
     */
    public List<Float> getMarkerPositions() {
        if (clip != null) {
            markerPositions.clear();
            float startoffset = 0;
            if (getMode() == 0) {
                float range = clip.getEndBound() - clip.getStartBound();
                startoffset = (AppUtils.getMinScreenSize(getContext()) - 2f * sidePadding)
                        * (clip.getStartTime() - clip.getStartBound()) / range;

            }
            float offset = sidePadding + startoffset;
            for (Float markerPosition : markerFractions) {
                markerPositions.add(offset + (AppUtils.getMinScreenSize(getContext()) - 2f * sidePadding - startoffset) * markerPosition);

            }

        }
        return markerPositions;
    }

    /**
     * If the handle was left undecided at down, this retries the choice now that the drag
     * direction is known.
     */
    private void moveHandle(float currentX) {
        if (activeHandle == -1) {
            beginDrag(currentX);
        } else {
            updateDrag(currentX);
        }
        lastTouchX = currentX;
        renderFrameAfterMove();
    }

    /**
     * Seeks the player to the frame under the playhead. The seek time within the clip is the
     * window start plus currentProgress times the window length; for bounds 0..10,000,000 and
     * progress 0.25, that is 2,500,000. The offset from the window start is then added to the
     * clip's start time from MediaClipManager to get the timeline seek position.
     */
    private void renderFrameAfterMove() {
        if (clip != null) {
            long videoStartTimeUs;
            long videoEndTimeUs;
            if (mode != 2) {
                videoStartTimeUs = clip.getStartBound();
                videoEndTimeUs = clip.getEndBound();
            } else {
                videoStartTimeUs = clip.getStartTime();
                videoEndTimeUs = clip.getEndTime();
            }

            if (extractor != null && extractor.prepareClip(clip)) {
                int clipIndex = MediaClipManager.getInstance(getContext()).indexOf(clip);
                long seekTimeUs = (long) (videoStartTimeUs + currentProgress * (videoEndTimeUs - videoStartTimeUs));
                extractor.onFrameSeek(clip, seekTimeUs, videoStartTimeUs, videoEndTimeUs);
                AppLog.logInfo(TAG, "renderFrameAfterMove startTime = " + videoStartTimeUs + ", seekTime = " + seekTimeUs);
                long seekTime = MediaClipManager.getInstance(getContext()).getClipStartTime(clipIndex) + seekTimeUs - videoStartTimeUs;
                VideoPlayerPresenter.getInstance().seekTo(seekTime);
            }
        }
    }

    /**
     * With -1 nothing is reported or moved until a later move settles the handle.
     */
    private void beginDrag(float currentX) {
        activeHandle = findTouchedHandle(currentX);
        if (activeHandle != -1) {
            dragListener.onDragStart(this, activeHandle);
            updateDrag(currentX);

        }
    }

    /**
     * The listener's adjustProgress may rewrite the value before it is stored in the handle's
     * field.
     */
    private void updateDrag(float currentX) {
        if (dragListener != null) {
            float progress = resolveDragProgress(activeHandle, currentX);
            if (progress < 0) {
                return;
            }
            currentProgress = progress;
            currentProgress = dragListener.adjustProgress(this, activeHandle, currentProgress);
            if (activeHandle == 3) {
                splitProgress = currentProgress;
            } else if (activeHandle == 0) {
                startProgress = currentProgress;
            } else if (activeHandle == 2) {
                endProgress = currentProgress;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void endDrag(float currentX) {
        if (dragListener != null) {
            // Reports the last currentProgress with the active handle; activeHandle is not reset
            // here, and the next ACTION_DOWN reassigns it.
            dragListener.onDragEnd(this, activeHandle, currentProgress);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * In split mode only the split handle or the playhead can be picked. Otherwise the start
     * handle wins over the end handle when only its slop is hit first, and any touch away from the
     * handles moves the playhead (id 4).
     */
    private int findTouchedHandle(float currentX) {
        float deltaX = currentX - lastTouchX;
        float deltaAcc = currentX - touchDownX;
        float deltaXSign = Math.signum(deltaX);
        float deltaXAccSign = Math.signum(deltaAcc);
        if (mode == 2) {
            if (isWithinTouchSlop(progressToX(splitProgress), currentX)) {
                return 3;
            }
        } else {
            //both handles within touch slop: pick by drag direction
            float startX = progressToX(startProgress);
            float endX = progressToX(endProgress);
            if (isWithinTouchSlop(startX, currentX) && isWithinTouchSlop(endX, currentX)) {
                // Both handles under the finger: moving left from the down point takes the start
                // handle, moving right takes the end handle.
                if (deltaAcc < 0) {
                    return 0;
                } else if (deltaAcc > 0) {
                    return 2;
                } else {
                    return -1;
                }
            }
            if (isWithinTouchSlop(startX, currentX)) {
                return 0;
            }
            if (isWithinTouchSlop(endX, currentX)) {
                return 2;
            }
        }
        return 4;
    }

    /**
     * Stores the clip and its manager index and makes sure a fallback decoder exists; thumbnails
     * are requested on the next draw, which happens here.
     */
    public void setClip(MediaClip clip) {
        this.clip = clip;
        clipIndex = MediaClipManager.getInstance(getContext()).indexOf(this.clip);
        createThumbnailUtil();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Drops every queued preview extraction, then queues one for the current mode's window; the
     * frames come back through onFrameExtracted.
     */
    private void reloadFrames() {
        if (clip != null) {
            pendingClips.clear();
            if (extractor == null || !extractor.prepareClip(clip)) {
                return;
            }
            long start, end;
            if (mode != 2) {
                start = clip.getStartBound();
                end = clip.getEndBound();
            } else {
                start = clip.getStartTime();
                end = clip.getEndTime();
            }
            // flush all previews
            ExtractMpegFrames.getInstance().cancelAllExtracts();
            // queue preview extraction for the visible range
            ExtractMpegFrames.getInstance().queuePreviewExtract(clip, start, end, start, end);
        }
    }

    /**
     * Clip bounds are divided by 1000 to get milliseconds; returns -1 when there is no clip.
     */
    private long getDurationMillis() {
        if (clip == null) {
            AppLog.logError(TAG, "videoDurationMillis -1, mMediaClip is null");
            return -1;
        }
        if (mode != 2) {
            return (clip.getEndBound() - clip.getStartBound()) / 1000;
        } else {
            return (clip.getEndTime() - clip.getStartTime()) / 1000;
        }
    }

    /**
     * Float division, so a zero-length window gives Infinity rather than an exception.
     */
    private float getStepPercent() {
        float videoDurationMillis = getDurationMillis();
        return 100 / videoDurationMillis;
    }

    /**
     * Start time of a slot: window start plus interval × index, scaled back by 1000; with a 1341
     * ms interval, slot 2 starts 2,682,000 after the window start.
     */
    private long getFrameTime(int mode, int index) {
        if (mode != 2) {
            return clip.getStartBound() + getFrameIntervalMillis() * index * 1000;
        } else {
            return clip.getStartTime() + getFrameIntervalMillis() * index * 1000;
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Only a move into or out of split mode cancels the thumbnail task, since that changes
        // where thumbnails are stored; switching between modes 0 and 1 keeps the clip's
        // thumbnails.
        if ((this.mode != 2 && mode == 2)
                || (this.mode == 2 && mode != 2)) {
            if (extractTask != null) {
                extractTask.cancel(true);
                extractTask = null;
            }
        }
        this.mode = mode;
        ViewCompat.postInvalidateOnAnimation(this);
        reloadFrames();
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setThumbnailListener(ThumbnailListener thumbnailListener) {
        this.thumbnailListener = thumbnailListener;
    }

    private void startThumbnailTask() {
        // Background pass over all slots. It skips slots that are already filled, tries the
        // extractor first and the FFmpeg decoder second, and publishes each filled slot index. A
        // slot with no frame is skipped without publishing. The mode field is read on each
        // iteration.
        extractTask = new BaseAsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onProgressUpdate(Integer[] values) {
                // Copies the values and routes them through dispatchProgress, which notifies the
                // listener with the first index and redraws.
                Integer[] ints = new Integer[values.length];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = values[i];
                }
                dispatchProgress(ints);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (thumbnailListener != null) {
                    thumbnailListener.onLoadStart();
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                if (isCancelled()) {
                    AppLog.logError(TAG, "extractThumbnailTask cancelled");
                    return false;
                }
                // Without a decoder the pass ends at once, even if the extractor could have
                // supplied frames.
                if (!createThumbnailUtil()) {
                    AppLog.logError(TAG, "create thumbnailUtil failed");
                    return false;
                }

                for (int i = 0; i < getThumbnailCount(); i++) {
                    if (isCancelled()) {
                        break;
                    }
                    if (getThumbnail(i) == null) {
                        long frameTime = getFrameTime(mode, i);
                        Bitmap frame = extractFrame(mode, clip, frameTime);
                        if (frame == null) {
                            frame = thumbnailUtil.getFrame(frameTime, true);
                        }
                        if (frame != null) {
                            putThumbnail(i, frame);
                        } else {
                            continue;
                        }
                    }
                    publishProgress(i);
                }
                return true;
            }

            protected void dispatchProgress(Integer... m) {
                super.onProgressUpdate(m);
                if (thumbnailListener != null) {
                    thumbnailListener.onThumbnailLoaded(m != null && m.length > 0 ? m[0] : -1);
                }
                ViewCompat.postInvalidateOnAnimation(VideoTimeSeekBar.this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (thumbnailListener != null) {
                    thumbnailListener.onLoadCancelled();
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (thumbnailListener != null) {
                    thumbnailListener.onLoadFinished();
                }
            }
        };
        extractTask.execute();
    }

    /**
     * Returns true at once when a decoder already exists. A negative init result frees and
     * discards the new decoder, and an exception is logged; either way the method returns false.
     */
    private boolean createThumbnailUtil() {
        if (clip == null) return false;
        if (thumbnailUtil != null) {
            return true;
        }
        try {
            thumbnailUtil = new FfmpegThumbnailUtil();
            int returnValue = thumbnailUtil.init(clip.getFilePath(), AppUtils.roundUpToEven(thumbWidth),
                    AppUtils.roundUpToEven(thumbHeight), true);
            if (returnValue < 0) {
                thumbnailUtil.release();
                thumbnailUtil = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable(TAG, "create FfmpegThumbnailUtil failed, occur exception", e);
        }
        return thumbnailUtil != null;
    }

    private void releaseThumbnailUtil() {
        try {
            if (thumbnailUtil != null) {
                thumbnailUtil.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable(TAG, "release mThumbnailUtil occur exception", e);
        }
    }

    /**
     * Detaches everything in turn: touch handling, the extraction listener, this file's queued
     * previews, the frame listener and the thumbnail task. The decoder is released only when the
     * task is not pending or has been cancelled. clearThumbnails frees only the split-mode cache;
     * thumbnails held by the clip are left in place.
     */
    public void release() {
        dragListener = null;
        ExtractMpegFrames.getInstance().removeListener(this);
        if (clip != null) {
            ExtractMpegFrames.getInstance().cancelPreviewExtract(clip.getFilePath());
        }
        if (extractor != null) {
            extractor.removeListener(this);
        }
        if (extractTask != null) {
            extractTask.cancel(true);
            if (extractTask.getStatus() != BaseAsyncTask.TaskStatus.PENDING || extractTask.isCancelled()) {
                releaseThumbnailUtil();
            }
        } else {
            releaseThumbnailUtil();
        }
        clearThumbnails();
    }

    /**
     * Clearing extractTask lets the next onDraw start a new pass over the now empty cache.
     */
    public void cancelThumbnailTask() {
        if (extractTask != null) {
            extractTask.cancel(true);
            extractTask = null;
        }
        clearThumbnails();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Events from the thumbnail task: onLoadStart before the pass, onThumbnailLoaded with each
     * filled slot index, then onLoadCancelled or onLoadFinished.
     */
    public interface ThumbnailListener {
        void onLoadStart();

        void onLoadCancelled();

        void onLoadFinished();

        void onThumbnailLoaded(int n);
    }

    /**
     * Handle ids: 0 start, 2 end, 3 split, 4 playhead
     */
    public interface DragListener {
        /**
         * adjustProgress lets the host change a dragged value before it is stored; onDragEnd
         * receives the final currentProgress.
         */
        void onDragStart(VideoTimeSeekBar view, int thumbPosition);

        void onDragEnd(VideoTimeSeekBar view, int thumbPosition, float currentProgress);

        float adjustProgress(VideoTimeSeekBar view, int thumbPosition, float currentProgress);
    }

    public void clearMarkers() {
        markerFractions.clear();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Recycles each split-mode bitmap as it removes it, then clears the per-mode frame times.
     */
    private void clearThumbnails() {
        Iterator<Map.Entry<Integer, Bitmap>> iterator = thumbnailCache.entrySet().iterator();
        while (iterator.hasNext()) {
            BitmapUtils.recycle(iterator.next().getValue());
            iterator.remove();
        }
        frameTimes.clear();
        thumbnailCache.clear();
    }

    private Rect getThumbnailClipRect() {
        // The clip is thumbHeight + lineWidth tall and stops at the right padding, so the last,
        // partial thumbnail is cut there.
        clipBounds.set((int) sidePadding, 0, (int) (getWidth() - sidePadding), (int) (thumbHeight + lineWidth));
        return clipBounds;
    }

    private int getThumbnailCount() {
        // The integer division rounds the slot count down, and the extra slot covers the
        // remainder; a 984 px track with 132 px thumbnails gives 7 + 1 = 8 slots.
        return (int) (getWidth() - sidePadding * 2) / thumbWidth + 1;
    }

    private long getFrameIntervalMillis() {
        // Uses a fractional frame count, so the slots span the whole window; 10,000 ms over 984 /
        // 132 = 7.45 slots gives 1341 ms per slot.
        float frameCount = (getWidth() - sidePadding * 2) / thumbWidth;
        return (long) (getDurationMillis() / frameCount);
    }

    /**
     * Modes 0 and 1 count the clip's thumbnails; split mode counts the local cache.
     */
    private int getLoadedCount() {
        if (mode != 2) {
            return clip.getThumbnailCount();
        } else {
            return thumbnailCache.size();
        }
    }

    private Bitmap getThumbnail(int index) {
        if (mode != 2) {
            return clip.getThumbnail(index);
        } else {
            return thumbnailCache.get(index);
        }
    }

    private void putThumbnail(int index, Bitmap thumbnail) {
        if (mode != 2) {
            clip.setThumbnail(index, thumbnail);
        } else {
            thumbnailCache.put(index, thumbnail);
        }
    }

    /**
     * Takes the mode explicitly, so a frame posted by cacheFrame goes to the storage of the mode
     * it was decoded for, not the current one.
     */
    private void storeThumbnail(int mode, int index, Bitmap thumbnail) {
        if (mode != 2) {
            clip.setThumbnail(index, thumbnail);
        } else {
            thumbnailCache.put(index, thumbnail);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clip == null) return;

        // Starts the thumbnail pass lazily whenever slots are missing and no task exists.
        if (getLoadedCount() < getThumbnailCount() && extractTask == null) {
            startThumbnailTask();
        }
        if (thumbnailListener != null && getLoadedCount() <= 0) return;

        drawThumbnails(canvas);
        drawPlayhead(canvas);

        float leftThumbX = progressToX(startProgress);
        float rightThumbX = progressToX(endProgress);
        // Keep mode: dims outside the handles and outlines the kept range. When the handles meet
        // or cross, the outline is widened by a quarter line on each side so it stays visible.
        if (mode == 0) {
            float top = lineWidth;
            float bottom = lineWidth + thumbHeight;
            float insetTop = lineWidth / 2.f;
            float insetBot = thumbHeight + 2 * lineWidth - insetTop;
            canvas.drawRect(sidePadding, top, leftThumbX, bottom, dimPaint);
            canvas.drawRect(rightThumbX, top, getWidth() - sidePadding, bottom, dimPaint);
            if (leftThumbX >= rightThumbX) {
                float halfLineWidth2 = lineWidth / 4.f;
                canvas.drawRect(leftThumbX - halfLineWidth2, insetTop,
                        rightThumbX + halfLineWidth2, insetBot, rangePaint);
            } else {
                canvas.drawRect(leftThumbX, insetTop, rightThumbX, insetBot, rangePaint);
            }
        }
        // Remove mode: dims between the handles and outlines the two kept sides. At the track
        // edges each outline is pulled in by half a line width.
        if (mode == 1) {
            float top = lineWidth;
            float bottom = lineWidth + thumbHeight;
            float insetTop = lineWidth / 2.f;
            float insetBot = thumbHeight + 2 * lineWidth - insetTop;
            canvas.drawRect(leftThumbX, top, rightThumbX, bottom, dimPaint);
            if (leftThumbX <= sidePadding) {
                canvas.drawRect(sidePadding, insetTop, leftThumbX + lineWidth / 2.f, insetBot, rangePaint);
            } else {
                canvas.drawRect(sidePadding, insetTop, leftThumbX, insetBot, rangePaint);
            }
            if (rightThumbX >= getWidth() - sidePadding) {
                canvas.drawRect(rightThumbX, insetTop, (getWidth() - sidePadding) - lineWidth / 2.f, insetBot, rangePaint);
            } else {
                canvas.drawRect(rightThumbX, insetTop, getWidth() - sidePadding, insetBot, rangePaint);
            }
        }


        // The trim handles are circles centred on the view's height.
        if (mode != 2) {
            canvas.drawCircle(leftThumbX, getHeight() / 2.f, thumbRadius, handlePaint);
            canvas.drawCircle(rightThumbX, getHeight() / 2.f, thumbRadius, handlePaint);
        }

        // Committed splits are drawn as thin marks; the live split handle is a full-height bar
        // with a circle.
        if (mode == 2) {
            for (int i = 0; i < splitPoints.size(); i++) {
                float x = progressToX(splitPoints.get(i));
                canvas.drawRect(x - markWidth / 2.f, markPadding,
                        x + markWidth / 2.f, getHeight() - markPadding,
                        splitPaint);
            }

            float splitThumbX = progressToX(splitProgress);
            canvas.drawRect(splitThumbX - lineWidth / 2.f, 0,
                    splitThumbX + lineWidth / 2.f, getHeight(),
                    handlePaint);

            canvas.drawCircle(splitThumbX, getHeight() / 2.f, thumbRadius, handlePaint);
        }
    }

    private void drawPlayhead(Canvas canvas) {
        // Clamped so an out-of-range progress still draws on the track.
        float x = progressToX(clamp01(currentProgress));
        canvas.drawRect(x - indicatorWidth / 2.f, indicatorInset,
                x + indicatorWidth / 2.f, getHeight() - indicatorInset,
                playheadPaint);
    }

    private void drawThumbnails(Canvas canvas) {
        // Save and restore keep the thumbnail clip from cutting off the handles drawn later;
        // recycled bitmaps are skipped.
        canvas.save();
        canvas.clipRect(getThumbnailClipRect());
        for (int i = 0; i < getThumbnailCount(); i++) {
            Bitmap thumbnail = getThumbnail(i);
            if (thumbnail != null && !thumbnail.isRecycled()) {
                canvas.drawBitmap(thumbnail, sidePadding + thumbWidth * i, lineWidth, null);
            }
        }
        canvas.restore();
    }

    /**
     * Places an extracted frame's time into a slot, then refreshes one thumbnail. Slot i matches
     * when time lies in [slot i start, slot i+1 start], and a time on a boundary goes to the lower
     * slot. A time before slot 0 goes to slot 0, and one past the last slot's start gives -1. A
     * manually dropped frame moves up one slot.
     */
    private void cacheFrame(final int mode, MediaClip clip, final long time, int type, boolean isManuallyDropped) {
        if (clip == null || clip != this.clip || type != 1) {
            return;
        }
        int slotIndex = -1;
        int num = getThumbnailCount();
        for (int i = 0; i < num; i++) {
            long fTime = getFrameTime(mode, i);
            long nfTime = getFrameTime(mode, i + 1);
            if ((time - fTime) >= 0 && ((nfTime - time) >= 0)) {
                slotIndex = i;
                break;
            }
        }
        if (slotIndex < 0) {
            if (time <= getFrameTime(mode, 0)) {
                slotIndex = 0;
            }
            if (slotIndex < 0) {
                slotIndex = num - 1;
                if (time > getFrameTime(mode, slotIndex)) {
                    slotIndex = -1;
                }
            }
        } else {
            if (isManuallyDropped) {
                slotIndex = slotIndex + 1;
            }
        }
        // One time map is kept per mode and ordered by slot. Only when a new slot key is added and
        // at least two exist is the second-largest key refreshed; with keys {0, 3}, adding 5
        // refreshes slot 3.
        Map<Integer, Long> timeMap = this.frameTimes.get(mode);
        if (timeMap == null) {
            timeMap = new TreeMap<>();
        }
        this.frameTimes.put(mode, timeMap);
        int beforePutSize = timeMap.size();
        timeMap.put(slotIndex, time);
        int afterPutSize = timeMap.size();
        int nextUpdateIndex = -1;
        List<Integer> keys = new ArrayList<>(timeMap.keySet());
        if (afterPutSize > beforePutSize && keys.size() >= 2) {
            nextUpdateIndex = keys.get(keys.size() - 2);
        }
        if (nextUpdateIndex >= 0) {
            final Bitmap bitmap = extractFrame(mode, clip, getFrameTime(mode, nextUpdateIndex));
            if (bitmap != null) {
                final int index = nextUpdateIndex;
                final int slotIdx = slotIndex;
                // Storing and the redraw message both happen on the main thread; what = 1000 +
                // slot and arg1 = mode, so the handler redraws only if that mode is shown.
                invalidateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        storeThumbnail(mode, index, bitmap);
                        Message message = new Message();
                        message.what = 1000 + slotIdx;
                        message.arg1 = mode;
                        message.arg2 = slotIdx;
                        message.obj = time;
                        invalidateHandler.sendMessage(message);
                    }
                });
            }
        }
    }

    @Override
    public void onFrameExtracted(MediaClip clip, long time, int type, boolean isManuallyDropped) {
        // Ignores other clips and other frame types, and stops once release has removed this
        // listener. Both mode 0 and mode 2 caches are fed, so switching modes finds thumbnails
        // already in place.
        if (clip == null || clip != this.clip || !(type == 1)) {
            return;
        }
        if (!ExtractMpegFrames.getInstance().hasListener(this)) return;
        //Trim Mode Callback
        cacheFrame(0, clip, time, type, isManuallyDropped);

        //Split mode callback
        cacheFrame(2, clip, time, type, isManuallyDropped);
    }

    @Override
    public void onFramesDecoded(final Bitmap videoFrame, final ExtractVideoHelper.FrameRequest videoFrameRequest,
                                final Bitmap audioFrame, ExtractVideoHelper.FrameRequest audioFrameRequest) {
        // The decoded bitmap itself is not used; a valid frame only triggers the drag to be
        // applied again on the main thread.
        if (!BitmapUtils.isInvalid(videoFrame)) {
            if (videoFrameRequest == null || videoFrameRequest.clip == null) {
                return;
            }
            invalidateHandler.post(() -> {
                applyFrameRequest(videoFrameRequest);
            });
        }
    }

    /**
     * Applies the drag again at the last touch x and seeks while the clip is marked inactive, then
     * sets the clip's active flag back to the value prepareClip returned.
     */
    private void applyFrameRequest(ExtractVideoHelper.FrameRequest videoFrameRequest) {
        // only while a drag is in progress
        if (lastTouchX != 0) {
            boolean active = extractor.prepareClip(videoFrameRequest.clip);
            extractor.setClipActive(videoFrameRequest.clip, false);
            if (activeHandle == -1) {
                beginDrag(lastTouchX);
            } else {
                updateDrag(lastTouchX);
            }
            renderFrameAfterMove();
            extractor.setClipActive(videoFrameRequest.clip, active);
        }
    }

    /**
     * Decodes within the mode's window and scales the frame to the thumbnail size when the decoder
     * reports a mismatch. It returns an immutable ARGB_8888 copy, so the cached bitmap is separate
     * from the decoder's own, or null when there is no clip, no prepared extractor or no frame.
     */
    private Bitmap extractFrame(int mode, MediaClip clip, long time) {
        if (clip == null) {
            return null;
        }
        long videoStartTimeUs;
        long videoEndTimeUs;
        if (mode != 2) {
            videoStartTimeUs = clip.getStartBound();
            videoEndTimeUs = clip.getEndBound();
        } else {
            videoStartTimeUs = clip.getStartTime();
            videoEndTimeUs = clip.getEndTime();
        }

        //Fetch the frame for the specified clip
        Bitmap frame = null;
        if (extractor != null && extractor.prepareClip(clip)) {
            frame = ExtractMpegFrames.getInstance().decodeFrame(clip.getFilePath(), time, videoStartTimeUs, videoEndTimeUs);
        }
        if (frame != null && thumbnailUtil != null && thumbnailUtil.sizeMismatch(frame)) {
            frame = thumbnailUtil.scaleToFit(frame);
        }
        if (frame != null) {
            return frame.copy(Bitmap.Config.ARGB_8888, false);
        }
        return null;
    }

    /**
     * Replaces the fractions; pixel positions are recomputed by getMarkerPositions during the next
     * snap check.
     */
    public void setMarkerPositions(List<Float> fractions) {
        markerFractions.clear();
        markerFractions.addAll(fractions);
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
