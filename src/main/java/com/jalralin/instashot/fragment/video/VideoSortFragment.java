/*
 * Shows the project's clips as a horizontal row of draggable thumbnails and routes user actions to
 * the presenter. The presenter pushes the list in through showVideos, which replaces the adapter.
 * Taps go through ItemClickSupport to selectClip. Drags start only through startDrag, since
 * long-press dragging is off, and move one step at a time in DragCallback. On release, clearView
 * reports the whole move to the adapter, and onDrop passes it to moveClip. mLocked, set by
 * lockList, blocks both new selections and new drags.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.DragThumbnailAdapter;
import com.jalralin.instashot.filter.ui.ItemClickSupport;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.itemtouch.DragListener;
import com.jalralin.itemtouch.ItemActionHost;
import com.jalralin.mvp.presenter.VideoSortPresenter;
import com.jalralin.mvp.view.VideoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The clip order screen (VideoSortPresenter): the clips as thumbnails; tapping one shows it in the
 * player, dragging the enlarged one sideways moves it to a new place in the project. Apply and
 * back close the screen.
 */
public class VideoSortFragment extends VideoEditBaseFragment<VideoListView, VideoSortPresenter>
        implements VideoListView, DragListener, ItemActionHost.ItemClickListener {

    @BindView(R.id.sort_list)
    RecyclerView mSortList;

    private DragThumbnailAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set only by lockList and never cleared in this class; selectClip and startDrag check it.
     */
    private boolean mLocked;

    @Override
    protected VideoSortPresenter createPresenter(VideoListView view) {
        return new VideoSortPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_sort_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoSortFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSortList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mItemTouchHelper = new ItemTouchHelper(new DragCallback());
        mItemTouchHelper.attachToRecyclerView(mSortList);
        ItemClickSupport.get(mSortList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View v) {
                selectClip(position);
            }
        });
    }

    /**
     * The tapped clip becomes the enlarged one and plays alone.
     */
    private void selectClip(int position) {
        // Taps are ignored before the first showVideos, once the list is locked, or for a negative
        // position such as RecyclerView.NO_POSITION.
        if (mAdapter == null || mLocked || position < 0) {
            return;
        }
        // The previous selection is read before it is overwritten so the presenter gets both, e.g.
        // old 0 and new 2 when the third thumbnail is tapped.
        int old = mAdapter.getSelectedPosition();
        mAdapter.setSelectedPosition(position);
        mPresenter.selectPosition(old, position);
    }

    @OnClick({R.id.btn_apply})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_apply) {
            mPresenter.onConfirm();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Back runs the same confirm as apply, and its result decides whether back is consumed.
        return mPresenter.onConfirm();
    }

    // DragListener / ItemClickListener of DragThumbnailAdapter

    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        // This is the only way a drag starts, because DragCallback disables long-press dragging.
        if (!mLocked) {
            mItemTouchHelper.startDrag(holder);
        }
    }

    @Override
    public void onDragging(RecyclerView.ViewHolder holder, int fromPosition, int toPosition) {
    }

    @Override
    public void onDrop(int fromPosition, int toPosition) {
        // Hands the whole move, from start to end position, to the presenter once per drag.
        mPresenter.moveClip(fromPosition, toPosition);
    }

    /**
     * A tap on the enlarged thumbnail plays its clip from the start.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int position, View view) {
        mPresenter.resetPlayback(position);
    }

    // VideoListView

    @Override
    public void showVideos(List<? extends VideoClip> videoItems, int changeIndex) {
        // The adapter gets its own copy of the list, so its drag reordering does not reorder the
        // presenter's list; a new adapter is built on every call.
        mAdapter = new DragThumbnailAdapter(new ArrayList<VideoClip>(videoItems), this, this);
        // A negative changeIndex is clamped to 0, so the first clip is selected.
        mAdapter.setSelectedPosition(Math.max(0, changeIndex));
        mSortList.setAdapter(mAdapter);
    }

    @Override
    public void selectVideo(int position) {
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(position);
        }
    }

    @Override
    public int getSelectedIndex() {
        return mAdapter != null ? mAdapter.getSelectedPosition() : -1;
    }

    @Override
    public void scrollToVideo(int playingItem) {
        mSortList.smoothScrollToPosition(playingItem);
    }

    /**
     * The order is final: no more drags.
     */
    @Override
    public void lockList() {
        mLocked = true;
    }

    @Override
    public void notifyChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPositionText(String text) {
        showError(text);
    }

    @Override
    public void setVideoOffset(int clipIndex, long timeUs) {
        setTrackOffset(clipIndex, timeUs);
    }

    /**
     * Moves the dragged thumbnail one place at a time; on release the adapter reports the drop
     * from where the drag began to where it ended.
     */
    private class DragCallback extends ItemTouchHelper.Callback {
        /**
         * Adapter position where the current drag began; -1 while no drag is in progress.
         */
        private int dragFrom = -1;
        /**
         * Latest target position reached by the current drag; -1 while none.
         */
        private int dragTo = -1;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only horizontal drags are allowed; the swipe flags are 0, so swiping is off and
            // onSwiped stays empty.
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Only the first move of a drag records its start; later moves only update dragTo,
            // e.g. moves 1→2 then 2→3 leave dragFrom 1 and dragTo 3.
            if (dragFrom == -1) {
                dragFrom = from;
            }
            dragTo = to;
            mAdapter.notifyDragging(source, from, to);
            // The adapter's answer tells ItemTouchHelper whether the move took place.
            return mAdapter.moveItem(from, to);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // A drag that never moved, or ended where it began, reports no drop; both positions
            // are reset either way for the next drag.
            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                mAdapter.notifyDrop(dragFrom, dragTo);
            }
            dragFrom = -1;
            dragTo = -1;
        }
    }
}
