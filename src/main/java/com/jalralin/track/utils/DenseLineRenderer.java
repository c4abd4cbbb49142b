package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.jalralin.baseutils.utils.AppVersionInfo;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.track.TrackItem;
import com.jalralin.track.clip.TrackTimeUtils;

import java.util.List;

/**
 * Renders the "dense lines" (music/record area) in the track view.
 */
public class DenseLineRenderer extends TrackItem {
  // Configure / layout constants -------------------------------------------------------------
  private static final String TAG = "DenseLine";

  // Source data -------------------------------------------------------------------------------
  private List<AudioClip> audioClips;
  /**
   * Reused for every clip; its colour is reset before each drawRect.
   */
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float scrollX = 0;

  /** Upper time limit for the drawn clips. */
  private long maxTime ;

  // Cached context / screen information -------------------------------------------------------
  private final float screenWidth;
  private Context context;

  // Temporary reusable buffer to avoid allocations every frame --------------------------------
  private final int[] cachedRect = new int[4];

  // Pre-calculated drawing offsets ------------------------------------------------------------
  /** Horizontal starting point for the timeline (in pixels). */
  private final float timelineStartX;
  /** Vertical offset applied to the canvas before drawing. */
  private final float verticalPadding;
  /** Gap between neighboring rows. */
  private final float rowSpacing;
  /** Height of an individual line (row). */
  private final float lineHeight;

  public DenseLineRenderer(Context context, List<AudioClip> audioClips, long maxTime) {
    // Fixed at construction and used as the visible width when culling clips, so it does not
    // follow later size changes.
    this.screenWidth = AppVersionInfo.getScreenWidth(context);
    // timeline start point - used as origin for every time-to-pixel calculation
    this.timelineStartX = TrackTimeUtils.getStartOffset();
    // Pre-compute sizes that depend on density (dp conversion only once per instance)
    this.verticalPadding = dpToPx(context, 4);
    this.rowSpacing = dpToPx(context, 3);
    this.lineHeight = dpToPx(context, 4);

    this.context = context;
    this.audioClips = audioClips;
    this.maxTime = maxTime;
  }

  /** Convert dp to px. */
  private static float dpToPx(Context context, float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }

  /**
   * Calculate the rectangle for the given clip/time window. The method re-uses the
   * {@link #cachedRect} array, therefore caller should copy values if keeping the result for
   * later use.
   *
   * @param begin start timestamp
   * @param end   end timestamp
   * @param row   row index
   * @return reference to {@link #cachedRect} or {@code null} if rectangle is outside the viewport
   */
  private int[] calcRect(long begin, long end, int row) {
    // Also drops clips that the maxTime clamp leaves ending at or before their start.
    if (begin >= end) {
      // invalid window
      return null;
    }

    // These are content coordinates, not screen coordinates. draw() shifts the canvas by -scrollX,
    // so visibility is tested against [scrollX, scrollX + screenWidth).
    int left = (int) (timelineStartX + TrackTimeUtils.timestampToOffset(begin));
    int right = (int) (timelineStartX + TrackTimeUtils.timestampToOffset(end));

    int top = (int) (rowSpacing + lineHeight) * (3 - row);
    int bottom = (int) (lineHeight + top);

    // clipping - if completely outside the visible region, return null
    if (left >= (scrollX + screenWidth) || right <= scrollX) {
      return null;
    }

    // The shared array is overwritten on every call; draw() reads it before asking for the next
    // clip.
    cachedRect[0] = left;
    cachedRect[1] = top;
    cachedRect[2] = right;
    cachedRect[3] = bottom;
    return cachedRect;
  }

  @Override
  public void setStartOnRow(float startX, int row) {
    this.scrollX = startX + row;
  }

  @Override
  public void setDuration(float duration) {
    this.scrollX = duration;
  }

  @Override
  public void setStart(float dx) {
    this.scrollX += dx;
  }

  @Override
  public float getDuration() {
    return scrollX;
  }

  @Override
  public void setRowAndColumn(int row, int col, int column) {
    // no-op
  }

  @Override
  public void draw(Canvas canvas) {
    // Read once so every clip in this frame is clamped to the same limit.
    final long localMax = maxTime;
    // Paired with restore() so the scroll translation does not leak into later drawing on this
    // canvas.
    canvas.save();
    // Move viewport to the correct position (note: x component is negative so objects move left)
    canvas.translate(-scrollX, verticalPadding);
    for (AudioClip clip : audioClips) {
      if (clip == null) {
        continue;
      }

      // A clip starting at or after maxTime gets an empty window and is skipped.
      long endTime = Math.min(clip.getEndTime(), localMax);
      int[] rect = calcRect(clip.getStartTime(), endTime, clip.row);

      if (rect == null) {
        continue;
      }

      // Type 2 gets the record colour and every other type the music colour; the colour is
      // resolved per clip on every frame.
      if (clip.sourceType == 2) {
        paint.setColor(ContextCompat.getColor(context, R.color.bg_track_record_color));
      } else {
        paint.setColor(ContextCompat.getColor(context, R.color.bg_track_music_color));
      }
      canvas.drawRect(rect[0], rect[1], rect[2], rect[3], paint);
    }
    canvas.restore();
  }
}
