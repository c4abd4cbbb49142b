package com.jalralin.gallery.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.LongPressHintEvent;
import com.jalralin.exception.WallItemCastException;
import com.jalralin.gallery.adapter.BaseWallAdapter;
import com.jalralin.gallery.mvp.view.VideoWallView;
import com.jalralin.gallery.presenter.VideoWallPresenter;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.AppEventBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.crashlytics.android.Crashlytics;
import com.zenvafen.filepicker.callback.VideoSelectListener;
import com.zenvafen.filepicker.entity.VideoFile;

import java.util.List;

/**
 * Gallery wall of the videos (wall type 0). A tap on a thumbnail checks or unchecks the video, the
 * edit mark opens it for import, a long press previews it until the finger lifts.
 */
public class VideoWallFragment extends BaseWallFragment<VideoFile, VideoWallView, VideoWallPresenter> implements VideoWallView {
    private final String tag = "VideoWallFragment";

    @Override
    protected VideoWallPresenter onCreatePresenter(VideoWallView view) {
        return new VideoWallPresenter(view);
    }

    @Override
    protected Class getFilePickerClass() {
        return VideoSelectListener.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.video_wall_list_view);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(this.mContext));
        this.layoutManager = new CustomGridLayoutManager(this.mContext, 4);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new BaseWallAdapter<>(this.mContext, this.directoryProvider, true);
        this.adapter.bindToRecyclerView(this.recyclerView);
        showEmptyView();
        addFooterSpace();
        disableItemAnimations();
        attachScrollListener();
        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view2, int position) {
                if (callback == null || callback.hasSelection()) {
                    return;
                }
                VideoFile file = VideoWallFragment.this.adapter.getItem(position);
                if (file == null) {
                    return;
                }
                if (view2.getId() == R.id.gallery_edit_view) {
                    ((VideoSelectListener) callback).onSelected(file);
                } else if (view2.getId() == R.id.image_thumbnail) {
                    boolean newValue = !file.isSelected();
                    // A full cart takes no more files.
                    if (newValue && !callback.isMultiSelect()) {
                        return;
                    }
                    file.setSelected(newValue);
                    VideoWallFragment.this.adapter.notifyItemChanged(position);
                    ((VideoSelectListener) callback).onSelected(file, newValue);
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
                VideoFile file = VideoWallFragment.this.adapter.getItem(position);
                if (file == null) {
                    return false;
                }
                // The grid stays still while the preview is up; the release below frees it.
                layoutManager.setScrollEnabled(false);
                ((VideoSelectListener) callback).onDeselected(file);
                longPressed = true;
                return true;
            }
        });
        this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && callback != null && longPressed) {
                    layoutManager.setScrollEnabled(true);
                    ((VideoSelectListener) callback).clearSelection();
                    longPressed = false;
                }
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
    protected boolean isValidFileList(List<VideoFile> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        for (Object object : list) {
            if (!(object instanceof VideoFile)) {
                AppLog.logError(tag, "checkFileType: not a VideoFile " + object);
                Crashlytics.logException(new WallItemCastException());
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getWallType() {
        return 0;
    }

    @Override
    protected String getTAG() {
        return tag;
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_all_wall_layout;
    }
}
