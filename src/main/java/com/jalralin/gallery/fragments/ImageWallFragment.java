package com.jalralin.gallery.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.LongPressHintEvent;
import com.jalralin.exception.WallItemCastException;
import com.jalralin.gallery.adapter.BaseWallAdapter;
import com.jalralin.gallery.mvp.view.WallView;
import com.jalralin.gallery.presenter.ImageWallPresenter;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.AppEventBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.crashlytics.android.Crashlytics;
import com.zenvafen.filepicker.callback.ImageSelectListener;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

/**
 * Gallery wall of the pictures (wall type 1). A tap on a thumbnail checks or unchecks the picture,
 * a long press previews it until the finger lifts.
 */
public class ImageWallFragment extends BaseWallFragment<ImageFile, WallView, ImageWallPresenter> {
    private final String tag = "ImageWallFragment";

    @Override
    protected ImageWallPresenter onCreatePresenter(WallView view) {
        return new ImageWallPresenter(view);
    }

    @Override
    protected Class getFilePickerClass() {
        return ImageSelectListener.class;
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
                ImageFile file = ImageWallFragment.this.adapter.getItem(position);
                if (file == null) {
                    return;
                }
                if (view2.getId() == R.id.image_thumbnail) {
                    boolean newValue = !file.isSelected();
                    // A full cart takes no more files.
                    if (newValue && !callback.isMultiSelect()) {
                        return;
                    }
                    file.setSelected(newValue);
                    ImageWallFragment.this.adapter.notifyItemChanged(position);
                    ((ImageSelectListener) callback).onSelected(file, newValue);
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
                ImageFile file = ImageWallFragment.this.adapter.getItem(position);
                if (file == null) {
                    return false;
                }
                // The grid stays still while the preview is up; the release below frees it.
                layoutManager.setScrollEnabled(false);
                ((ImageSelectListener) callback).onSelected(file);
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
                    ((ImageSelectListener) callback).clearSelection();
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
    protected boolean isValidFileList(List<ImageFile> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        for (Object object : list) {
            if (!(object instanceof ImageFile)) {
                AppLog.logError(tag, "checkFileType: not an ImageFile " + object);
                Crashlytics.logException(new WallItemCastException());
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getWallType() {
        return 1;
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
