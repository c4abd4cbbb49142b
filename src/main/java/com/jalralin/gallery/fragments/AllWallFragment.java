/*
 * Shows the combined video-and-image wall as a grid and turns taps and long presses on its cells
 * into selection calls on the picker callback, which the base class resolves in onAttach.
 * onViewCreated builds the RecyclerView, layout manager and adapter, then runs the base helpers
 * that need the adapter in place. The listeners it adds share the longPressed flag, so a long
 * press keeps scrolling off until the finger lifts. The base class passes presenter data through
 * isValidFileList, which here rejects any list holding something other than VideoOrImageFile. A
 * RefreshAllWallEvent reloads the whole wall through the presenter.
 */
package com.jalralin.gallery.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.LongPressHintEvent;
import com.jalralin.event.RefreshAllWallEvent;
import com.jalralin.exception.WallItemCastException;
import com.jalralin.gallery.adapter.AllWallAdapter;
import com.jalralin.gallery.presenter.AllWallPresenter;
import com.jalralin.gallery.mvp.view.AllWallView;
import com.jalralin.gallery.ui.SpaceItemDecoration;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.widget.CustomGridLayoutManager;
import com.jalralin.utils.AppEventBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.crashlytics.android.Crashlytics;
import com.zenvafen.filepicker.entity.VideoOrImageFile;
import com.zenvafen.filepicker.callback.VideoOrImageSelectListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class AllWallFragment extends BaseWallFragment<VideoOrImageFile, AllWallView, AllWallPresenter> implements AllWallView {
    /**
     * Log tag returned by getTAG and used when isValidFileList reports a bad list.
     */
    private final String tag;

    public AllWallFragment() {
        this.tag = "AllWallFragment";
    }

    @Override
    protected AllWallPresenter onCreatePresenter(AllWallView view) {
        return newPresenter(view);
    }

    /**
     * A subclass may override this to supply another presenter; onCreatePresenter only delegates
     * here.
     */
    protected AllWallPresenter newPresenter(AllWallView view) {
        return new AllWallPresenter(view);
    }

    @Override
    protected Class getFilePickerClass() {
        return VideoOrImageSelectListener.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.video_wall_list_view);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(this.mContext));
        this.layoutManager = new CustomGridLayoutManager(this.mContext, 4);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The adapter must exist before the base helpers below run, since showEmptyView,
        // addFooterSpace and the click listeners all act on it.
        this.adapter = new AllWallAdapter(this.mContext, this.directoryProvider, true, 9);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.bindToRecyclerView(this.recyclerView);
        // This must run before any base method calls showEmptyText, which reads views out of the
        // adapter's empty view; the wall starts with the progress indicator shown.
        showEmptyView();
        addFooterSpace();
        disableItemAnimations();
        attachScrollListener();
        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view2, int position) {
                // While the callback reports a selection, taps on cells do nothing.
                if (AllWallFragment.this.callback.hasSelection()) {
                    return;
                }
                int id = view2.getId();
                // Any child other than the edit view or the thumbnail is ignored; a tap on the
                // edit view passes its file to the one-argument onSelected instead of toggling it.
                if (id != R.id.gallery_edit_view) {
                    if (id == R.id.image_thumbnail && AllWallFragment.this.adapter != null && AllWallFragment.this.callback != null) {
                        VideoOrImageFile videoFile = AllWallFragment.this.adapter.getItem(position);
                        if (videoFile == null) {
                            return;
                        }
                        // Deselecting always goes through; selecting only does when the callback's
                        // multi-select flag is on, which the base class sets in
                        // setPickerSelectable.
                        boolean newValue = !videoFile.isSelected();
                        // Selecting is refused once the picker can take no more items
                        if (newValue && !AllWallFragment.this.callback.isMultiSelect()) {
                            return;
                        }
                        videoFile.setSelected(newValue);
                        // Only the tapped cell is rebound, and the base class turns off change
                        // animations, so the toggle redraws in place.
                        AllWallFragment.this.adapter.notifyItemChanged(position);
                        ((VideoOrImageSelectListener) AllWallFragment.this.callback).onSelected(videoFile, newValue);
                        return;
                    }
                    return;
                }
                VideoOrImageFile mediaFile = AllWallFragment.this.adapter.getItem(position);
                ((VideoOrImageSelectListener) AllWallFragment.this.callback).onSelected(mediaFile);
            }
        });
        this.adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view2, int position) {
                // Returning false leaves the long press unhandled when nothing is wired up or a
                // selection is already active.
                if (AllWallFragment.this.adapter == null || AllWallFragment.this.callback == null || AllWallFragment.this.callback.hasSelection()) {
                    return false;
                }
                if (AppPreferences.isShowGalleryLongPressHint(AllWallFragment.this.mContext)) {
                    // The hint event is posted before the item lookup, so it goes out even when
                    // the item turns out to be null.
                    AppEventBus.getInstance().post(new LongPressHintEvent(false));
                }
                VideoOrImageFile fileInfo = AllWallFragment.this.adapter.getItem(position);
                if (fileInfo == null) {
                    return false;
                }
                // Scrolling stays off and longPressed stays true until the touch listener below
                // sees the gesture end; there both are undone and the selection is cleared.
                AllWallFragment.this.layoutManager.setScrollEnabled(false);
                ((VideoOrImageSelectListener) AllWallFragment.this.callback).onDeselected(fileInfo);
                AllWallFragment.this.longPressed = true;
                return true;
            }
        });
        this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Always returns false, so touches still reach the grid and its cells; the
                // listener only watches for the end of a long press.
                int action = e.getAction();
                // 1 = ACTION_UP, 3 = ACTION_CANCEL: the long press has ended
                if (action != 1 && action != 3) {
                    return false;
                }
                if (AllWallFragment.this.callback != null && AllWallFragment.this.longPressed) {
                    AllWallFragment.this.layoutManager.setScrollEnabled(true);
                    ((VideoOrImageSelectListener) AllWallFragment.this.callback).clearSelection();
                    AllWallFragment.this.longPressed = false;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean isValidFileList(List list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        int originalSize = list.size();
        int errorSize = 0;
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (!(object instanceof VideoOrImageFile)) {
                errorSize++;
            }
        }
        if (errorSize > 0) {
            AppLog.logError(this.tag, "checkFileType: VideoOrImageFile originalSize=" + originalSize + " errorSize=" + errorSize);
            Crashlytics.logException(new WallItemCastException());
            return false;
        }
        return true;
    }

    @Subscribe
    public void onEvent(RefreshAllWallEvent msg) {
        this.mPresenter.refreshAll();
    }

    @Override
    protected int getWallType() {
        // Type 2 is the value the base class event handlers match to AllWallFragment, and it is
        // passed to the presenter's getDirectory to pick this wall's directory.
        return 2;
    }

    @Override
    protected String getTAG() {
        return this.tag;
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_all_wall_layout;
    }
}
