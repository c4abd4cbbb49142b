/*
 * Handles touch on a list of track rows so the user can select a clip, long-press and drag it to
 * another row or column, or drag either edge of a selected clip to trim it, while the other
 * attached lists scroll in step. Both touch handlers feed a gesture detector; a long press fills
 * selectedAnchorInfo for a drag, and setSeekAnchor fills seekAnchorInfo for an edge trim. An
 * AnchorInfo snapshot holds the row, column and rectangles under the finger. Move events go to
 * applyDragDelta and to AutoScrollRunnable, which scrolls near the screen edges and reposts itself
 * each frame, and every scroll delta is copied to the other lists by syncScroll. On lift,
 * finishDragSlider, onSeekTouchUp and the finish methods report to the TrackLayout callback and
 * reset the per-gesture fields; setTrackCallback must run first because it creates the layout
 * manager and adapter.
 */
package com.jalralin.track.layouts;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import com.jalralin.animation.SimpleAnimatorListener;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.track.TrackCallback;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.utils.IntProperty;
import com.jalralin.track.utils.SnapController;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.LogUtils;
import com.crashlytics.android.Crashlytics;

import java.util.Set;

/**
 * it would use for display different type clip item
 */
public abstract class TrackPanel extends RecyclerView implements RecyclerView.OnItemTouchListener, TrackCallback {
    private static final String TAG = "TrackPanel";

    private static final int MOVE_ACTION_IDLE = -1;
    /**
     * Values for seekDirection and the codes returned by getSeekItemType: 0 means the gesture
     * began on the left handle of the seek overlay, 1 on the right handle, and -1 on neither, in
     * which case the move is not intercepted.
     */
    private static final int MOVE_ACTION_LEFT = 0;
    private static final int MOVE_ACTION_RIGHT = 1;

    protected Context context;
    /**
     * Supplies time and pixel conversion, scroll amounts, clip data and the flags that gate
     * gestures, and receives every item event. It is null until setTrackCallback runs and again
     * after release(), so most paths check it before use.
     */
    protected TrackLayout trackCallback;
    /**
     * Built in init with 5 dp and 10 dp distances. It snaps both drag and seek scroll amounts, is
     * reset at the end of each touch, and its listener fires the haptic vibrate.
     */
    private SnapController autoScroller;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Shared instance from TrackClipManager.getInstance. Its scroll lock is read on each
     * ACTION_DOWN, and it also holds the selected clip index and the seek-pending flag.
     */
    protected TrackClipManager trackStateHelper;
    protected GestureDetectorCompat gestureDetector;
    protected AnchorInfo touchAnchorInfo; //当前事件选中，根据Gesture进行的基础定位，操作完成后有效期结束
    protected AnchorInfo selectedAnchorInfo;//一次操作周期内选中具有数据的AnchorInfo
    protected AnchorInfo dragAnchorInfo; //情况分析Drag类型
    /**
     * Anchor of the clip whose edges are being trimmed. isSeekAnchorValid needs both positions to
     * differ from -1, and whenever it is valid it wins over selectedAnchorInfo in the touch
     * handlers, the item decoration and the auto-scroll step.
     */
    protected AnchorInfo seekAnchorInfo;

    /**
     * Overlay for the seek anchor, made by the subclass factory. It is drawn by the item
     * decoration, moved by syncScroll, and its trimEdge result decides how much scroll is really
     * applied during a trim.
     */
    protected BaseSeekItemWrapper seekItemWrapper;
    /**
     * Floating copy of the long-pressed clip. Its bounds' centerX minus the source row rect's
     * centerX gives getDragOffset, and it is hidden by setting its bounds to null in
     * clearSelectedAnchor.
     */
    protected TrackItemDrawable dragItemDrawable;
    protected TrackRowAdapter trackAdapter;
    /**
     * lastTouch holds the previous event, used for per-move deltas. down holds the gesture start,
     * which sets the edge-scroll direction through x - downX, and the finish methods reset it to
     * the lift point.
     */
    protected float lastTouchX, lastTouchY;
    protected float downX, downY;
    /**
     * Long.MIN_VALUE means no edge scroll is running. Otherwise it is the wall-clock time the
     * current run began, so the duration passed to getScrollDistance grows while the finger stays
     * in the edge zone.
     */
    protected long autoScrollStartTime;
    protected long seekScrollStartTime;
    /**
     * Playback time taken at long press. getScrollDistance turns the current time minus this value
     * into pixels, giving how far the tracks moved since the drag began.
     */
    protected long dragStartOffset;
    /**
     * Playback time taken when a seek edge drag is first recognised in onInterceptTouchEvent.
     */
    protected long seekStartOffset;
    /**
     * Drop target worked out by updateDragSwapTarget. Either one still -1 at lift makes
     * finishDragSlider log and skip the move, and finishTrackTouch resets both to -1.
     */
    protected int dragSwapRow = -1;
    protected int dragSwapColumn = -1;
    /**
     * Cleared in the gesture listener's onDown. It is set once the intercept UP path has handled a
     * drag or empty touch, so the guarded finish methods and clearTempAnchors return at once if
     * onTouchEvent's UP path reaches them too.
     */
    private boolean touchConsumed;
    /**
     * System touch slop squared, so it can be compared with dx*dx + dy*dy without a square root.
     */
    protected int touchSlopSquared;
    /**
     * Copied from the selected anchor at long press. While the dragged clip stays on its own row
     * with both edges inside these bounds, the swap column stays the clip's own column.
     */
    protected float dragLeftBound;
    protected float dragRightBound;
    /**
     * Sampled only on ACTION_DOWN from trackStateHelper. While it is true, both touch handlers
     * swallow the whole gesture, so a lock set by smoothScrollByOffset blocks touches that start
     * during its animation.
     */
    private boolean dragLocked;
    private ObjectAnimator scrollAnimator;
    protected AutoScrollRunnable scrollRunnable = new AutoScrollRunnable();
    /**
     * True until the finger first leaves the selected anchor's targetRect during a drag. At that
     * moment updateOffsets is called once, and it becomes true again in onLongPress and
     * finishTrackTouch.
     */
    protected boolean dragWithinBounds = true;
    /**
     * Kept after restore so that setTrackCallback can still hand pendingScrollOffset to an adapter
     * it creates later.
     */
    protected SavedTrackState savedTrackState;
    private boolean debugLog = false;
    /**
     * Sum of move deltas since down while a seek anchor is valid; the trim only starts once its
     * absolute value reaches 30. Being an int, the compound += truncates each sum, for example 0 +
     * 2.7 stores 2.
     */
    private int seekAccumulatedDx = 0;

    /**
     * Edge auto-scroll loop. Each run does one step for the seek anchor, or else for the drag
     * anchor. When a step actually scrolled, it reposts itself for the next animation frame, so
     * scrolling goes on while the finger rests at an edge; it stops when a step returns false or
     * when ACTION_UP removes the callbacks.
     */
    private class AutoScrollRunnable implements Runnable {
        /**
         * Last point given by onTouchEvent; -1 until the first move sets it.
         */
        private float lastX = -1, lastY = -1;

        void setTouchPoint(float x, float y) {
            lastX = x;
            lastY = y;
        }

        @Override
        public void run() {
            // Seek is tried first, so the drag step runs only when the seek step did not scroll.
            if (isSeekAnchorValid() && scrollSeekAtEdge(lastX, lastY)) {
                // The pending copy is removed before posting so that at most one step waits per
                // frame.
                removeCallbacks(scrollRunnable);
                ViewCompat.postOnAnimation(TrackPanel.this, this);
            } else if (isSelectedAnchorValid() && scrollDragAtEdge(lastX, lastY)) {
                removeCallbacks(scrollRunnable);
                ViewCompat.postOnAnimation(TrackPanel.this, this);
            }
        }
    }

    /**
     * Attached on ACTION_DOWN to the touched row's inner list. Its scroll is copied to the other
     * lists, and while the user is dragging it is also reported to the callback; on
     * SCROLL_STATE_IDLE it reports onTouchUp and removes itself.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (trackCallback == null) {
                return;
            }

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    AppLog.logError(TAG, "onScrollStateChanged: remove listener and stop tracking");
                    trackCallback.onTouchUp(TrackPanel.this);
                    recyclerView.removeOnScrollListener(scrollListener);
                    break;
                default:
                    break;
            }
            // Runs on every state change, not only idle, so any start of dragging or settling
            // drops the floating drag item.
            clearSelectedAnchor();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx == 0 && dy == 0) {
                return;
            }

            syncScroll(recyclerView, dx, dy);

            // Only finger-driven scrolling is reported to the callback. Fling, settle and
            // programmatic scrolls still sync the other lists but are not reported.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                return;
            }
            if (trackCallback != null) {
                trackCallback.scrollBy(TrackPanel.this, dx);
            }
        }
    };

    public TrackPanel(Context context) {
        this(context, null);
    }

    public TrackPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * createDragItemWrapper and createSeekItemWrapper run inside the superclass constructor, so a
     * subclass implementation sees its own fields before their initializers have run.
     */
    private void init(Context context) {
        this.context = context;
        trackStateHelper  = TrackClipManager.getInstance(this.context);
        dragItemDrawable = createDragItemWrapper(context);
        seekItemWrapper = createSeekItemWrapper(context);

        autoScroller = new SnapController(DimensionUtils.dpToPx(context, 5.0F), DimensionUtils.dpToPx(context, 10.0F), this.context);
        // Each snap the SnapController reports produces one haptic tick.
        autoScroller.setListener(() -> vibrate());

        ViewConfiguration vc = ViewConfiguration.get(context);
        int touchSlop = vc.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        // With splitting off, a second finger is not dispatched to a different child, so a single
        // pointer's coordinates drive the drag and seek maths.
        setMotionEventSplittingEnabled(false);
        // Fixed left-to-right so that left-edge and right-edge tests on x, and the left and right
        // handles, mean the same in every locale.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setSaveEnabled(true);

        addOnItemTouchListener(this);
        // ItemDecoration.onDraw paints before the item views, and the anchored item's own view is
        // set to alpha 0 while an overlay stands in for it. Only one overlay is drawn: the seek
        // overlay when a seek anchor is valid, otherwise the drag drawable.
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                if (isSeekAnchorValid()) {
                    if (seekItemWrapper != null) {
                        seekItemWrapper.draw(c);
                    }
                } else if (dragItemDrawable != null){
                    dragItemDrawable.draw(c);
                }
            }
        });

        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        // Fed from both touch handlers before their switch, so onDown, tap and long-press
        // callbacks update the shared flags before those handlers read them.
        gestureDetector = new GestureDetectorCompat(context, new TrackGestureListener());
    }

    /**
     * FLAG_IGNORE_GLOBAL_SETTING requests feedback even when haptics are turned off system-wide;
     * any exception is printed and ignored.
     */
    private void vibrate() {
        try {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state type goes to RecyclerView unchanged, so only SavedTrackState carries the
        // pending offset.
        if (!(state instanceof SavedTrackState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        savedTrackState = (SavedTrackState) state;
        super.onRestoreInstanceState(savedTrackState.getSuperState());
        AppLog.logError(TAG, "onRestoreInstanceState, mPendingScrollOffset="
                + savedTrackState.pendingScrollOffset
        );


        // Applied now only if the adapter exists; otherwise setTrackCallback applies it from
        // savedTrackState later.
        if (trackAdapter != null) {
            trackAdapter.setScrollOffset(savedTrackState.pendingScrollOffset);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stores the callback's viewport width as pendingScrollOffset. With no callback it stays
        // -1.
        SavedTrackState state = new SavedTrackState(super.onSaveInstanceState());
        if (trackCallback != null) {
            state.pendingScrollOffset = trackCallback.getViewportWidth();
        }
        AppLog.logError(TAG, "onSaveInstanceState, mPendingScrollOffset="
                + state.pendingScrollOffset
        );
        return state;
    }

    /**
     * Parcel layout is the super state followed by one float; the reading constructor must read in
     * the same order that writeToParcel writes.
     */
    static class SavedTrackState extends AbsSavedState {
        float pendingScrollOffset = -1;

        SavedTrackState(Parcel in, ClassLoader loader) {
            super(in, loader);
            pendingScrollOffset = in.readFloat();
        }

        SavedTrackState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(pendingScrollOffset);
        }

        /**
         * ClassLoaderCreator lets the framework pass a class loader; the plain createFromParcel
         * passes null instead.
         */
        public static final Creator<SavedTrackState> CREATOR =
                new ClassLoaderCreator<SavedTrackState>() {
                    @Override
                    public SavedTrackState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedTrackState(in, loader);
                    }

                    @Override
                    public SavedTrackState createFromParcel(Parcel in) {
                        return new SavedTrackState(in, null);
                    }

                    @Override
                    public SavedTrackState[] newArray(int size) {
                        return new SavedTrackState[size];
                    }
                };
    }

    /**
     * A drag is active only when both positions are set. onLongPress writes -1 to both when the
     * view holder or item is missing, which turns the anchor off without nulling it.
     */
    protected boolean isSelectedAnchorValid() {
        return selectedAnchorInfo != null
                && selectedAnchorInfo.startPosition != -1
                && selectedAnchorInfo.endPosition != -1;
    }

    protected boolean isSeekAnchorValid() {
        return seekAnchorInfo != null
                && seekAnchorInfo.startPosition != -1
                && seekAnchorInfo.endPosition != -1;
    }

    /**
     * Scrolls the panels while a dragged item is held near an edge.
     */
    boolean scrollDragAtEdge(float x, float y) {
        // Scrolls while a dragged clip is held near an edge. The edge zone is getEndPadding wide,
        // and it triggers only if the finger moved toward that edge since down. Example: width
        // 1000, padding 80, downX 500, x 950 gives deltaX > 0 and x > 920, baseDistance 30 and a
        // provisional distanceX of 80, which getScrollDistance then replaces. Vertical zones are
        // checked only when isReadOnly is true. It returns false, clearing the start time, when
        // nothing would scroll.
        long duration = 0;
        float distanceX, distanceY;
        if (selectedAnchorInfo == null) {
            autoScrollStartTime = Long.MIN_VALUE;
            return false;
        }

        float deltaX = x - downX;
        float deltaY = y - downY;
        float padding = trackCallback.getEndPadding();

        long timestamp = System.currentTimeMillis();
        // The first step passes duration 0. Later steps pass the milliseconds since the run
        // started, so getScrollDistance can scale with hold time.
        if (autoScrollStartTime == Long.MIN_VALUE) {
            duration = 0;
        } else {
            duration = timestamp - autoScrollStartTime;
        }

        distanceX = distanceY = 0;
        float baseDistance = 0;
        if (trackCallback.canDragScroll()) {
            if (deltaX < 0 && x < padding) {
                distanceX = -padding;
                baseDistance = x - padding;
            } else if (deltaX > 0 && x > getWidth() - padding) {
                baseDistance = x - (getWidth() - padding);
                distanceX = padding;
            }
        }

        if (trackCallback.isReadOnly()) {
            if (deltaY < 0 && y < padding) {
                distanceY = -padding;
                baseDistance = y - padding;
            } else if (deltaY > 0 && y > getHeight() - padding) {
                baseDistance = y - (getHeight() - padding);
                distanceY = padding;
            }
        }

        if (distanceX != 0) {
            distanceX = trackCallback.getScrollDistance(this, padding
                    , baseDistance, getWidth(), duration);
        }
        if (distanceY != 0) {
            distanceY = trackCallback.getScrollDistance(this, padding
                    , baseDistance, getHeight(), duration);
        }

        // Resetting here makes the next entry into the edge zone start again from duration 0.
        if (distanceX == 0 && distanceY == 0) {
            autoScrollStartTime = Long.MIN_VALUE;
            return false;
        } else {
            if (autoScrollStartTime == Long.MIN_VALUE) {
                autoScrollStartTime = timestamp;
            }
        }

        // The callback scrolls by the unclamped amount, while the other lists receive the amount
        // that calculateDragScroll snaps and limits.
        if (trackCallback != null) {
            trackCallback.scrollBy(this, distanceX);
        }

        // Removes the row list's scroll listeners, so onScrolled on that row list cannot call
        // syncScroll a second time for this step.
        releaseAnchorListener(selectedAnchorInfo, false);

        distanceX = calculateDragScroll(x, y, distanceX);

        // Casting truncates toward zero, so 2.9 px syncs as 2 and -0.6 px as 0.
        syncScroll(this, (int) distanceX, (int) distanceY);
        return true;
    }

    /**
     * Same edge-zone maths as scrollDragAtEdge for a trim, but it also needs a callback and
     * canExtendBy(distanceX). The amount is snapped by computeSeekScroll and reported through
     * onItemScrolled. The seek overlay's edge is then trimmed, and only the offset trimEdge
     * returns is reported as a step and copied to the other lists.
     */
    boolean scrollSeekAtEdge(float x, float y) {
        long duration = 0;
        float distanceX, distanceY;
        if (seekAnchorInfo == null || trackCallback == null) {
            seekScrollStartTime = Long.MIN_VALUE;
            return false;
        }

        float deltaX = x - downX;
        float deltaY = y - downY;
        float padding = trackCallback.getEndPadding();

        long timestamp = System.currentTimeMillis();
        if (seekScrollStartTime == Long.MIN_VALUE) {
            duration = 0;
        } else {
            duration = timestamp - seekScrollStartTime;
        }

        distanceX = distanceY = 0;
        float baseDistance = 0;
        if (trackCallback.canDragScroll()) {
            if (deltaX < 0 && x < padding) {
                distanceX = -padding;
                baseDistance = x - padding;
            } else if (deltaX > 0 && x > getWidth() - padding) {
                baseDistance = x - (getWidth() - padding);
                distanceX = padding;
            }
        }
        if (trackCallback.isReadOnly()) {
            if (deltaY < 0 && y < padding) {
                distanceY = -padding;
                baseDistance = y - padding;
            } else if (deltaY > 0 && y > getHeight() - padding) {
                baseDistance = y - (getHeight() - padding);
                distanceY = padding;
            }
        }

        if (distanceX != 0) {
            distanceX = trackCallback.getScrollDistance(this, padding
                    , baseDistance, getWidth(), duration);
        }
        if (distanceY != 0) {
            distanceY = trackCallback.getScrollDistance(this, padding
                    , baseDistance, getHeight(), duration);
        }

        if (distanceX == 0 && distanceY == 0) {
            seekScrollStartTime = Long.MIN_VALUE;
            return false;
        } else {
            if (seekScrollStartTime == Long.MIN_VALUE) {
                seekScrollStartTime = timestamp;
            }
        }

        // If the clip cannot extend by this amount, the run ends and the start time is cleared, so
        // the loop stops.
        if (trackCallback != null
                && trackCallback.canExtendBy(distanceX)) {
            releaseAnchorListener(seekAnchorInfo, false);

            distanceX = computeSeekScroll(distanceX, seekDirection == MOVE_ACTION_LEFT);
            trackCallback.onItemScrolled(this, seekAnchorInfo.startPosition, seekAnchorInfo.endPosition
                    , distanceX, seekDirection == MOVE_ACTION_LEFT);
        } else {
            seekScrollStartTime = Long.MIN_VALUE;
            return false;
        }

        // A zero result means the edge did not move, so no step is reported; the method still
        // returns true and the loop keeps posting.
        float offset = seekItemWrapper.trimEdge(seekDirection == MOVE_ACTION_LEFT, distanceX);
        if (offset != 0) {
            trackCallback.onItemScrollStep(this, seekAnchorInfo.startPosition, seekAnchorInfo.endPosition, offset
                    , seekDirection == MOVE_ACTION_LEFT);
        }
        syncScroll(this, (int) offset, (int) distanceY);

        return true;
    }

    /**
     * The result depends only on scroll and getSeekScrollLimit, snapped by
     * SnapController.snapScroll against getTrackOffsetBase.
     */
    private float computeSeekScroll(float scroll, boolean moveToLeft) {
        float coerceScroll = scroll;
        coerceScroll = calculateSeekFix(getSeekScrollLimit(), coerceScroll);
        return coerceScroll;
    }

    /**
     * Computes the track scroll while dragging, limited by the active offsets of the dragged item.
     *
     * @param x x坐标
     * @param y y坐标
     * @param scroll 轨迹滚动距离
     * @return 指定偏移量
     */
    private float calculateDragScroll(float x, float y, float scroll) {
        // largestOffset is the drag offset plus the track scroll since long press, and the dragged
        // clip's edges are its start and end offsets shifted by it. The swap target is updated as
        // a side effect, then the scroll is snapped and limited by dragStartActiveOffset or
        // dragEndActiveOffset.
        float coerceScroll = scroll;
        int sign = (int) Math.signum(x - downX);
        float actualTrackScroll = getScrollDistance();
        float actualDragOffset = getDragOffset();
        float largestOffset = actualDragOffset + actualTrackScroll;

        float draggedPositionLeft = selectedAnchorInfo.startPositionOffset + largestOffset;
        float draggedPositionRight = selectedAnchorInfo.endPositionOffset + largestOffset;

        // Runs on every drag step, so dragSwapRow and dragSwapColumn always match the latest
        // geometry when the finger lifts.
        updateDragSwapTarget(actualDragOffset, actualTrackScroll, x, y);

        AppLog.logError(TAG, "calculateTrackWithDragShouldScroll: pre " + coerceScroll);
        coerceScroll = calculateDragFix(draggedPositionLeft, draggedPositionRight, coerceScroll);
        AppLog.logError(TAG, "calculateTrackWithDragShouldScroll: fix " + coerceScroll);

        // Negative means leftward. leftLimit is how far the clip can still go left. Example:
        // scroll -20 with leftLimit 50 returns -20; with leftLimit 10 it returns -10; with
        // leftLimit 0.4 it returns -0.4.
        if (coerceScroll < 0) {
            float leftLimit = selectedAnchorInfo.dragStartActiveOffset + actualDragOffset + actualTrackScroll;
            //fix过程中还在移动轨迹的话就没到头
            if (Math.abs(leftLimit) < 1) {
                return -leftLimit;
            }
            if (leftLimit > Math.abs(coerceScroll)) {
                return coerceScroll;
            }
            return -leftLimit;
        } else if (coerceScroll > 0) {
            // Mirror of the left case. Example: scroll 30 with rightLimit 12 returns 12; with
            // rightLimit 40 it returns 30.
            float rightLimit = selectedAnchorInfo.dragEndActiveOffset - actualDragOffset - actualTrackScroll;
            if (Math.abs(rightLimit) < 1) {
                return rightLimit;
            }
            if (rightLimit > Math.abs(coerceScroll)) {
                return coerceScroll;
            }
            return rightLimit;
        } else {
            return coerceScroll;
        }
    }

    /**
     * A y outside the panel returns the input unchanged, which may be null. A new AnchorInfo is
     * built when there is none or the point has left its lineRect; otherwise the same object is
     * kept, with any positions that were cleared.
     */
    protected AnchorInfo findAnchorAt(AnchorInfo output, float x, float y) {
        if (y < 0 || y > getHeight()) {
            return output;
        }

        if (output == null 
                || output.lineRect == null 
                || !output.lineRect.contains(x, y)) {
            return new AnchorInfo(this, trackCallback, x, y);
        }

        return output;
    }

    protected void setSeekAnchor(AnchorInfo anchorInfo) {
        setSeekAnchor(anchorInfo, false);
    }

    /**
     * With null it releases the old anchor, clears the overlay and the touch anchor, and reports
     * deselection, through onItemDragStateChanged when play is true and otherwise through
     * onItemSelected, followed by onScrollStateChanged(false, false). With an anchor it releases
     * the previous one, records the clip index in trackStateHelper, sets up the overlay and
     * reports the selection with the anchor's row and column.
     */
    protected void setSeekAnchor(AnchorInfo anchorInfo, boolean play) {
        if (anchorInfo == null) {
            releaseAnchor(seekAnchorInfo);
            seekAnchorInfo = null;
            touchAnchorInfo = null;
            if (seekItemWrapper != null) {
                seekItemWrapper.setRect((RectF) null);
                seekItemWrapper.setLimitRect((RectF) null);
                seekItemWrapper.setSeekItem((AnchorInfo) null);
            }

            if (trackCallback != null) {
                if (play) {
                    trackCallback.onItemDragStateChanged(this, false, -1, -1);
                } else {
                    trackCallback.onItemSelected(this, false, -1, -1);
                }
                trackCallback.onScrollStateChanged(false, false);
            }
            return;
        }

        // releaseAnchor runs before the field is replaced, so the previous clip's view becomes
        // visible again.
        releaseAnchor(this.seekAnchorInfo);
        this.seekAnchorInfo = anchorInfo;
        if (trackCallback != null) {
            int i = trackCallback.getClipIndex(seekAnchorInfo.anchorItem.getClip());
            trackStateHelper.setSelectedIndex(i);
        }

        if (seekItemWrapper != null) {
            seekItemWrapper.setSeekItem(seekAnchorInfo);
            seekItemWrapper.refreshLayout();
            // Checked only after setSeekItem and refreshLayout. A null item is logged to
            // Crashlytics as a non-fatal and the method returns without reporting the selection.
            if (seekAnchorInfo.anchorItem == null) {
                AppLog.logError(TAG, "mSeekAnchorInfo.mSelectedClipItem is null");
                Crashlytics.logException(new Exception("mSeekAnchorInfo.mSelectedClipItem is null"));
                return;
            }
            seekItemWrapper.setText(seekAnchorInfo.anchorItem.getDisplayName());
            if(trackCallback != null && anchorInfo.anchorItem != null) {
                if (play) {
                    trackCallback.onItemDragStateChanged(this, true, anchorInfo.startPosition, anchorInfo.endPosition);
                } else {
                    trackCallback.onItemSelected(this, true, anchorInfo.startPosition, anchorInfo.endPosition);
                }
            }

            if (seekAnchorInfo.lineList != null) {
                ViewParent parent = seekAnchorInfo.lineList.getParent();
                if (parent != null) {
                    // Lets the row list's parent intercept touches again now that the seek overlay
                    // is set.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (debugLog) {
            AppLog.logError(TAG, "onInterceptTouchEvent: beforeGesture "
                    + AppUtils.getMotionActionName(e));
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The lock is read only here, so locking or unlocking mid-gesture takes effect on the
            // next gesture.
            dragLocked = trackStateHelper.isScrollLocked();
        }

        if (dragLocked) {
            return true;
        }

        // Runs before the switch, so onDown has already reset touchConsumed and set tapTooQuick by
        // the time the DOWN branch reads them.
        gestureDetector.onTouchEvent(e);

        float newX = e.getX();
        float newY = e.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(doubleTapped || tapTooQuick) {
                    return true;
                }

                seekStarted = false;
                seekAccumulatedDx = 0;
                lastTouchX = newX;
                downX = newX;
                lastTouchY = newY;
                downY = newY;
                // Stops flings in every list and clears the previous selection before the new
                // anchor is looked up, so scroll listeners left from earlier gestures cannot move
                // the lists.
                stopAllScroll();
                clearSelectedAnchor();

                touchAnchorInfo = findAnchorAt(touchAnchorInfo, newX, newY);
                // lineList is null when the down point is not on a row list; then nothing is
                // attached and the callback gets no touch-down.
                if (touchAnchorInfo.lineList != null) {
                    if (trackCallback != null) {
                        trackCallback.onTouchDown((View)this);
                    }
                    // Listeners on the other panels' lists are removed so that only the listener
                    // added next copies scroll to the rest.
                    detachOtherTrackPanels();
                    touchAnchorInfo.lineList.addOnScrollListener(scrollListener);
                }

                AppLog.logError(TAG, "onInterceptTouchEvent-action down: add child scroll listener");
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (debugLog) {
                    AppLog.logError(TAG, "onInterceptTouchEvent, action up");
                    AppLog.logError(TAG, "ACTION_UP, mIsDoubleTap:" + doubleTapped + "--mIsTapTooQuick:" + tapTooQuick);
                }
                if(doubleTapped || tapTooQuick) {
                    doubleTapped = false;
                    tapTooQuick = false;
                    return true;
                }

                // The seek branch leaves touchConsumed false, while the drag and empty branches
                // set it to true after their handlers run, so the guarded handlers return at once
                // if onTouchEvent's UP path reaches them.
                if (isSeekAnchorValid()) {
                    finishSeekTouch(newX, newY);
                } else if (isSelectedAnchorValid()) {
                    finishDragSlider(newX, newY);
                    finishTrackTouch(newX, newY);
                    touchConsumed = true;
                } else {
                    clearTempAnchors();
                    touchConsumed = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (debugLog) {
                    AppLog.logError(TAG, "onInterceptTouchEvent: move");
                }
                if(doubleTapped || tapTooQuick) {
                    return true;
                }

                float deltaX = newX - lastTouchX;
                if (isSeekAnchorValid()) {
                    seekAccumulatedDx += deltaX;
                    // Moves under 30 px in total are left to the row list, so a small jitter on a
                    // selected clip still scrolls rather than trims.
                    if (Math.abs(seekAccumulatedDx) < 30) {
                        return false;
                    }

                    // Decided once per gesture from the down point: left handle, right handle, or
                    // neither. IDLE is kept until the next down, so the rest of the gesture is not
                    // intercepted.
                    if (!seekStarted) {
                        seekStarted = true;
                        seekScrollStartTime = Long.MIN_VALUE;
                        if (seekItemWrapper.isHitLeft(downX, downY)) {
                            seekDirection = MOVE_ACTION_LEFT;
                            LogUtils.log("TesterLog-Track", "TrackPanel MOVE_ACTION_LEFT");
                            seekStartOffset = trackCallback.getCurrentTime();
                            trackCallback.onItemFling(this, seekAnchorInfo.startPosition, seekAnchorInfo.endPosition
                                    , seekDirection == MOVE_ACTION_LEFT);
                            if (seekAnchorInfo.endHolder != null) {
                                // The real item view is hidden while the overlay stands in for it;
                                // onSeekTouchUp sets alpha back to 1.
                                seekAnchorInfo.endHolder.itemView.setAlpha(0);
                            }

                        } else if (seekItemWrapper.isHitRight(downX, downY)) {
                            seekDirection = MOVE_ACTION_RIGHT;
                            LogUtils.log("TesterLog-Track", "TrackPanel MOVE_ACTION_RIGHT");
                            seekStartOffset = trackCallback.getCurrentTime();
                            trackCallback.onItemFling(this, seekAnchorInfo.startPosition, seekAnchorInfo.endPosition
                                    , seekDirection == MOVE_ACTION_LEFT);
                            if (seekAnchorInfo.endHolder != null) {
                                seekAnchorInfo.endHolder.itemView.setAlpha(0);
                            }

                        } else {
                            seekDirection = MOVE_ACTION_IDLE;
                            LogUtils.log("TesterLog-Track", "TrackPanel MOVE_ACTION_IDLE");
                        }
                    }

                    if (seekDirection == MOVE_ACTION_IDLE) {
                        return false;
                    }
                }
            break;
        }

        // While an anchor is active the parent is asked not to intercept, so a vertical parent
        // cannot take the drag away.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(isSelectedAnchorValid() || isSeekAnchorValid());
        }

        return isSeekAnchorValid() || isSelectedAnchorValid();
    }

    /**
     * Removes every scroll listener from this panel's attached lists, including any scrollListener
     * added on an earlier down.
     */
    private void detachScrollListeners() {
        if (trackAdapter != null) {
            Set<RecyclerView> attachedLists = trackAdapter.getAttachedLists();
            if (attachedLists != null && attachedLists.size() > 0) {
                for (RecyclerView list : attachedLists) {
                    list.setOnScrollListener((RecyclerView.OnScrollListener) null);
                    list.clearOnScrollListeners();
                }
            }
        }
    }

    /**
     * Calls detachScrollListeners on every other TrackPanel known to the callback; this panel and
     * plain RecyclerViews are skipped.
     */
    public void detachOtherTrackPanels() {

        if (trackCallback != null) {
            Set<RecyclerView> recyclerViews = trackCallback.getRecyclerViews();
            if (recyclerViews != null && recyclerViews.size() > 0) {
                for (RecyclerView recyclerView: recyclerViews) {
                    if (recyclerView instanceof TrackPanel && TrackPanel.this != recyclerView) {
                        ((TrackPanel)recyclerView).detachScrollListeners();
                    }
                }
            }
        }
    }


    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (debugLog) {
            AppLog.logError(TAG, "onTouchEvent: beforeGesture "
            + AppUtils.getMotionActionName(e));
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragLocked = trackStateHelper.isScrollLocked();
        }

        if (dragLocked) {
            return;
        }

        gestureDetector.onTouchEvent(e);

        float newX = e.getX();
        float newY = e.getY();


        // With no anchor, only the tap flags are cleared on lift and the call is logged, so a
        // later gesture starts with clean tap state.
        if (!isSeekAnchorValid() && !isSelectedAnchorValid()) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                doubleTapped = false;
                tapTooQuick = false;
            }
            AppLog.logError(TAG, "onTouchEvent process failed, mSeekAnchorInfoRow"
                    + (seekAnchorInfo != null ? seekAnchorInfo.startPosition : -1)
                    + ", mSeekAnchorInfoColumn"
                    + (seekAnchorInfo != null ? seekAnchorInfo.endPosition : -1)
                    + ", mSelectedRow=" + (selectedAnchorInfo != null ? selectedAnchorInfo.startPosition : -1)
                    + ", mSelectedColumn=" + (selectedAnchorInfo != null ? selectedAnchorInfo.endPosition : -1));
            return;
        }

        switch(action) {
            case MotionEvent.ACTION_MOVE:
                if (debugLog) {
                    AppLog.logError(TAG, "onTouchEvent, action move");
                }
                if(doubleTapped || tapTooQuick) {
                    return;
                }

                // Until the 30 px threshold is crossed in onInterceptTouchEvent, moves during a
                // seek are ignored here.
                if (isSeekAnchorValid() && !seekStarted) {
                    break;
                }

                float deltaX = newX - lastTouchX;
                float deltaY = newY - lastTouchY;

                float sumDeltaX = newX - downX;
                float sumDeltaY = newY - downY;

                applyDragDelta(newX, newY, deltaX);
                scrollRunnable.setTouchPoint(newX, newY);
                // Any pending step is removed and one is run now, so the edge scroll uses this
                // move's point; run reposts itself only if it scrolled.
                removeCallbacks(scrollRunnable);
                scrollRunnable.run();
                // Updated after applyDragDelta, which needed the previous point to compute deltaX.
                lastTouchX = newX;
                lastTouchY = newY;

                ViewCompat.postInvalidateOnAnimation(this);

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (debugLog) {
                    AppLog.logError(TAG, "onTouchEvent, action up");
                }
                removeCallbacks(scrollRunnable);

                if(doubleTapped || tapTooQuick) {
                    doubleTapped = false;
                    tapTooQuick = false;
                    return;
                }
                // A single tap on a seek anchor ends the seek through onDragEnd and skips
                // onSeekTouchUp, so no trim is reported.
                if (singleTapUp) {
                    if (debugLog) {
                        AppLog.logError(TAG, "onTouchEvent: action up mIsSingleTapUp");
                    }
                    singleTapUp = false;
                    if (isSeekAnchorValid()) {
                        notifyTrackSeekEnd();
                        break;
                    }
                }

                if (isSeekAnchorValid()) {
                    onSeekTouchUp(newX);
                    finishSeekTouch(newX, newY);

                } else if (isSelectedAnchorValid()) {
                    finishDragSlider(newX, newY);
                    finishTrackTouch(newX, newY);
                } else {
                    clearTempAnchors();
                }

                break;
        }
    }

    /**
     * Skipped when the intercept UP already handled the touch. Otherwise the touch and drag
     * anchors lose their row scroll listeners and are dropped.
     */
    private void clearTempAnchors() {
        if (touchConsumed) {
            return;
        }

        if (touchAnchorInfo != null) {
            releaseAnchorListener(touchAnchorInfo, false);
            touchAnchorInfo = null;
        }
        if (dragAnchorInfo != null) {
            releaseAnchorListener(dragAnchorInfo, false);
            dragAnchorInfo = null;
        }
    }
    private void notifyTrackSeekEnd() {
        if (trackCallback != null) {
            trackCallback.onDragEnd();
        }
    }

    /**
     * Seek branch: the delta is snapped, reported through onItemScrolled and applied to the
     * overlay edge, and a step is reported only if trimEdge moved it. Drag branch: y is clamped to
     * the panel, leaving targetRect the first time calls updateOffsets, the row under the finger
     * sets the floating item's top, and calculateDragScroll sets its horizontal shift.
     */
    private void applyDragDelta(float x, float y, float deltaX) {
        if(isSeekAnchorValid()) {
            float realX = 0;
            if (deltaX != 0) {
                deltaX = computeSeekScroll(deltaX, seekDirection == MOVE_ACTION_LEFT);
                trackCallback.onItemScrolled(this, seekAnchorInfo.startPosition, seekAnchorInfo.endPosition
                        , deltaX, seekDirection == MOVE_ACTION_LEFT);
                realX = seekItemWrapper.trimEdge(seekDirection == MOVE_ACTION_LEFT, deltaX);
            }

            if (realX != 0) {
                trackCallback.onItemScrollStep(this, seekAnchorInfo.startPosition, seekAnchorInfo.endPosition, deltaX
                        , seekDirection == MOVE_ACTION_LEFT);
            }
        } else {
            // Keeps the row lookup inside the panel: with height 300, y -40 becomes 0 and y 350
            // becomes 300.
            float clampY = Math.min(Math.max(y, 0), getHeight());

            if (y >= 0 && y <= getHeight() && dragWithinBounds
                    && selectedAnchorInfo != null
                    && selectedAnchorInfo.targetRect != null
                    && !selectedAnchorInfo.targetRect.contains(x, y)) {
                dragWithinBounds = false;
                selectedAnchorInfo.updateOffsets(trackCallback, true);
            }

            dragAnchorInfo = findAnchorAt(dragAnchorInfo, x, clampY);

            if (dragAnchorInfo != null
                    && dragAnchorInfo.dragRect != null
                    && dragItemDrawable != null) {
                // Vertical placement snaps to the row under the finger, while horizontal movement
                // follows the clamped delta from calculateDragScroll.
                dragItemDrawable.setTop(dragAnchorInfo.dragRect.top);
            }
            if (deltaX != 0) {
                float realX = 0;
                realX = calculateDragScroll(x, clampY, deltaX);
                if (dragItemDrawable != null) {
                    dragItemDrawable.offsetBounds(realX, 0);
                }
            }
        }
    }

    /**
     * Finds the row and column the dragged item would be swapped into.
     * @param dragOffset 拖拽偏移
     * @param trackScroll 轨迹滚动距离
     * @param x
     * @param y
     */
    private void updateDragSwapTarget(float dragOffset, float trackScroll, float x, float y) {
        // The row comes from dragAnchorInfo and keeps its old value when that is null. The column
        // is the clip's own when it stays on its row within dragLeftBound and dragRightBound;
        // otherwise getInsertPosition is asked using the edges converted to time. A negative
        // column turns the floating item to the overlay color, otherwise to the getInitialOffset
        // color.
        if(selectedAnchorInfo != null && trackCallback != null) {
            float draggedPositionLeft = getDragLeft(dragOffset, trackScroll);
            float draggedPositionRight = getDragRight(dragOffset, trackScroll);
            long leftOffset = trackCallback.pixelToTime(draggedPositionLeft); // 左
            long rightOffset = trackCallback.pixelToTime(draggedPositionRight); // 右
            if(dragAnchorInfo != null) {
                dragSwapRow = dragAnchorInfo.startPosition;
            }
            // 左右两边是否有片段
            if (dragSwapRow == selectedAnchorInfo.startPosition && draggedPositionLeft >= (int)dragLeftBound && (int)draggedPositionRight <= dragRightBound) {
                dragSwapColumn = selectedAnchorInfo.endPosition;
            } else {
                dragSwapColumn = trackCallback.getInsertPosition(dragSwapRow, leftOffset, rightOffset, selectedAnchorInfo.anchorItem);
            }

            if (dragItemDrawable != null) {
                if(dragSwapColumn < 0) {
                    dragItemDrawable.setBgColor(trackCallback.getOverlayColor());
                } else {
                    dragItemDrawable.setBgColor(trackCallback.getInitialOffset());
                }
            }

        }
    }

    /**
     * Ends a trim. getLimitedTime uses the overlay's edge offset; -1 sets seek pending, otherwise
     * playback scrolls to min(limit, duration). Example: current 4000, limit 6500, duration 6000
     * gives a seekDuration of 2000, animated as timeToOffset(2000) px. It then reports onItemDrop,
     * or onDragEnd when no edge was dragged, makes the item visible again, and refreshes the row.
     */
    private void onSeekTouchUp(float x) {
        if (touchConsumed) {
            return;
        }
        releaseAnchorListener(seekAnchorInfo, false);

        if (seekAnchorInfo == null
                || seekAnchorInfo.lineRect == null
                || seekItemWrapper.getRect() == null) {
            return;
        }

        if (trackCallback != null && trackAdapter != null) {
            long limitedTime = -1;

            limitedTime = trackCallback.getLimitedTime(seekAnchorInfo.startPosition
                    , seekAnchorInfo.endPosition
                    , seekDirection == MOVE_ACTION_LEFT
                    , seekItemWrapper.getEdgeOffset(seekDirection == MOVE_ACTION_LEFT));

            if(limitedTime != -1) {
                long playBackTime = trackCallback.getCurrentTime();
                long duration = Math.min(limitedTime, trackCallback.getDuration());
                long seekDuration = duration - playBackTime;
                float offsetX = TrackTimeUtils.timeToOffset(seekDuration);
                smoothScrollByOffset(offsetX);
            } else {
                trackStateHelper.setSeekPending(true);
            }

            if(seekDirection == MOVE_ACTION_IDLE) {
                trackCallback.onDragEnd();
            } else {
                trackCallback.onItemDrop(this, seekAnchorInfo.startPosition, seekAnchorInfo.endPosition, seekDirection == MOVE_ACTION_LEFT);
            }

            if (seekAnchorInfo.endHolder != null) {
                seekAnchorInfo.endHolder.itemView.setAlpha(1);
            }
            trackAdapter.notifyItemChanged(seekAnchorInfo.startPosition);

            try {
                // After the next layout the anchor is rebuilt from the same row and column and
                // selected again, so the overlay fits the clip's new size.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so it runs once, even if an early return follows.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (seekAnchorInfo == null) {
                            return;
                        }

                        if (findTrackView(seekAnchorInfo.startPosition) != null) {
                            touchAnchorInfo = new AnchorInfo(
                                    TrackPanel.this
                                    , trackCallback
                                    , seekAnchorInfo.startPosition
                                    , seekAnchorInfo.endPosition);

                            if (touchAnchorInfo.anchorItem == null
                                    || touchAnchorInfo.endHolder == null) {
                                AppLog.logError(TAG, (touchAnchorInfo.anchorItem == null ? "mTempAnchorInfo.mSelectedClipItem == null " : "")
                                        + (touchAnchorInfo.endHolder == null ? "\nmTempAnchorInfo.mClipItemViewHolder == null " : ""));
                                Crashlytics.logException(new Exception((touchAnchorInfo.anchorItem == null ? "mTempAnchorInfo.mSelectedClipItem == null " : "")
                                        + (touchAnchorInfo.endHolder == null ? "\nmTempAnchorInfo.mClipItemViewHolder == null " : "")));
                                return;
                            }

                            setSeekAnchor(touchAnchorInfo);
                            invalidateItemDecorations();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reset last because getLimitedTime and onItemDrop above still need the edge.
        seekDirection = MOVE_ACTION_IDLE;
    }

    /**
     * Animates an offset from 0 to round(dx) over 200 ms through a new SeekOffsetProperty, so each
     * frame syncs only the difference from the last one. Example: dx 150.6 scrolls 151 px in
     * total. The scroll lock is held until the end or cancel listener, or the delayed call after
     * 200 ms, releases it.
     */
    public void smoothScrollByOffset(float dx) {
        scrollAnimator = ObjectAnimator.ofInt(TrackPanel.this
                , new SeekOffsetProperty("scroll")
                , 0
                , Math.round(dx))
                .setDuration(200);

        // Because dragLocked is sampled on ACTION_DOWN, touches that start while this lock is held
        // are ignored until it is released.
        trackStateHelper.lockScroll();
        scrollAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onScrollAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onScrollAnimationEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });

        scrollAnimator.start();

        //异常情况下解除屏蔽
        postDelayed(this::onScrollAnimationEnd, 200);
    }

    private void onScrollAnimationEnd() {
        trackStateHelper.unlockScroll();
    }

    /**
     * Same maths as onSeekTouchUp: current 3000, time 10000, duration 8000 gives min 8000, a 5000
     * time delta, then timeToOffset(5000) px animated.
     */
    public void scrollToTime(long time) {
        long playBackTime = trackCallback.getCurrentTime();
        long duration = Math.min(time, trackCallback.getDuration());
        long seekDuration = duration - playBackTime;
        float offsetX = TrackTimeUtils.timeToOffset(seekDuration);
        smoothScrollByOffset(offsetX);
    }

    /**
     * Reports the drop through onItemMoved with the final pixel shift, the drag offset plus the
     * track scroll, then redraws the changed rows. It returns early when the touch was already
     * handled, when no drag geometry exists, or when no target was found.
     */
    private void finishDragSlider(float x, float y) {

        if (touchConsumed) {
            return;
        }

        if (trackCallback != null) {
            trackCallback.onTouchUp(this);
        }

        releaseAnchorListener(selectedAnchorInfo, false);

        if (selectedAnchorInfo == null
                || selectedAnchorInfo.lineRect == null
                || dragItemDrawable == null
                || dragItemDrawable.getBounds() == null) {
            return;
        }

        if (dragSwapRow == -1 || dragSwapColumn == -1) {
            AppLog.logError(TAG, "finishedDragSlider failed"
            + ", mDragFinishedSwapRow=" + dragSwapRow
            + ", mDragFinishedSwapColumn=" + dragSwapColumn);
            return;
        }

        float trackOffset = getScrollDistance();
        float dragOffset = getDragOffset();

        if (trackCallback != null && trackAdapter != null) {
            trackCallback.onItemMoved(this, selectedAnchorInfo.startPosition, selectedAnchorInfo.endPosition, dragSwapRow, dragSwapColumn, dragOffset + trackOffset, 0);

            if (selectedAnchorInfo.startPosition == dragSwapRow) {
                trackAdapter.notifyItemChanged(selectedAnchorInfo.startPosition);
            } else {
                // Refreshes every row between source and target inclusive: rows 1 and 4 give start
                // 1 and count 4.
                trackAdapter.notifyItemRangeChanged(Math.min(selectedAnchorInfo.startPosition, dragSwapRow), Math.abs(selectedAnchorInfo.startPosition - dragSwapRow) + 1);
            }
        }

        AppLog.logError(TAG, "trackScrollOffset=" + trackOffset
        + ", draggedSliderOffset=" + dragOffset);
    }

    /**
     * Keeps the seek anchor selected, resets the touch points and snapping, cancels and stops the
     * touched row list, and keeps the parent from intercepting.
     */
    private void finishSeekTouch(float x, float y) {
        if (touchConsumed) {
            return;
        }

        lastTouchX = x;
        downX = x;
        lastTouchY = y;
        downY = y;

        autoScroller.reset();
        // true sends a synthetic cancel and stops the row list so it does not fling after the
        // lift.
        releaseAnchorListener(touchAnchorInfo, true);

        touchAnchorInfo = null;

        if (getParent() != null) {
            ViewParent parent = getParent();
            parent.requestDisallowInterceptTouchEvent(true);
        }

        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Clears all drag state, the selected anchor, swap target and bounds flag, and then lets the
     * parent intercept again.
     */
    private void finishTrackTouch(float x, float y) {
        if (touchConsumed) {
            return;
        }
        lastTouchX = x;
        downX = x;
        lastTouchY = y;
        downY = y;
        autoScrollStartTime = Long.MIN_VALUE;

        autoScroller.reset();
        clearSelectedAnchor();
        releaseAnchorListener(touchAnchorInfo, true);

        touchAnchorInfo = null;
        dragAnchorInfo = null;
        dragWithinBounds = true;
        dragSwapRow = -1;
        dragSwapColumn = -1;

        if (getParent() != null) {
            ViewParent parent = getParent();
            parent.requestDisallowInterceptTouchEvent(false);
        }

        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Makes the anchored item visible again. The parent's intercept is blocked when no seek anchor
     * is valid, judged by the field's value at the moment of the call.
     */
    private void releaseAnchor(AnchorInfo anchorInfo) {
        if (anchorInfo != null) {
            if (anchorInfo.endHolder != null && anchorInfo.endHolder.itemView != null) {
                anchorInfo.endHolder.itemView.setAlpha(1);
            }
            if (anchorInfo.lineList != null) {
                ViewParent parent = anchorInfo.lineList.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(!isSeekAnchorValid());
                }
            }
        }
    }

    /**
     * Drops the drag state: the floating bounds are cleared and its color reset, its anchor and,
     * if different, the selected anchor are released, and both references are nulled.
     */
    private void clearSelectedAnchor() {

        if (dragItemDrawable == null) {
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }

        if(dragItemDrawable.getBounds() != null) {
            dragItemDrawable.setBounds((RectF) null);
            if (trackCallback != null) {
                dragItemDrawable.setBgColor(trackCallback.getInitialOffset());
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        releaseAnchor(dragItemDrawable.getItem());

        if (selectedAnchorInfo != null && dragItemDrawable.getItem() != null) {
            AnchorInfo anchorInfo = dragItemDrawable.getItem();
            if (anchorInfo != selectedAnchorInfo) {
                releaseAnchor(selectedAnchorInfo);
                AppLog.logError(TAG, "double check anchorInfo, force clear selectedAnchorInfo");
            } else {
                AppLog.logError(TAG, "clear DragItemWrapper With AnchorInfo, " + dragItemDrawable.getItem());
            }

        }

        selectedAnchorInfo = null;
        dragItemDrawable.setItem((AnchorInfo) null);
    }

    /**
     * Removes all scroll listeners from the anchor's row list, first sending a cancel and stopping
     * the list when stopScroll is true.
     */
    protected void releaseAnchorListener(AnchorInfo anchorInfo, boolean stopScroll) {

        if (anchorInfo == null) {
            return;
        }

        if (anchorInfo.lineList != null) {
            if (stopScroll) {
                cancelTouch(anchorInfo.lineList);
            }
            anchorInfo.lineList.setOnScrollListener((RecyclerView.OnScrollListener) null);
            anchorInfo.lineList.clearOnScrollListeners();
        }
    }

    /**
     * 当前拖动的边: 0 左, 1 右, -1 无
     **/
    protected int seekDirection = MOVE_ACTION_IDLE;

    /**
     * Snaps the dragged clip's edges, left and right, against the track base offset using
     * SnapController.snapDrag.
     */
    private float calculateDragFix(float left, float right, float scroll) {
        float baseLeft = getTrackOffsetBase();
        return autoScroller.snapDrag(selectedAnchorInfo.anchorItem, trackCallback, baseLeft, left, right, scroll);
    }

    private float calculateSeekFix(float baseL, float scroll) {
        float baseLeft = getTrackOffsetBase();
        return autoScroller.snapScroll(seekAnchorInfo.anchorItem, trackCallback, baseLeft, baseL, scroll);
    }

    /**
     * Set once per gesture when the 30 px seek threshold is crossed, and cleared on ACTION_DOWN.
     */
    protected boolean seekStarted;

    /**
     * @return 视频轨道显示使用的offset
     */
    private float getTrackOffsetBase() {
        // Example of the arithmetic: a viewport width of 500 and a start offset of 40 give 460.
        return trackCallback.getViewportWidth() - TrackTimeUtils.getStartOffset();
    }

    /**
     * Example: floating center 320 and source center 250 give 70, meaning 70 px right of the
     * original place.
     */
    private float getDragOffset() {
        if (dragItemDrawable == null) {
            return 0;
        } else {
            return dragItemDrawable.getBounds().centerX() - selectedAnchorInfo.lineRect.centerX();
        }
    }

    /**
     * Track scroll since the drag began, in pixels: the time elapsed since dragStartOffset
     * converted by timeToPixel.
     */
    private float getScrollDistance() {
        return trackCallback.timeToPixel(trackCallback.getCurrentTime() - dragStartOffset);
    }

    private float getSeekScrollLimit() {
        return trackCallback.getDragOffsetPx();
    }

    /**
     * The parameters are the drag offset and the track scroll. The left edge is clamped at 0, so
     * 30 + (-50) + 0 gives 0; the right edge is not clamped.
     */
    private float getDragLeft(float x, float y) {
        return Math.max(0, selectedAnchorInfo.startPositionOffset + x + y);
    }

    private float getDragRight(float x, float y) {
        return selectedAnchorInfo.endPositionOffset + x + y;
    }

    /**
     * Sends a cancel event to the list and stops its scrolling.
     */
    private void cancelTouch(RecyclerView recyclerView) {
        // Sends a synthetic ACTION_CANCEL at (0, 0) so the list ends its touch tracking, then
        // stops any fling.
        if (recyclerView != null) {
            long now = SystemClock.uptimeMillis();
            recyclerView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0));
            recyclerView.stopScroll();
        }
    }

    /**
     * Set by onSingleTapUp and cleared on tap confirm, double tap, or the lift that reads it.
     */
    private boolean singleTapUp;
    private boolean doubleTapped;
    private long lastDoubleTapTime;
    /**
     * Set when a down comes within 500 ms of the last double tap; while set, the touch handlers
     * ignore the gesture and long press is skipped.
     */
    private boolean tapTooQuick;
    /**
     * Turns raw gestures into the flags the touch handlers read and starts drags on long press;
     * tap handling is left to the abstract onSeekTap and onSeekDoubleTap.
     */
    private class TrackGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            AppLog.logError(TAG, "onDown: ");
            touchConsumed = false;
            tapTooQuick = false;
            if(doubleTapped) {
                return true;
            }
            // Example: a double tap at 1000 ms and a down at 1400 ms gives 400 ≤ 500, so the touch
            // counts as too quick.
            if((System.currentTimeMillis() - lastDoubleTapTime) <= 500) {
                AppLog.logError(TAG, "mDoubleTapTime: too quick");
                tapTooQuick = true;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            AppLog.logError(TAG, "onSingleTapUp: ");
            singleTapUp = true;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            AppLog.logError(TAG, "onSingleTapConfirmed: ");
            singleTapUp = false;
            // When single taps are off, the tap is consumed without calling onSeekTap.
            if(trackCallback != null && !trackCallback.singleTapEnabled) {
                return true;
            }
            return onSeekTap(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (debugLog) {
                AppLog.logError(TAG, "onDoubleTap: ");
            }
            if(trackCallback != null && !trackCallback.doubleTapEnabled) {
                return true;
            }
            // The time is stored only when double taps are on; the 500 ms too-quick window in
            // onDown counts from it.
            lastDoubleTapTime = System.currentTimeMillis();
            singleTapUp = false;
            doubleTapped = true;
            return onSeekDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (debugLog) {
                AppLog.logError(TAG, "onLongPress: ");
            }
            if(trackCallback != null && !trackCallback.enabled) {
                return;
            }
            if(trackCallback != null && !trackCallback.longPressEnabled) {
                return;
            }

            if(doubleTapped || tapTooQuick) {
                return;
            }

            dragWithinBounds = true;
            autoScrollStartTime = Long.MIN_VALUE;

            dragStartOffset = trackCallback.getCurrentTime();
            selectedAnchorInfo = findAnchorAt(selectedAnchorInfo, downX, downY);
            if (selectedAnchorInfo != null) {
                if (selectedAnchorInfo.endHolder == null
                        || selectedAnchorInfo.anchorItem == null) {
                    // Writing -1 makes isSelectedAnchorValid false, so the touch handlers take no
                    // drag action without the anchor being nulled.
                    selectedAnchorInfo.startPosition = -1;
                    selectedAnchorInfo.endPosition = -1;
                } else {
                    dragLeftBound = selectedAnchorInfo.dragStartBoundOffset;
                    dragRightBound = selectedAnchorInfo.dragEndBoundOffset;

                    // Any seek is cleared first so a drag and a seek are never active together.
                    setSeekAnchor(null);
                    if(trackCallback != null) {
                        trackCallback.onItemClick(TrackPanel.this, selectedAnchorInfo.startPosition, selectedAnchorInfo.endPosition);
                        trackCallback.setSelectedInfo(selectedAnchorInfo.anchorItem.getClipType());
                    }

                    if (selectedAnchorInfo.endHolder != null && dragItemDrawable != null) {
                        selectedAnchorInfo.endHolder.itemView.setAlpha(0f);

                        dragItemDrawable.setItem(selectedAnchorInfo);
                        dragItemDrawable.setText(selectedAnchorInfo.anchorItem.getDisplayName());
                        dragItemDrawable.setSpeedType(selectedAnchorInfo.anchorItem.getClipType());

                        dragItemDrawable.setBgColor(trackCallback.getInitialOffset());
                        dragItemDrawable.setBounds(selectedAnchorInfo.dragRect);
                    }

                    if (selectedAnchorInfo.lineList != null) {
                        ViewParent parent = selectedAnchorInfo.lineList.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    ViewCompat.postInvalidateOnAnimation(TrackPanel.this);
                }
            }
        }
    }

    /**
     * Returns null with no layout manager, when the position is not laid out, or when its view is
     * not a TrackView.
     */
    public TrackView findTrackView(int index) {
        View ret = null;
        if (layoutManager != null) {
            ret = layoutManager.findViewByPosition(index);
        }
        return ret != null && ret instanceof TrackView ? (TrackView) ret : null;
    }

    /**
     * stop scrolling other child in parent, it would use when scroll has been triggered.
     * for example, when child(outside the scroll-panel) starting scrolling, the trackPanels which are attached <br/>
     * the parent container will start scrolling<br/>
     * so, we need stop scrolling all trackPanels and add listener to catch any scroll event.<br/>
     */
    public void stopOtherRecyclerViews() {
        // Skips this panel itself and null entries; each other list loses its scroll listeners and
        // is stopped.
        if (trackAdapter != null) {
            Set<RecyclerView> attachedLists = trackAdapter.getAttachedLists();
            if (attachedLists != null && attachedLists.size() > 0) {
                for (RecyclerView recyclerView : attachedLists) {
                    if (recyclerView != this && recyclerView != null) {
                        recyclerView.clearOnScrollListeners();
                        recyclerView.setOnScrollListener((RecyclerView.OnScrollListener)null);
                        recyclerView.stopScroll();
                        recyclerView.stopNestedScroll();
                    }
                }
            }
        }
    }

    /**
     * Stops this panel's attached lists, itself included. For lists known to the callback,
     * TrackPanels delegate to stopOtherRecyclerViews, while plain lists are stopped and stripped
     * of listeners directly.
     */
    protected void stopAllScroll() {
        if (trackAdapter != null) {
            Set<RecyclerView> attachedLists = trackAdapter.getAttachedLists();
            if (attachedLists != null && attachedLists.size() > 0) {
                for (RecyclerView recyclerView : attachedLists) {
                    recyclerView.stopScroll();
                    recyclerView.stopNestedScroll();
                    recyclerView.clearOnScrollListeners();
                    recyclerView.setOnScrollListener((RecyclerView.OnScrollListener)null);
                }
            }
        }

        if (trackCallback != null) {
            Set<RecyclerView> recyclerViews = trackCallback.getRecyclerViews();
            if (recyclerViews != null && recyclerViews.size() > 0) {
                for (RecyclerView recyclerView: recyclerViews) {
                    if (recyclerView instanceof TrackPanel) {
                        ((TrackPanel)recyclerView).stopOtherRecyclerViews();
                    } else {
                        recyclerView.stopScroll();
                        recyclerView.clearOnScrollListeners();
                        recyclerView.setOnScrollListener((RecyclerView.OnScrollListener) null);

                    }

                }
            }
        }
    }

    public void refreshAdapter() {
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Track type number supplied by the subclass.
     */
    public abstract int getTrackType();

    /**
     * Also used as the log tag for attach and detach.
     */
    public abstract String getTrackTag();

    /**
     * Entry point for another panel's syncScroll. It moves the seek overlay and scrolls each
     * visible attached list, but does not spread further, so panels never call each other in a
     * loop. Exceptions are logged to Crashlytics, and the drag selection is cleared.
     */
    public void syncScrollBy(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }

        if(isSeekAnchorValid()) {
            seekItemWrapper.scrollBy(dx);
            ViewCompat.postInvalidateOnAnimation(this);
        }

        try {
            if (trackAdapter  != null) {
                Set<RecyclerView> attachedLists = trackAdapter.getAttachedLists();
                if (attachedLists != null) {
                    for (RecyclerView recyclerView: attachedLists) {
                        if (recyclerView != null && recyclerView.getVisibility() == VISIBLE) {
                            recyclerView.scrollBy(dx, dy);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Exception(e));
        }
        clearSelectedAnchor();
    }

    /**
     * Copies one scroll to everything except its source: the seek overlay, this panel's attached
     * lists, other panels through syncScrollBy, and plain lists known to the callback through
     * scrollBy.
     */
    private void syncScroll(RecyclerView scrolledRecyclerView, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }

        if(isSeekAnchorValid()) {
            seekItemWrapper.scrollBy(dx);
            ViewCompat.postInvalidateOnAnimation(this);
        }

        if (trackAdapter != null) {
            Set<RecyclerView> attachedLists = trackAdapter.getAttachedLists();
            if (attachedLists != null && attachedLists.size() > 0) {
                for (RecyclerView recyclerView: attachedLists) {
                    if (scrolledRecyclerView != recyclerView) {
                        recyclerView.scrollBy(dx, dy);
                    }
                }
            }
        }

        if (trackCallback != null) {
            Set<RecyclerView> recyclerViews = trackCallback.getRecyclerViews();
            if (recyclerViews != null && recyclerViews.size() > 0) {
                for (RecyclerView recyclerView: recyclerViews) {
                    if (TrackPanel.this != recyclerView) {
                        if (recyclerView instanceof TrackPanel) {
                            ((TrackPanel)recyclerView).syncScrollBy(dx, dy);
                        } else {
                            recyclerView.scrollBy(dx, dy);
                        }
                    }
                }
            }
        }
    }

    /**
     * Left empty, so requests from child views are dropped: they neither reach this panel's item
     * touch listener nor the parent.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Registers with the callback and turns off splitting on its container, so one pointer drives
     * the whole track layout; detaching undoes both.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.logError(getTrackTag(), "onAttachedToWindow: ");
        if (trackCallback != null) {
            trackCallback.attachPanel(this);
            trackCallback.setDataSetChangedCallback((TrackCallback) this);
            if (trackCallback.getContainer() != null) {
                trackCallback.getContainer().setMotionEventSplittingEnabled(false);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.logError(getTrackTag(), "onDetachedFromWindow: ");
        if (trackCallback != null) {
            trackCallback.attachPanel((TrackPanel) null);
            trackCallback.setDataSetChangedCallback((TrackCallback) null);
            if (trackCallback.getContainer() != null) {
                trackCallback.getContainer().setMotionEventSplittingEnabled(true);
            }

        }
    }

    /**
     * Stops the edge-scroll loop and unregisters. trackCallback is then null, so later calls that
     * check it do nothing.
     */
    public void release() {
        removeCallbacks(scrollRunnable);
        if (trackCallback != null) {
            trackCallback.attachPanel((TrackPanel) null);
            trackCallback.setDataSetChangedCallback((TrackCallback) null);
            if (trackCallback.getContainer() != null) {
                trackCallback.getContainer().setMotionEventSplittingEnabled(true);
            }
        }
        trackCallback = null;
    }

    /**
     * Rebinds the panel to a callback. A new layout manager is created on each call with non-null,
     * gated so horizontal scroll needs canDragScroll and vertical scroll needs isReadOnly. The
     * adapter is created only once, gets any restored scroll offset, and is refreshed.
     */
    public void setTrackCallback(TrackLayout trackCallback) {
        this.trackCallback = trackCallback;
        AppLog.logErrorArgs(TAG, "setTrackPanelCallback: " + (this.trackCallback == null));

        if (this.trackCallback != null) {
            this.trackCallback.attachPanel(this);
            this.trackCallback.setDataSetChangedCallback((TrackCallback) this);
            if (this.trackCallback.getContainer() != null) {
                this.trackCallback.getContainer().setMotionEventSplittingEnabled(false);
            }
            if (dragItemDrawable != null) {
                dragItemDrawable.setBgColor(trackCallback.getInitialOffset());
            }

            layoutManager = new FixedLinearLayoutManager(context) {
                @Override
                public boolean canScrollHorizontally() {
                    return TrackPanel.this.trackCallback.canDragScroll()
                            && super.canScrollHorizontally();
                }
                @Override
                public boolean canScrollVertically() {
                    return TrackPanel.this.trackCallback.isReadOnly()
                            && super.canScrollVertically();
                }
            };
            setLayoutManager(layoutManager);
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).setReverseLayout(this.trackCallback.isReverseLayout());
            }
        }

        if (trackAdapter == null) {
            trackAdapter = new TrackRowAdapter(context, trackCallback);
            setAdapter(trackAdapter);
        }

        // savedTrackState is not cleared, so every later call applies the same restored offset
        // again.
        if (savedTrackState != null) {
            trackAdapter.setScrollOffset(savedTrackState.pendingScrollOffset);
        }
        trackAdapter.setCallback(trackCallback);
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * True when the callback reports at least one column.
     */
    public boolean hasClips() {
        return trackCallback.getColumnCount() > 0;
    }

    /**
     * Called from the constructor through init, before subclass field initializers have run.
     */
    protected abstract BaseSeekItemWrapper createSeekItemWrapper(Context context);

    protected abstract TrackItemDrawable createDragItemWrapper(Context context);

    /**
     * Handlers for a confirmed single tap and for a double tap; each runs only if its callback
     * flag allows it.
     */
    protected abstract boolean onSeekTap(MotionEvent e);

    protected abstract boolean onSeekDoubleTap(MotionEvent e);

    @Override
    public void onRefresh() {
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Refreshes one row and hides the whole panel when the callback reports zero columns, showing
     * it again otherwise.
     */
    @Override
    public void onRowChanged(int row) {
        if (trackAdapter != null) {
            trackAdapter.notifyItemChanged(row);

            if (trackCallback.getColumnCount() == 0) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Clears any seek selection and redraws the decoration that draws the overlay.
     */
    @Override
    public void onReset() {
        clearSeekState();
        invalidateItemDecorations();
    }

    /**
     * 取消选定片段的操作
     */
    public void endTrackSelection() {
        // Does nothing when selection is already off; otherwise it turns it off, drops the seek
        // and refreshes.
        if (trackCallback == null || !trackCallback.enabled) {
            return;
        }
        trackCallback.enabled = false;
        releaseAnchorListener(touchAnchorInfo, false);
        clearSeekState();
        refreshAdapter();
    }

    /**
     * Returns true only when this call switched selection from off to on.
     */
    public boolean beginTrackSelection() {
        if (trackCallback == null || trackCallback.enabled) {
            return false;
        }
        trackCallback.enabled = true;
        releaseAnchorListener(touchAnchorInfo, false);
        refreshAdapter();
        return true;
    }

    /**
     * A no-op when no seek anchor is valid, so no deselection callback fires without a selection.
     */
    public void clearSeekState() {
        if (!isSeekAnchorValid()) {
            return;
        }
        setSeekAnchor(null);
        invalidateItemDecorations();
    }

    /**
     * 模拟点击选中Clip
     */
    public void setSelectedItem(int clipUniqueTime) {
        // Looks up a clip by the given key and selects it through the same path as a tap, but only
        // if its row is laid out. When the anchor lacks an item or view holder, or the item view
        // lies beyond the left or right side of the screen, audio overlays reset their seek
        // instead of a normal selection.
        AppLog.logError(TAG, "setSelectedItem: " + clipUniqueTime);
        if (trackCallback == null) {
            return;
        }
        BaseClipItem item = trackCallback.getItemAt(clipUniqueTime);
        if (item == null) {
            return;
        }
        int clipColumn = item.getClip().column;
        int row = item.getClip().row;
        if (findTrackView(row) != null) {
            touchAnchorInfo = new AnchorInfo(
                    this
                    , trackCallback
                    , row
                    , clipColumn);
            if (touchAnchorInfo.anchorItem == null
                    || touchAnchorInfo.endHolder == null) {
                AppLog.logError(TAG, (touchAnchorInfo.anchorItem == null ? "mTempAnchorInfo.mSelectedClipItem == null " : "")
                        + (touchAnchorInfo.endHolder == null ? "\nmTempAnchorInfo.mClipItemViewHolder == null " : ""));
                Crashlytics.logException(new Exception((touchAnchorInfo.anchorItem == null ? "mTempAnchorInfo.mSelectedClipItem == null " : "")
                        + (touchAnchorInfo.endHolder == null ? "\nmTempAnchorInfo.mClipItemViewHolder == null " : "")));
                if (seekItemWrapper instanceof AudioSeekItemWrapper) {
                    ((AudioSeekItemWrapper) seekItemWrapper).resetSeek();
                    invalidateItemDecorations();
                }
                return;
            }
            // The off-screen test is (item and holder present and left > the smaller screen size)
            // or right < 0.
            if ((touchAnchorInfo.anchorItem != null
                    && touchAnchorInfo.endHolder != null
                    && touchAnchorInfo.endHolder.itemView.getLeft() > (AppUtils.getMinScreenSize(context)))
                    || touchAnchorInfo.endHolder.itemView.getRight() < 0) {
                if (seekItemWrapper instanceof AudioSeekItemWrapper) {
                    setSeekAnchor(touchAnchorInfo);
                    ((AudioSeekItemWrapper) seekItemWrapper).resetSeek();
                    invalidateItemDecorations();
                }
                return;
            }
            setSeekAnchor(touchAnchorInfo);
            invalidateItemDecorations();
        }
    }

    /**
     * Created once and reused; startBackgroundFlash cancels and restarts it.
     */
    private ObjectAnimator backgroundAnimator;

    /**
     * Turns the animator's absolute value into per-frame deltas for syncScroll. Example: values 0,
     * 40, 95 sync 40 then 55. lastOffset starts at 0, which matches the animation's start value.
     */
    private class SeekOffsetProperty extends IntProperty {
        SeekOffsetProperty(String name) {
            super(name);
        }

        private int lastOffset = 0;

        @Override
        public void setIntValue(Object object, int value) {
            setOffset((View) object, value);
        }

        @Override
        public Object get(Object object) {
            return getOffset((View) object);
        }

        public void setOffset(View view, int value) {
            syncScroll(TrackPanel.this, (value - lastOffset), 0);
            lastOffset = value;
        }

        public Integer getOffset(View view) {
            return lastOffset;
        }
    }

    /**
     * Animates the view's background color between two fixed ARGB values over 500 ms with an
     * ArgbEvaluator. A flash already running is cancelled and started again.
     */
    protected void startBackgroundFlash() {
        if (this.backgroundAnimator == null) {
            this.backgroundAnimator = ObjectAnimator.ofInt(this
                    , "backgroundColor"
                    ,0XFF222222
                    , 0xFF0C0C0C);
            backgroundAnimator.setDuration(500);
            backgroundAnimator.setInterpolator(new AccelerateInterpolator());
            backgroundAnimator.setEvaluator(new ArgbEvaluator());
        } else {
            backgroundAnimator.cancel();
        }
        backgroundAnimator.start();
    }

    /**
     * whether the downX & downY on SeekItem Wrapper
     */
    protected boolean isTouchOnSeekItem(MotionEvent event) {
        // True when the event point is on either overlay handle.
        return getSeekItemType(event) != -1;
    }

    /**
     * Uses the codes 0 for the left handle, 1 for the right and -1 for neither. The left handle is
     * tested first, so a point inside both counts as left.
     */
    protected int getSeekItemType(MotionEvent event) {
        float downX = event.getX();
        float downY = event.getY();
        if (seekItemWrapper.isHitLeft(downX, downY)) {
            return 0;
        } else if (seekItemWrapper.isHitRight(downX, downY)) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Passes the typeface to both overlays, skipping any that is null.
     */
    public void setTypeface(Typeface typeface) {
        if(seekItemWrapper != null) {
            seekItemWrapper.setTypeface(typeface);
        }
        if (dragItemDrawable != null) {
            dragItemDrawable.setTypeface(typeface);
        }
    }
}
