/*
 * Shows media clips as a horizontal, scrolling timeline, turns the scroll position into a clip
 * index and time, and reports that to a ClipSeekListener while any added TrackPanels scroll by the
 * same dx. TrackItem decorations are drawn through an ItemDecoration and get touch events first,
 * through the TouchHandler subclass built in init. Two scroll listeners share the dragging and
 * scrollDistance state. stateScrollListener stays attached, records when each scroll state began
 * and moves the decorations, while progressScrollListener is added on touch down and on settling
 * and sends the position callbacks. Programmatic scrolls either jump at once or step through a
 * DelayHelper while TrackClipManager's scroll lock is held, and extracted video frames refresh the
 * matching adapter item once per clip and position.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArraySet;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.annimon.stream.Stream;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.widget.OffsetTracker;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.MediaClipMarker;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.track.TouchHandler;
import com.jalralin.track.TrackItem;
import com.jalralin.track.layouts.TrackPanel;
import com.jalralin.track.utils.SelectBorderDecoration;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.DelayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered with ExtractMpegFrames and as the clip manager's item listener while attached, and
 * set as the listener of each added decoration so that a decoration change redraws the view.
 */
public class HorizontalClipsSeekBar extends RecyclerView
    implements ExtractMpegFrames.ExtractListener, MediaClipMarker,
    TrackItem.Listener {
  private static final String TAG = "HorizontalClipsSeekBar";

  /**
   * Attached to this view in init; gives the current item index and pixel offsets that every
   * position calculation below relies on.
   */
  private OffsetTracker positionTracker;
  /**
   * ArraySet drops duplicates, so each panel receives every synced dx exactly once.
   */
  private Set<TrackPanel> trackPanels = new ArraySet<>();
  /**
   * Only scrollToTime checks this; touch scrolling is unaffected.
   */
  private boolean scrollEnabled = true;

  private ClipAdapter mClipAdapter;
  private MediaClipItemManager clipManager;
  private LinearLayoutManager layoutManager;
  private ClipSeekListener clipListener;

  /**
   * Holds the value of dragging seen at the last touch down, so onLongPress can ignore a press
   * that interrupted a drag.
   */
  private boolean wasDragging;
  /**
   * Set on SCROLL_STATE_DRAGGING and cleared on IDLE and on each touch down.
   */
  private boolean dragging;

  /**
   * Sum of dx seen by progressScrollListener since the last IDLE; once its absolute value reaches
   * 360dp the position callback is forced.
   */
  private float scrollDistance;
  /**
   * Set on restore and not cleared in this class; used as a fallback scroll offset while the
   * tracker has no valid item index.
   */
  private HorizontalClipsSeekBar.SavedState pendingState;

  /**
   * Passed to computeOffset and subtracted from decoration offsets, so positions are measured from
   * the horizontal middle of the view.
   */
  private int halfScreenWidth;

  /**
   * Shared controller whose scroll lock is held during stepped scrolls and whose panels are paused
   * when a touch stops auto scroll.
   */
  private TrackClipManager timelineController;

  private TouchHandler touchHandler;

  public HorizontalClipsSeekBar(Context context) {
    super(context);
    init(context);
  }

  public HorizontalClipsSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public HorizontalClipsSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public boolean isDragging() {
    return dragging;
  }

  /**
   * Drawn in list order before the children, and also asked to handle touches before the default
   * handling.
   */
  private List<TrackItem> decorations = new ArrayList<>();
  /**
   * Access-ordered map from scroll state to the time it was last entered; timeSinceScrollState
   * reads it.
   */
  private Map<Integer/*state*/, Long/*time*/> scrollStateTimes =
      new LinkedHashMap<>(/*capacity*/10, /*loadFactor*/.75f, /*accessOrder*/true);
  // frame timestamps already handled, per clip and item position
  private Map<MediaClip, Map<Long, Long>> frameTimestamps =
      new HashMap<>();

  /**
   * Decorations call this when they change; the redraw is posted for the next animation frame
   * instead of being done at once.
   */
  @Override
  public void onChanged(TrackItem item) {
    ViewCompat.postInvalidateOnAnimation(this);
  }

  /**
   * Carries one extra value, the scroll offset in pixels, where -1 means none was saved.
   */
  static class SavedState extends AbsSavedState {
    float pendingScrollOffset = -1;

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      // Written after the super state so the Parcel constructor can read it back in the same
      // order.
      out.writeFloat(pendingScrollOffset);
    }

    SavedState(Parcelable superState) {
      super(superState);
    }

    SavedState(Parcel in, ClassLoader loader) {
      super(in, loader);
      pendingScrollOffset = in.readFloat();
    }

    /**
     * The ClassLoaderCreator form lets the framework pass a loader for the nested super state; the
     * plain form passes null.
     */
    public static final Creator<HorizontalClipsSeekBar.SavedState> CREATOR =
        new ClassLoaderCreator<SavedState>() {
          @Override
          public SavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new SavedState(in, loader);
          }

          @Override
          public SavedState createFromParcel(Parcel in) {
            return new SavedState(in, null);
          }

          @Override
          public SavedState[] newArray(int size) {
            return new SavedState[size];
          }
        };
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    HorizontalClipsSeekBar.SavedState state =
        new HorizontalClipsSeekBar.SavedState(super.onSaveInstanceState());
    // May itself be the earlier pending offset or -1 when no valid item is under the tracker.
    state.pendingScrollOffset = getCurrentScrollOffset();
    AppLog.logError(TAG, "onSaveInstanceState, mPendingScrollOffset="
        + state.pendingScrollOffset);
    return state;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (!(state instanceof HorizontalClipsSeekBar.SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    // Kept so offsets can be computed from the saved value before layout gives the tracker a valid
    // index.
    pendingState = (SavedState) state;
    super.onRestoreInstanceState(pendingState.getSuperState());
    AppLog.logError(TAG, "onRestoreInstanceState, mPendingScrollOffset="
        + pendingState.pendingScrollOffset);

    // Decorations that were already added get the offset minus half the width, as
    // getInitialScrollOffset would give; a saved 1500 with halfScreenWidth 540 sets 960.
    for (TrackItem item : decorations) {
      if (item != null) {
        item.setDuration(pendingState.pendingScrollOffset - halfScreenWidth);
      }
    }
  }

  private void init(Context context) {
    this.setClipToPadding(false);
    positionTracker = new OffsetTracker();
    positionTracker.attach(this);

    clipManager = MediaClipItemManager.getInstance();

    // Removed items vanish at once instead of fading out.
    getItemAnimator().setRemoveDuration(0L);

    mClipAdapter = new ClipAdapter();
    setAdapter(mClipAdapter);
    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    setLayoutManager(layoutManager);

    // Stays attached for the life of the view; clearOnScrollListeners adds it back when
    // decorations exist.
    addOnScrollListener(stateScrollListener);

    addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        Stream.of(decorations).forEach(item -> drawTrackItem(parent, c, item));
      }

      // Row geometry comes from the first attached child, its top plus top padding; with no child
      // the item draws with whatever geometry it had before.
      private void drawTrackItem(RecyclerView parent, Canvas c, TrackItem item) {
        View view = parent.getChildAt(0);
        if (view != null) {
          item.setRowAndColumn(view.getPaddingTop() + view.getTop(),
              view.getPaddingBottom(), view.getHeight());
        }
        item.draw(c);
      }
    });

    // disable change animations
    ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);

    timelineController = TrackClipManager.getInstance(getContext());
    timelineController.setSeekBar(this);

    // Half the smaller screen size; on phones it is also capped at half the larger one.
    halfScreenWidth = AppUtils.getMinScreenSize(getContext()) / 2;
    if (!DeviceUtils.isTablet()) {
      halfScreenWidth = Math.min(halfScreenWidth, AppUtils.getMaxScreenSize(getContext()) / 2);
    }

    touchHandler = new TouchHandler(this) {
      @Override
      public boolean onTouchDown(MotionEvent e, RecyclerView.ViewHolder vh, int dragAxis) {
        // The state is read before stopAutoScroll, so a running fling or settle is reported
        // through onScrollSettled with the position where it was stopped.
        int lastState = HorizontalClipsSeekBar.this.getScrollState();
        wasDragging = dragging;
        dragging = false;
        stopAutoScroll();
        if (clipListener != null) {
          if (lastState != RecyclerView.SCROLL_STATE_IDLE) {
            long[] clipTs = getClipTimestamps();
            if (clipTs != null) {
              clipListener.onScrollSettled(HorizontalClipsSeekBar.this, (int) clipTs[0], clipTs[1]);
            }
          }
          clipListener.onTouchDown();
        }
        // Removing first keeps progressScrollListener attached once, so each scroll is not
        // reported twice.
        HorizontalClipsSeekBar.this.removeOnScrollListener(progressScrollListener);
        HorizontalClipsSeekBar.this.addOnScrollListener(progressScrollListener);
        return super.onTouchDown(e, vh, dragAxis);
      }

      @Override
      public boolean onTouchMove(MotionEvent event, RecyclerView.ViewHolder vh,
                                 int dragAxis) {
        // On each move every SelectBorderDecoration receives the event through its onTouchDown.
        Stream.of(decorations)
            .filter(item -> item instanceof SelectBorderDecoration)
            .forEach(x -> {
              x.onTouchDown(event, vh, dragAxis);
            });
        return super.onTouchMove(event, vh, dragAxis);
      }

      @Override
      public boolean onTouchUp(MotionEvent e, RecyclerView.ViewHolder vh,
                               int dragAxis) {
        HorizontalClipsSeekBar.this.getScrollState();
        if (clipListener != null) {
          clipListener.onTouchUp();
        }

        // While locked or flinging, super is skipped and progressScrollListener stays attached, so
        // the fling keeps reporting positions.
        if (touchHandler.isTouchLocked() || touchHandler.isFlinging()) {
          return true;
        }

        // The filter runs for its side effect: each SelectBorderDecoration with a selection gets
        // onTouchUp, since count pulls every element through, and any true result consumes the
        // touch.
        boolean handleByDecoration = Stream.of(decorations)
            .filter(item -> item instanceof SelectBorderDecoration
                && ((SelectBorderDecoration) item).getSelectedIndex() >= 0)
            .filter(on -> {
              return on.onTouchUp(e, vh, dragAxis);
            })
            .count() > 0;

        if (handleByDecoration) {
          return true;
        }

        // After a plain press with no drag, positions stop being reported; after a drag the
        // listener stays until IDLE or the fling ends.
        if (!dragging) {
          stopAutoScroll();
          HorizontalClipsSeekBar.this.removeOnScrollListener(progressScrollListener);
        }
        return super.onTouchUp(e, vh, dragAxis);
      }

      @Override
      public void onTap(MotionEvent event, RecyclerView.ViewHolder vh, int dragAxis) {
        // A tap leaves stateScrollListener attached once and progressScrollListener detached
        // before the clip is handled.
        HorizontalClipsSeekBar.this.removeOnScrollListener(progressScrollListener);
        HorizontalClipsSeekBar.this.removeOnScrollListener(stateScrollListener);
        HorizontalClipsSeekBar.this.addOnScrollListener(stateScrollListener);
        onClipLongPressed(dragAxis);
      }

      @Override
      public void onFlingEnd(RecyclerView.ViewHolder vh, int dragAxis) {
        HorizontalClipsSeekBar.this.removeOnScrollListener(progressScrollListener);
      }

      @Override
      public void onLongPress(MotionEvent event, RecyclerView.ViewHolder vh, int dragAxis) {
        // A press that started while a drag was under way does not count as a clip press.
        if (wasDragging) {
          return;
        }
        onClipTapped(dragAxis);
      }

      @Override
      public boolean onDown(MotionEvent e, RecyclerView.ViewHolder vh, int dragAxis) {
        // Every decoration gets onDown, not only the first to accept it; any true result consumes
        // the event.
        boolean handleByDecoration = Stream.of(decorations)
            .filter(on -> {
              return on.onDown(e, vh, dragAxis);
            })
            .count() > 0;

        if (handleByDecoration) {
          return true;
        }

        return super.onDown(e, vh, dragAxis);
      }

      @Override
      public boolean isSelectionTouched(MotionEvent e, RecyclerView.ViewHolder vh, int dragAxis) {
        // True when any SelectBorderDecoration reports the touch on its current selection.
        return Stream.of(decorations)
            .filter((item) -> item instanceof SelectBorderDecoration &&
                ((SelectBorderDecoration) item).isTouchOnSelection(e))
            .count() > 0;
      }

      @Override
      public boolean onSelectItemAt(MotionEvent e, RecyclerView.ViewHolder vh,
                                    int dragAxis) {
        // Each SelectBorderDecoration's touched position, -1 included, goes to onBorderHit; the
        // loop stops at the first non-negative one and stores a preference flag, and the result
        // reflects the last decoration checked.
        int selectedIndex = -1;
        for (TrackItem item : decorations) {
          if (item instanceof SelectBorderDecoration) {
            selectedIndex = ((SelectBorderDecoration) item).getTouchedPosition(e);
            if (clipListener != null) {
              clipListener.onBorderHit(selectedIndex);
            }
            if (selectedIndex < 0) {
              continue;
            }
            AppPreferences.getPreferences(getContext())
                .edit().putBoolean("new_accurate_add_transition", true).apply();
            break;
          }
        }
        return selectedIndex >= 0;
      }
    };

  }

  /**
   * These registrations are undone by release, not by onDetachedFromWindow, which only clears
   * frameTimestamps.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    ExtractMpegFrames.getInstance().addListener(this);
    if (clipManager != null) {
      clipManager.setItemListener(this);
      clipManager.setAdapter(mClipAdapter);
    }
  }

  /**
   * Does nothing after release, because release sets clipManager to null.
   */
  public void attachClipListeners() {
    if (clipManager != null) {
      clipManager.setItemListener(this);
      clipManager.setAdapter(mClipAdapter);
    }
  }

  /**
   * Afterwards scrollToTime returns early and getClipTimestamps returns null, since both need
   * clipManager.
   */
  public void release() {
    ExtractMpegFrames.getInstance().removeListener(this);
    if (clipManager != null) {
      clipManager.setItemListener(null);
      clipManager.removeAdapter(mClipAdapter);
      clipManager = null;
    }

    decorations.clear();

  }

  private RecyclerView.OnScrollListener stateScrollListener =
      new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          // Stored before the switch so timeSinceScrollState sees the new state's start time.
          scrollStateTimes.put(newState, System.currentTimeMillis());
          switch (newState) {
            // IDLE resets the drag state; with a listener set, progressScrollListener is removed
            // only when a clip position can be resolved, otherwise the method returns and leaves
            // it attached.
            case (SCROLL_STATE_IDLE): {
              scrollDistance = 0;
              dragging = false;
              if (clipListener != null) {
                long[] clipTs = getClipTimestamps();
                if (clipTs == null) {
                  AppLog.logError(TAG, "process scroll state changed failed: clipTimestamp == null");
                  return;
                }
                AppLog.logError(TAG, "onScrollStateChanged IDLE: removeOnScrollListener");
                removeOnScrollListener(progressScrollListener);
              }
              break;
            }
            case (SCROLL_STATE_DRAGGING): {
              dragging = true;
              break;
            }
            // Settling, for example after a fling or a smooth scroll, adds progressScrollListener
            // once so the settling motion is reported too.
            case (SCROLL_STATE_SETTLING): {
              removeOnScrollListener(progressScrollListener);
              addOnScrollListener(progressScrollListener);
              break;
            }
            default:
              break;
          }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);

          // Visible decorations are moved against the current scroll offset and dx; every
          // decoration gets setStart(dx).
          Stream.of(decorations).forEach((item) -> {
            if (item != null) {
              if (item.isVisible()) {
                item.setStartOnRow(getCurrentScrollOffset(), dx);
              }
              item.setStart(dx);
            }
          });
        }
      };

  /**
   * Runs on the main looper; each message from onFrameExtracted refreshes the adapter item at
   * arg1.
   */
  private Handler updateHandler =
      new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          int position = msg.arg1;
          long offset = (Long) msg.obj;
          refreshItem(position);
        }
      };

  private RecyclerView.OnScrollListener progressScrollListener =
      new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          // On IDLE the listener gets the resting clip index and time through onScrollIdle.
          if (newState == SCROLL_STATE_IDLE && clipListener != null) {
            long[] clipTs = getClipTimestamps();
            if (clipTs == null) {
              AppLog.logError(TAG, "process scroll state changed failed: clipTimestamp == null");
              return;
            }
            clipListener.onScrollIdle(HorizontalClipsSeekBar.this, (int) clipTs[0], clipTs[1]);
          }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          // Calls without movement, such as after a layout pass, are ignored.
          if (dx == 0 && dy == 0) {
            return;
          }

          // Panels follow before the timestamp check, so they stay in sync even when no clip
          // position can be resolved.
          notifyTrackPanels(dx, dy);

          long[] clipTs = getClipTimestamps();
          if (clipTs == null) {
            AppLog.logError(TAG, "process progress failed: clipTimestamp == null");
            return;
          }

          // Not reset after a forced callback, so once past the threshold every later step until
          // IDLE is forced as well.
          scrollDistance += dx;
          int lastState = getScrollState();
          // With a density of 3, 360dp is 1080 px: a drag that began 200 ms ago and has moved 1100
          // px forces the callback, the same drag after 400 ms does not, and settling needs only
          // the distance.
          boolean shouldNotify =
              (lastState == SCROLL_STATE_DRAGGING || lastState == SCROLL_STATE_SETTLING)
                  && Math.abs(scrollDistance) >= AppUtils.dpToPx(getContext(), 360)
                  // no forced callback once dragging has lasted longer than 300 ms
                  && !(lastState == SCROLL_STATE_DRAGGING && timeSinceScrollState(lastState) > 300);
          notifyScroll((int) clipTs[0], clipTs[1], dx, shouldNotify);
        }
      };

  /**
   * Returns 0 for a state never entered, otherwise the milliseconds since that state was last
   * entered.
   */
  private Long timeSinceScrollState(int newState) {
    if (!scrollStateTimes.containsKey(newState)) {
      return 0L;
    }
    return System.currentTimeMillis() - scrollStateTimes.get(newState);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Cleared so that frames extracted after the view is attached again refresh their items again.
    frameTimestamps.clear();
  }

  public void addTrackPanel(TrackPanel trackPanel) {
    trackPanels.add(trackPanel);
  }

  public void setScrollEnabled(boolean scrollEnabled) {
    this.scrollEnabled = scrollEnabled;
  }

  /**
   * Null panels in the set are skipped.
   */
  private void notifyTrackPanels(int dx, int dy) {
    if (trackPanels != null && trackPanels.size() > 0) {
      for (TrackPanel panel : trackPanels) {
        if (panel != null) {
          panel.syncScrollBy(dx, dy);
        }
      }
    }
  }

  public void refreshAdapter() {
    if (mClipAdapter != null) {
      mClipAdapter.notifyDataSetChanged();
    }

  }

  public void refreshItem(int item) {
    if (mClipAdapter != null) {
      mClipAdapter.notifyItemChanged(item);
    }
  }

  public void addDecoration(TrackItem item) {
    // The contains check keeps the item once in the list, but the listener, starting offset and
    // shock listener are set again on each call.
    if (!decorations.contains(item)) {
      decorations.add(item);
    }
    if (item != null) {
      item.setListener(this);
      item.setDuration(getInitialScrollOffset());
    }
    // Selection border decorations trigger haptic feedback through vibrate.
    if (item instanceof SelectBorderDecoration) {
      ((SelectBorderDecoration) item).setShockListener(this::vibrate);
    }

  }

  private float getInitialScrollOffset() {
    // With no valid item, getCurrentScrollOffset gives -1, max makes it 0, so offset is -540 when
    // halfScreenWidth is 540; a pending saved 1500 then gives 960 instead.
    float offset = Math.max(getCurrentScrollOffset(), 0) - halfScreenWidth;
    if (offset < 0 && pendingState != null && pendingState.pendingScrollOffset > 0) {
      return pendingState.pendingScrollOffset - halfScreenWidth;
    }
    return offset;
  }

  /**
   * Pixel position of the view's middle along the whole strip, falling back to the saved offset
   * and then -1 when the tracker index is outside the adapter.
   */
  public float getCurrentScrollOffset() {
    int dragAxis = positionTracker.getCurrentIndex();
    if (dragAxis <= -1 || dragAxis >= mClipAdapter.getItemCount()) {
      if (pendingState != null && pendingState.pendingScrollOffset != -1) {
        return pendingState.pendingScrollOffset;
      }

      return -1;
    }
    // Adds the tracker's offset inside the current item to that item's offset; item offset 2000
    // plus 120 gives 2120.
    int drawingOffset = positionTracker.computeOffset(halfScreenWidth);
    return (drawingOffset + mClipAdapter.getItemOffset(dragAxis));
  }

  @Override
  public void onFrameExtracted(MediaClip mediaClip, long surfaceTimestampUs,
                               int timestampUs, boolean forceDraw) {
    // Only one timestampUs value is acted on; any other value, or a missing adapter, drops the
    // frame.
    if (mClipAdapter == null || timestampUs != 2) {
      return;
    }
    if (mediaClip == null) {
      return;
    }
    // Matched against each item's getTrackType below to find items of this clip.
    int clipIndex = MediaClipManager.getInstance(getContext()).indexOf(mediaClip);
    // Made relative to the clip start: 5,000,000 on the surface with a start of 2,000,000 gives
    // 3,000,000.
    long surfaceTimestamp = surfaceTimestampUs - mediaClip.getStartTime();
    // Posted to the main looper so the adapter is read on the UI thread.
    updateHandler.post(
        new Runnable() {
          @Override
          public void run() {
            int index = -1;
            // find the item of this clip whose time range contains the frame timestamp
            int count = mClipAdapter.getItemCount();
            // skip the index of the last item because there is no time region
            // beyond the last
            for (int viewIndex = 0; viewIndex < count - 1; viewIndex++) {
              TimestampClip item = mClipAdapter.getItemAt(viewIndex);
              // skip pictures
              if (item instanceof PictureClip) {
                continue;
              }
              if (item.getTrackType() == clipIndex) {
                long leadingStart = item.getStartTime();
                // this call will never cross the boundary
                long trail = mClipAdapter.getItemAt(viewIndex + 1).getStartTime();
                // Both ends are inclusive, so with items starting at 0 and 1,000,000 a frame at
                // exactly 1,000,000 matches the earlier item.
                if (surfaceTimestamp - leadingStart >= 0 && trail - surfaceTimestamp >= 0) {
                  index = viewIndex;
                  break;
                }
              }
            }
            // if the item is not found, fall back to the last item,
            // or to the one before it if the last item is a picture
            if (index < 0) {
              // When nothing matched, the last item is used, or the one before it when the last is
              // a picture.
              int lastPosition = count - 1;
              if (mClipAdapter.getItemAt(lastPosition) instanceof PictureClip) {
                index = lastPosition - 1;
              } else {
                index = lastPosition;
              }
            }

            // duplicate check
            Map<Long, Long> timesPerClip =
                frameTimestamps.get(mediaClip);
            if (timesPerClip == null) {
              timesPerClip = new HashMap<>();
              frameTimestamps.put(mediaClip, timesPerClip);
            }
            // put replaces the stored timestamp for an index already seen without changing the
            // size, so only the first frame for a given clip and item index triggers a refresh.
            int size = timesPerClip.size();
            timesPerClip.put(/*selected position*/(long) index, surfaceTimestampUs);

            if (size != timesPerClip.size()) {
              // what is offset by DIFF; the handler reads only arg1 and obj.
              Message message = new Message();
              message.what = index + DIFF;
              message.arg1 = index;
              message.obj = surfaceTimestamp;
              updateHandler.sendMessage(message);
            }
          }
        });
  }

  @Override
  public void clearOnScrollListeners() {
    // The super call also drops progressScrollListener, which is not added back here.
    super.clearOnScrollListeners();
    List<TrackItem> decorations = this.decorations;
    // keep tracking the scroll state while decorations are attached
    if (decorations != null && decorations.size() > 0) {
      addOnScrollListener(stateScrollListener);
    }
  }

  /**
   * Delay between steps of a stepped scroll; the step methods cancel the DelayHelper once the
   * remaining offset reaches zero.
   */
  private static final int AUTO_SCROLL_TIME_DELAY = 10;
  /**
   * Base step size in pixels, multiplied by one plus each whole 500 pixels of the requested
   * offset.
   */
  private static final int TIME_DELAY = 30;

  /**
   * One stepped scroll at a time; starting another cancels this one.
   */
  DelayHelper scrollTimer;

  private void vibrate() {
    // FLAG_IGNORE_GLOBAL_SETTING asks for feedback even when the system haptic setting is off;
    // failures are only printed.
    try {
      performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
          HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void scrollWithCallback(int offset, HorizontalClipsSeekBar.FinishCallback finishCallback,
                                 boolean vertical, boolean notify) {
    // For 1200 px the step is 30 * (2 + 1) = 90, giving thirteen steps of 90, one of 30, then a
    // final call that finishes with 0; 20 px is below its 30 px step and scrolls at once.
    int max = TIME_DELAY * (Math.abs(offset) / 500 + 1);
    if(scrollTimer!=null){
      scrollTimer.cancel();
    }
    scrollTimer = new DelayHelper();
    // Array so the step lambda can decrement the remaining offset between calls.
    int [] finalOffset = new int[1];
    finalOffset[0] = offset;
    // Only a vertical request with an offset of at least one step is stepped; everything else
    // jumps and finishes with 0 at once.
    if (Math.abs(offset) >= max && vertical) {
      timelineController.lockScroll();
      scrollTimer.postDelayed(AUTO_SCROLL_TIME_DELAY, (loop) -> {
        smoothScrollWithCallback(finalOffset, finishCallback, max, notify, loop);
      });
    } else {
      scrollBy(offset, 0);
      if (notify) {
        notifyTrackPanels(offset, 0);
      }
      if (finishCallback != null) {
        finishCallback.finish(0);
      }
    }
  }

  /**
   * Same stepping as smoothScrollWithCallback but with no callback, always syncing panels, and
   * releasing the lock through TrackClipManager.getInstance.
   */
  private void smoothScrollStep(int [] finalOffset, int unit, long step){
    if (finalOffset[0] == 0 ) {
      scrollTimer.cancel();
      TrackClipManager.getInstance(getContext()).unlockScroll();
      return;
    }


    // Each step moves at most unit pixels in the direction of the remaining offset.
    int cur = clampScrollStep(finalOffset[0], unit);

    finalOffset[0] -= cur;
    scrollBy(cur, 0);
    notifyTrackPanels(cur, 0);
  }

  /**
   * One step of scrollWithCallback; the lock taken there is released here when nothing remains.
   */
  private void smoothScrollWithCallback(int[] offset,
                                        HorizontalClipsSeekBar.FinishCallback callback,
                                        int max,
                                        boolean notify, long time) {
    if (offset[0] == 0 ) {
      scrollTimer.cancel();
      timelineController.unlockScroll();
      if (callback != null) {
        callback.finish(0);
      }
      return;
    }

    int cur = clampScrollStep(offset[0], max);

    offset[0] -= cur;
    scrollBy(cur, 0);
    if (notify) {
      notifyTrackPanels(cur, 0);
    }

    // The callback gets each step's pixel count and, on completion, 0.
    if (callback != null) {
      callback.finish(cur);
    }
  }

  /**
   * Keeps the sign: rest -250 with max 90 gives -90, while rest 40 is returned as is.
   */
  private int clampScrollStep(int rest, int max) {
    return Math.abs(rest) < max ? rest : (rest <= 0 ? -max : max);
  }

  /**
   * Scrolls so the given time of the given clip lands under the middle, and does nothing when the
   * tracker index is outside the adapter.
   */
  public void scrollToTime(int clipIndex, long startingTime, boolean smooth) {
    if (!scrollEnabled) {
      return;
    }
    if (clipManager == null) {
      return;
    }
    float targetPosition = clipManager.getPositionOffset(clipIndex, startingTime);
    int currentIndex = positionTracker.getCurrentIndex();
    if (currentIndex > -1 && currentIndex < mClipAdapter.getItemCount()) {
      // Distance to the target, less where the middle already is and less the clip's track offset;
      // a target at 5000 with item offset 2000, tracker offset 120 and track offset 0 moves 2880
      // px.
      float offset = targetPosition - mClipAdapter.getItemOffset(currentIndex)
          - positionTracker.computeOffset(halfScreenWidth) - clipManager.getTrackOffset(clipIndex);
      if (offset != 0) {
        int max = TIME_DELAY * ((int) Math.abs(offset) / 500 + 1);
        if (!(Math.abs(offset) < max) && smooth) {
          // A running stepped scroll is unlocked and cancelled before the new one takes the lock.
          if (scrollTimer != null) {
            TrackClipManager.getInstance(getContext()).unlockScroll();
            scrollTimer.cancel();
          }
          scrollTimer = new DelayHelper();
          int[] finalOffset = {(int) offset};
          TrackClipManager.getInstance(getContext()).lockScroll();
          scrollTimer.postDelayed(AUTO_SCROLL_TIME_DELAY,
              (step) -> smoothScrollStep(finalOffset, max, step));
        } else {
          int dx = (int) offset;
          scrollBy(dx, 0);
          notifyTrackPanels(dx, 0);
        }
      }
    }
  }

  /**
   * Always an immediate jump, even when scroll is locked.
   */
  public void setTimePosition(int clipIndex, long startingTime) {
    scrollToTime(clipIndex, startingTime, false);
  }

  /**
   * Skips the jump while the controller's scroll lock is held, for example during a stepped
   * scroll.
   */
  public void setTimePositionChecked(int clipIndex, long startingTime) {
    // do not scroll if it's locked
    if(timelineController.isScrollLocked()) {
      AppLog.logError(TAG, "unscrollable, set position with offset");
      return;
    }
    scrollToTime(clipIndex, startingTime, false);
  }

  public void setClipListener(ClipSeekListener clipListener) {
    this.clipListener = clipListener;
  }

  /**
   * forceCallback reaches the listener as its totalOffset argument.
   */
  private void notifyScroll(int clipIndex, long startingTime, int dx, boolean forceCallback) {
    if (clipListener != null) {
      clipListener.onPositionChanged(this, clipIndex, startingTime, dx, forceCallback);
    }
  }

  /**
   * Returns the clip index and time under the middle, or null with no item at the tracker index, a
   * negative clip index, no tracker offsets, or no clip manager.
   */
  public long[] getClipTimestamps() {
    int dragAxis = positionTracker.getCurrentIndex();
    TimestampClip item = mClipAdapter.getItemAt(dragAxis);
    if (item == null) {
      return null;
    }
    int[] lowerUpper = positionTracker.getOffsets();
    int clipIndex = item.getTrackType();
    if (clipIndex < 0 || lowerUpper == null || clipManager == null) {
      return null;
    }
    // The item's time from pixels per second and the tracker's first offset is added to this
    // clip-specific base from the clip manager.
    long startTime = clipManager.getPrevHalfDuration(clipIndex);
    return new long[] {clipIndex,
        (long) (item.toTimestamp(ClipSizeHelper.getPixelsPerSecond(), lowerUpper[0]) + startTime)};
  }

  /**
   * Like getCurrentScrollOffset but with no saved-state fallback, so it is -1 whenever the index
   * is invalid.
   */
  public float getScrollOffset() {
    int dragAxis = positionTracker.getCurrentIndex();
    if (dragAxis <= -1 || dragAxis >= mClipAdapter.getItemCount()) {
      return -1;
    }
    int offset = positionTracker.computeOffset(halfScreenWidth);
    int row = mClipAdapter.getItemOffset(dragAxis);
    return (offset + row);
  }

  static final int DIFF = 1000;

  public interface FinishCallback {

    void finish(int offset);
  }

  /**
   * Every method has an empty body, so a listener overrides only the callbacks it needs.
   */
  public static class ClipSeekListener {

    public void onScrollTo(View view, int clipIndex, long startTime) {
    }

    public void onPositionChanged(View view, int clipIndex, long startTime,
                                  int offset, boolean totalOffset) {

    }

    public void onClipSelected(View view, int clipIndex, int currentClipId) {
    }

    public void onClipReleased(View view, int clipIndex, int currentClipId) {
    }

    public void onTouchDown() {
    }

    public void onTouchUp() {
    }

    public void onEmptyAreaTapped() {

    }

    public void onScrollSettled(View view, int selectedId, long timestamp) {
    }

    public void onScrollIdle(View view, int selectedId, long timestamp) {
    }

    public void onBorderHit(int pos) {
    }
  }

  /**
   * Clip index of the item under the middle, or -1 when there is none.
   */
  public int getCurrentClipId() {
    int dragAxis = positionTracker.getCurrentIndex();
    TimestampClip item = mClipAdapter.getItemAt(dragAxis);
    return item != null ? item.getTrackType() : -1;
  }

  /**
   * Detaches position reporting, stops any fling and pauses the controller's panels, in that
   * order.
   */
  private void stopAutoScroll() {
    removeOnScrollListener(progressScrollListener);
    stopScroll();
    timelineController.pauseAllPanels();
  }

  /**
   * If the item is missing or locked, or there is one clip only, the touch lock is released and
   * nothing else happens.
   */
  private void onClipTapped(int dragAxis) {
    TimestampClip item = mClipAdapter.getItemAt(dragAxis);
    if (item == null || item.isLocked()
        || MediaClipManager.getInstance(getContext()).getClipCount() == 1) {
      touchHandler.setTouchLocked(false);
      return;
    }

    vibrate();

    removeOnScrollListener(progressScrollListener);
    // The clip at the middle can differ from the tapped one; both clip indices go to the listener.
    int currentClipId = positionTracker.getCurrentIndex();
    TimestampClip currentClip = mClipAdapter.getItemAt(currentClipId);

    if (clipListener != null && currentClip != null) {
      clipListener.onClipReleased(this, item.getTrackType(),
          currentClip.getTrackType());
    }
  }

  /**
   * A missing or locked item is treated as a tap on empty space; otherwise the listener gets the
   * pressed clip index and the clip index at the middle.
   */
  private void onClipLongPressed(int dragAxis) {
    TimestampClip item = mClipAdapter.getItemAt(dragAxis);
    if (item == null || item.isLocked()) {
      if (clipListener != null) {
        clipListener.onEmptyAreaTapped();
      }
      return;
    }

    int currentIndex = positionTracker.getCurrentIndex();
    TimestampClip currentClip = mClipAdapter.getItemAt(currentIndex);
    if (clipListener != null && currentClip != null) {
      clipListener.onClipSelected(this, item.getTrackType(),
          currentClip.getTrackType());
    }
  }

  /**
   * For each SelectBorderDecoration the adapter and the decoration select the position, and
   * decoration offsets are updated 200 ms later.
   */
  public void updateBorderPosition(int position) {
    for (TrackItem item : decorations) {
      if (item instanceof SelectBorderDecoration) {
        mClipAdapter.selectItem(position);
        ((SelectBorderDecoration) item).selectIndex(position);
        ViewCompat.postInvalidateOnAnimation(this);

        int delay = 200;
        scheduleUpdate(delay);
      }
    }
  }

  public void scheduleUpdate(int delayMillis) {
    postDelayed(this::updateDecorations, delayMillis);
  }

  /**
   * Offset passed to decorations is the scroll offset less the full width: 2120 with
   * halfScreenWidth 540 gives 1040.
   */
  private void updateDecorations() {
    float duration = getScrollOffset() - 2 * halfScreenWidth;
    Stream.of(decorations).forEach(item -> setDecorationOffset(duration, item));
  }

  /**
   * Redraws only when the value changed, so repeated updates with the same offset cost nothing.
   */
  private void setDecorationOffset(float duration, TrackItem item) {
    // invalidate only when the values are different.
    if (Math.abs(duration - item.getDuration()) > 0) {
      item.setDuration(duration);
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }
}
