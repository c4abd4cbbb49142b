/*
 * Binds a list of video clips to thumbnail rows in a RecyclerView and lets the user drag the
 * selected clip to reorder the list. Each bind loads the thumbnail through the shared thumbnail
 * cache and sizes the row by whether it sits at selectedPosition. It attaches a touch listener
 * only to the selected row. That listener turns a short tap into an item click, and a horizontal
 * move past the touch slop into a drag started through dragListener. During a drag, moveItem swaps
 * entries in the caller's clip list and keeps selectedPosition on the moved clip, while
 * notifyDragging and notifyDrop pass progress on to dragListener.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.itemtouch.DragListener;
import com.jalralin.itemtouch.ItemActionHost.ItemClickListener;
import com.jalralin.itemtouch.ItemTouchAdapter;
import com.jalralin.itemtouch.ItemTouchViewHolder;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.R;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.TimeFormatter;
import com.jalralin.utils.VideoThumbnailCache;

import java.util.Collections;
import java.util.List;

/**
 * Shows the clip thumbnails and lets the selected one be dragged to reorder the clips.
 */
public class DragThumbnailAdapter extends RecyclerView.Adapter<DragThumbnailAdapter.ThumbnailViewHolder>
        implements ItemTouchAdapter {

    /**
     * Holds the thumbnail, its border and the labels of one clip.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchViewHolder {

        /**
         * The only view in the row that gets the tap and drag touch listener.
         */
        protected final ImageView thumbnailView;
        /**
         * Resized together with the thumbnail; its selected state is set only for the selected
         * clip.
         */
        protected final ImageView thumbnailBorder;
        protected final TextView durationText;
        /**
         * Visible only for image clips.
         */
        protected final ImageView signView;
        /**
         * Shows the clip volume as a percentage, or nothing for image clips.
         */
        protected final TextView volumeText;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail_view);
            thumbnailBorder = (ImageView) itemView.findViewById(R.id.thumbnail_border);
            durationText = (TextView) itemView.findViewById(R.id.textview_clip_duration);
            signView = (ImageView) itemView.findViewById(R.id.thumbnail_image_sign);
            volumeText = (TextView) itemView.findViewById(R.id.textview_clip_volume);
        }

        /**
         * Left empty, so being picked up or released by the drag helper changes no view here; the
         * selected look comes only from updateItemLayout.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    /**
     * The caller's list itself, kept by reference, so moveItem and removeItem change the order the
     * caller sees.
     */
    private final List<VideoClip> items;
    private final DragListener dragListener;
    private final ItemClickListener clickListener;

    /**
     * Width and height in pixels, 72 dp, requested from the thumbnail cache for every clip.
     */
    private int thumbSize;

    /**
     * Adapter position of the selected clip; only that row is enlarged and can be tapped or
     * dragged. Starts at the first clip.
     */
    private int selectedPosition = 0;

    /**
     * Application-wide context, used only for dp-to-pixel conversions.
     */
    private Context context;

    public DragThumbnailAdapter(List<VideoClip> items,
                                DragListener listener,
                                ItemClickListener clickListener) {
        this.items = items;
        this.dragListener = listener;
        this.clickListener = clickListener;
        this.context = InstashotApplication.getAppContext();
        this.thumbSize = AppUtils.dpToPx(context, 72);
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Inflates a row without attaching it, since RecyclerView attaches the returned view itself.
     */
    public ThumbnailViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drag_image_item_layout, parent, false);
        return new ThumbnailViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final ThumbnailViewHolder holder, int position) {
        populateItem(holder, position);
    }

    /**
     * The touch listener is set or cleared on every bind because a recycled holder would otherwise
     * keep the listener of the row it showed before.
     */
    public void populateItem(final ThumbnailViewHolder holder, int position) {
        VideoClip clip = items.get(position);

        holder.signView.setVisibility(clip.isImage() ? View.VISIBLE : View.GONE);

        VideoThumbnailCache.getInstance().loadThumbnail(clip, holder.thumbnailView, thumbSize, thumbSize);

        updateItemLayout(holder, position);

        holder.durationText.setText(TimeFormatter.formatSeconds(clip.getDuration()));
        if (clip.isImage()) {
            holder.volumeText.setText("");
        } else {
            // Volume times 100, truncated toward zero: 0.75 shows "75%", 0.333 shows "33%".
            holder.volumeText.setText(String.format("%d%%", (int) (clip.getVolume() * 100.0f)));
        }

        if (selectedPosition == position) {
            holder.thumbnailView.setOnTouchListener(new View.OnTouchListener() {

                // Bit set of the actions seen in the current gesture; ACTION_DOWN is 0, so only UP
                // (1) and MOVE (2) leave a mark.
                private int touchActions = 0;
                private PointF downPoint = new PointF();
                private PointF currentPoint = new PointF();
                // Platform touch slop in pixels; horizontal movement at or below it counts as no
                // movement.
                private int touchSlop = ViewConfiguration.getTouchSlop();

                // Action flags collected by a plain tap (down, then up without a move)
                private int dragMode = 0x00000001;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppLog.logError("DragThumbnailAdapter", "Action= " + MotionEventCompat.getActionMasked(event));

                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            // OR-ing ACTION_DOWN (0) leaves the flags unchanged; the down point is
                            // kept for the later distance checks.
                            this.touchActions |= MotionEvent.ACTION_DOWN;
                            this.downPoint.set(event.getX(), event.getY());

                            // Stops the RecyclerView from taking the gesture for scrolling while
                            // the finger rests on the selected thumbnail.
                            ViewParent parent = holder.itemView.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            this.touchActions |= MotionEvent.ACTION_UP;
                            this.currentPoint.set(event.getX(), event.getY());

                            // A plain tap, or any gesture whose up point lies within the slop of
                            // the down point horizontally, counts as a click.
                            if (this.isDragAllowed()) {
                                if (clickListener != null) {
                                    clickListener.onItemClick(null, holder, holder.getAdapterPosition(), v);
                                }
                            }
                            // Clears the flags so the next gesture starts from zero.
                            this.touchActions = 0x00000000;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            this.touchActions |= MotionEvent.ACTION_MOVE;

                            // Drag starts only while this holder still shows the selected clip and
                            // the finger has moved horizontally past the slop; the parent may
                            // intercept again so the drag can take over.
                            if (holder.getAdapterPosition() == selectedPosition) {
                                ViewParent moveParent = holder.itemView.getParent();
                                if (moveParent != null && Math.abs(downPoint.x - event.getX()) > touchSlop) {
                                    moveParent.requestDisallowInterceptTouchEvent(false);
                                    dragListener.startDrag(holder);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Consuming every event keeps the down, move and up events coming to this
                    // view.
                    return true;
                }

                // With a slop of 8 px: down and up at x=100 gives flags 1, equal to dragMode, so
                // true. Down at 100, some moves, up at 105 gives flags 3, but 5 px is within the
                // slop, so still true. Up at 120 instead gives false.
                protected boolean isDragAllowed() {
                    return (this.touchActions == this.dragMode) || !this.isMoveEnough();
                }

                // Only the x distance between the down and up points is compared, so vertical
                // movement never counts.
                protected boolean isMoveEnough() {
                    if (Math.abs(this.downPoint.x - this.currentPoint.x) > this.touchSlop) {
                        AppLog.logError("DragThumbnailAdapter", "enabledActionMove= true");
                        return true;
                    }
                    AppLog.logError("DragThumbnailAdapter", "enabledActionMove= false");
                    return false;
                }
            });

        } else {
            holder.thumbnailView.setOnTouchListener(null);
        }
    }

    /**
     * Sizes the thumbnail and border to 64 dp for the selected row and 48 dp for the others, and
     * sets the label margins to match. Returns without change if the holder or either image view
     * is null.
     */
    protected void updateItemLayout(ThumbnailViewHolder holder, int position) {
        if (holder == null || holder.thumbnailView == null || holder.thumbnailBorder == null) {
            return;
        }

        int dp = selectedPosition == position ? 64 : 48;

        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) holder.thumbnailView.getLayoutParams();
        layoutParams1.width = AppUtils.dpToPx(this.context, dp);
        layoutParams1.height = AppUtils.dpToPx(this.context, dp);
        holder.thumbnailView.setLayoutParams(layoutParams1);

        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) holder.thumbnailBorder.getLayoutParams();
        layoutParams2.width = AppUtils.dpToPx(this.context, dp);
        layoutParams2.height = AppUtils.dpToPx(this.context, dp);
        holder.thumbnailBorder.setLayoutParams(layoutParams2);

        holder.thumbnailBorder.setSelected(selectedPosition == position);

        // These params objects are changed in place on the views that already hold them.
        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) holder.durationText.getLayoutParams();
        FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) holder.signView.getLayoutParams();
        FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) holder.volumeText.getLayoutParams();

        if (selectedPosition != position) {
            layoutParams3.bottomMargin = AppUtils.dpToPx(this.context, 17f);
            layoutParams3.setMarginEnd(AppUtils.dpToPx(this.context, 8));

            layoutParams5.bottomMargin = AppUtils.dpToPx(this.context, 32f);
            layoutParams5.setMarginEnd(AppUtils.dpToPx(this.context, 8));

            layoutParams4.topMargin = AppUtils.dpToPx(this.context, 17f);
            layoutParams4.setMarginStart(AppUtils.dpToPx(this.context, 8));
        } else {
            layoutParams3.bottomMargin = AppUtils.dpToPx(this.context, 10f);
            layoutParams3.setMarginEnd(AppUtils.dpToPx(this.context, 10));

            layoutParams5.bottomMargin = AppUtils.dpToPx(this.context, 25f);
            layoutParams5.setMarginEnd(AppUtils.dpToPx(this.context, 10));

            layoutParams4.topMargin = AppUtils.dpToPx(this.context, 10f);
            layoutParams4.setMarginStart(AppUtils.dpToPx(this.context, 10));
        }
        holder.durationText.setLayoutParams(layoutParams3);
    }

    @Override
    public void removeItem(int position) {
        // Removes the clip from the caller's list and reports one removal; selectedPosition is
        // left as it was.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // Keeps the selection on the dragged clip: moving the selected clip from 2 to 3 makes
        // selectedPosition 3.
        if (fromPosition == selectedPosition) {
            selectedPosition = toPosition;
        }
        // Exchanges the two entries rather than shifting the ones between them.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void notifyDragging(RecyclerView.ViewHolder source, int fromPosition, int toPosition) {
        // Progress is passed on only when the move does not start at the selected position.
        if (dragListener != null && fromPosition != selectedPosition) {
            dragListener.onDragging(source, fromPosition, toPosition);
        }
    }

    @Override
    public void notifyDrop(int fromPosition, int toPosition) {
        if (dragListener != null) {
            dragListener.onDrop(fromPosition, toPosition);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row so the old and new selected rows change size, margins and touch
        // listener.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The id is the current position, so a clip's id changes when it moves.
     */
    public long getItemId(int position) {
        return position;
    }

}
