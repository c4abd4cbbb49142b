/*
 * Shows the recent audio list and switches between play mode and edit mode, with the mode kept in
 * the adapter. The SelectionPresenter built in onViewCreated owns the selection and the loading of
 * data. It calls back into this fragment through setClipDuration to redraw rows and through
 * setClipSelected to update the count and the delete button. loadRecent runs when the view is
 * created and each time the fragment is shown again, and it leaves edit mode if it was on.
 * mPresenter.onDestroy is called when the view goes.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.AudioRecentAdapter;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.jalralin.mvp.presenter.ClipThumbnails;
import com.jalralin.mvp.presenter.MediaItemDbHelper;
import com.jalralin.mvp.presenter.SelectionPresenter;
import com.jalralin.mvp.view.ClipListView;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.room.entity.AudioItem3;
import com.jalralin.room.entity.RecentAudio;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used audio, newest first (SelectionPresenter over the recent list). A tap previews
 * a track in the music screen's panel; "Edit" turns the rows into a selection (one by one or all)
 * whose tracks "Delete" takes off the list.
 */
public class AudioRecentFragment extends BaseFragment implements ClipListView, ClipThumbnails {

    @BindView(R.id.recent_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.recent_edit)
    TextView mEditButton;
    @BindView(R.id.recent_select_all)
    TextView mSelectAllButton;
    @BindView(R.id.recent_delete)
    ImageView mDeleteButton;
    @BindView(R.id.recent_selected_count)
    TextView mSelectedCountText;
    @BindView(R.id.recent_empty)
    TextView mEmptyView;

    private SelectionPresenter mPresenter;
    private AudioRecentAdapter mAdapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_audio_recent_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is passed twice, once as ClipListView and once as ClipThumbnails, and the
        // adapter is given the same presenter.
        mPresenter = new SelectionPresenter(mContext, this, this);
        mAdapter = new AudioRecentAdapter(mContext, this, mPresenter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                onRecentItemClick(position);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        loadRecent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadRecent();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onDestroy();
    }

    private void loadRecent() {
        mPresenter.prepareCover(new MediaItemDbHelper.QueryAllCallback() {
            @Override
            public void queryAll(List<AudioItem3> list) {
                // Edit mode is turned off before the new songs replace the list, so the edit bar
                // is reset along with them.
                if (mAdapter.isEditMode()) {
                    setEditMode(false);
                }
                mAdapter.setSongs(new ArrayList<RecentAudio>(list));
                // The empty note follows the count just loaded: 0 songs shows it.
                ViewUtils.setVisibleOrGone(mEmptyView, list.isEmpty());
            }
        });
    }

    private void onRecentItemClick(int position) {
        // In edit mode, a tap only toggles that row's selection and posts nothing.
        if (mAdapter.isEditMode()) {
            mPresenter.toggleItem(position);
            return;
        }
        RecentAudio song = mAdapter.getSongAt(position);
        // When getSongAt returns null, the tap ends with nothing selected or posted.
        if (song != null) {
            mAdapter.setSelectedPosition(position);
            EventBusUtils.getDefault().post(new AudioSelectedEvent(new AudioItem(song),
                    AudioRecentFragment.class.getName()));
        }
    }

    @OnClick({R.id.recent_edit, R.id.recent_select_all, R.id.recent_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recent_edit:
                setEditMode(!mAdapter.isEditMode());
                break;
            case R.id.recent_select_all:
                mPresenter.toggleAll();
                break;
            case R.id.recent_delete:
                mPresenter.deleteSelected();
                // The empty note is checked after deleteSelected, against the adapter's data as it
                // stands at that point.
                ViewUtils.setVisibleOrGone(mEmptyView, mAdapter.getData().isEmpty());
                break;
            default:
                break;
        }
    }

    private void setEditMode(boolean editMode) {
        mAdapter.setEditMode(editMode);
        mEditButton.setText(editMode ? R.string.audio_done : R.string.audio_edit);
        ViewUtils.setVisibleOrGone(mSelectAllButton, editMode);
        ViewUtils.setVisibleOrGone(mDeleteButton, editMode);
        // Refreshes the count text and the delete button from getPresenterItemCount. When leaving
        // edit mode, the count text is then cleared, so it shows only while editing.
        setClipSelected(mAdapter.getPresenterItemCount(), false);
        if (!editMode) {
            mSelectedCountText.setText("");
        }
    }

    /**
     * The row at position (every row for -1) shows its selection again.
     */
    @Override
    public void setClipDuration(int position) {
        // -1 redraws every row; any other value redraws just that one row.
        if (position == -1) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void setClipSelected(int count, boolean allSelected) {
        // allSelected is not used here; count alone sets the text and the delete button. For
        // example, 0 disables the button and dims it to 0.4 alpha, while 3 enables it at full
        // opacity.
        mSelectedCountText.setText(getString(R.string.audio_selected_count, count));
        mDeleteButton.setEnabled(count > 0);
        mDeleteButton.setAlpha(count > 0 ? 1f : 0.4f);
    }
}
