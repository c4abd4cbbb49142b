/*
 * Builds the four-column grid shared by the picture and video walls and turns touches on it into
 * selection and preview. A tap on a thumbnail flips the file's selected flag, redraws the cell and
 * reports the change through onFileChecked; a tap on the edit mark goes to onEditClicked. A long
 * press stops scrolling, calls onFileLongPressed and sets longPressed, and the grid's touch
 * listener waits for the finger to lift or the gesture to cancel before it re-enables scrolling
 * and calls onFileReleased. Both click handlers do nothing while the callback is missing or
 * reports a selection already in progress.
 */
package com.jalralin.gallery.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.event.LongPressHintEvent;
import com.jalralin.gallery.adapter.BaseWallAdapter;
import com.jalralin.gallery.mvp.view.WallView;
import com.jalralin.gallery.presenter.BaseGalleryPresenter;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.AppEventBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenvafen.filepicker.entity.MediaFile;

/**
 * Gallery wall of one kind of file. A tap on a thumbnail checks or unchecks the file, a long press
 * previews it until the finger lifts; the subclass passes these on to its own listener.
 */
public abstract class MediaWallFragment<M extends MediaFile, V extends WallView, P extends BaseGalleryPresenter<V, M>> extends BaseWallFragment<M, V, P> {

    protected abstract void onFileChecked(M file, boolean selected);

    protected abstract void onFileLongPressed(M file);

    protected abstract void onFileReleased();

    /**
     * Empty by default, so walls that do not override it ignore the edit mark.
     */
    protected void onEditClicked(M file) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.video_wall_list_view);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(this.mContext));
        // Four columns, matching BaseWallAdapter's cell size of a quarter of the screen width.
        this.layoutManager = new CustomGridLayoutManager(this.mContext, 4);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new BaseWallAdapter<>(this.mContext, this.directoryProvider, true);
        this.adapter.bindToRecyclerView(this.recyclerView);
        showEmptyView();
        addFooterSpace();
        disableItemAnimations();
        attachScrollListener();
        // Setting this listener is what makes BaseWallAdapter.convert show the edit mark and
        // register the thumbnail and edit mark for clicks.
        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view2, int position) {
                // Taps are ignored while the callback already has a selection, so a second file
                // cannot be checked during an ongoing one.
                if (callback == null || callback.hasSelection()) {
                    return;
                }
                // getItem gives null for a position outside the data, which the next check turns
                // into a no-op.
                M file = MediaWallFragment.this.adapter.getItem(position);
                if (file == null) {
                    return;
                }
                if (view2.getId() == R.id.gallery_edit_view) {
                    onEditClicked(file);
                } else if (view2.getId() == R.id.image_thumbnail) {
                    // The flag is flipped on the file itself before redrawing, since convert draws
                    // the checkmark from item.isSelected().
                    boolean newValue = !file.isSelected();
                    // A full cart takes no more files.
                    if (newValue && !callback.isMultiSelect()) {
                        return;
                    }
                    file.setSelected(newValue);
                    MediaWallFragment.this.adapter.notifyItemChanged(position);
                    onFileChecked(file, newValue);
                }
            }
        });
        this.adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view2, int position) {
                if (callback == null || callback.hasSelection()) {
                    return false;
                }
                if (AppPreferences.isShowGalleryLongPressHint(mContext)) {
                    AppEventBus.getInstance().post(new LongPressHintEvent(false));
                }
                M file = MediaWallFragment.this.adapter.getItem(position);
                if (file == null) {
                    return false;
                }
                // The grid stays still while the preview is up; the release below frees it.
                layoutManager.setScrollEnabled(false);
                onFileLongPressed(file);
                longPressed = true;
                // Returning true consumes the long press, so no tap is reported when the finger
                // lifts.
                return true;
            }
        });
        this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                // Checked on ACTION_CANCEL too, so a gesture taken over by a parent still restores
                // scrolling and ends the preview.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && callback != null && longPressed) {
                    layoutManager.setScrollEnabled(true);
                    onFileReleased();
                    longPressed = false;
                }
                // Never intercepts, so the grid and its children still receive every touch.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_all_wall_layout;
    }
}
