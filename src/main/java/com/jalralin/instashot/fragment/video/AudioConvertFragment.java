/*
 * Lists audio tracks taken out of videos, lets the user preview one, and starts a new extraction.
 * The presenter from onCreatePresenter pushes the whole list through showItems and a new track
 * through showItem. The adapter's playing position is the one selection state;
 * getSelectedPosition, setSelectedPosition and notifyItemSelected all read or write it. A tap on a
 * row posts an AudioSelectedEvent on the shared event bus and plays nothing here. An
 * AudioConvertEvent from the bus goes straight to the presenter.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.event.AudioConvertEvent;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.gallery.fragments.VideoFileSelectionFragment;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.AudioConvertAdapter;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.mvp.presenter.AudioConvertPresenter;
import com.jalralin.mvp.view.MediaListView;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.room.entity.AudioItem2;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio taken out of videos (AudioConvertPresenter), newest first. "Extract audio from a
 * video" opens the video picker (VideoFileSelectionFragment), whose AudioConvertEvent adds the
 * new track here and previews it; a tap previews a track in the music screen's panel.
 */
public class AudioConvertFragment extends MusicListFragment<MediaListView, AudioConvertPresenter> implements MediaListView {

    @BindView(R.id.convert_recycler_view)
    RecyclerView mRecyclerView;

    private AudioConvertAdapter mAdapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_audio_convert_layout;
    }

    @Override
    protected AudioConvertPresenter onCreatePresenter(MediaListView view) {
        return new AudioConvertPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAdapter = new AudioConvertAdapter(mContext);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = mAdapter.getItem(position);
                // Only AudioItem2 rows react. The row is wrapped in an AudioItem for the event,
                // and this class's name goes with it as the source.
                if (item instanceof AudioItem2) {
                    mAdapter.setPlayingPosition(position);
                    EventBusUtils.getDefault().post(new AudioSelectedEvent(new AudioItem((AudioItem2) item),
                            AudioConvertFragment.class.getName()));
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @OnClick(R.id.convert_extract)
    public void onClick(View view) {
        // Adds the video picker into full_screen_layout with bottom slide-in and slide-out
        // animations and no arguments.
        FragmentFactory.addFragment(mActivity, VideoFileSelectionFragment.class, R.anim.bottom_in, R.anim.bottom_out,
                R.id.full_screen_layout, null, true, false);
    }

    @Subscribe
    public void onEvent(AudioConvertEvent event) {
        mPresenter.onAudioConvertEvent(event);
    }

    @Override
    public void showItems(List<AudioItem2> items) {
        // The items are copied into a new Object list, so the adapter holds a list that showItem
        // can add to; an empty list shows no rows.
        mAdapter.setNewData(new ArrayList<Object>(items));
    }

    /**
     * A new track comes first.
     */
    @Override
    public void showItem(AudioItem2 item) {
        // Inserting at index 0 moves every existing row down by one. For example, a track playing
        // at 2 would now sit at 3, so the playing position is reset to 0 (the new track) and the
        // whole list is redrawn.
        mAdapter.getData().add(0, item);
        mAdapter.setPlayingPosition(0);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getSelectedPosition() {
        return mAdapter.getPlayingPosition();
    }

    @Override
    public void setSelectedPosition(int position) {
        mAdapter.setPlayingPosition(position);
    }

    /**
     * Always the list here.
     */
    @Override
    public void setDisplayType(int type) {
    }

    @Override
    public void setState(int state) {
        // Passes the play state to the adapter, which decides how the playing row shows it.
        mAdapter.updatePlayState(state);
    }

    @Override
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemSelected(int position) {
        mAdapter.setPlayingPosition(position);
    }

    @Override
    public void notifyItemStatusChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemRemoved(int position) {
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Progress updates are ignored in this list.
     */
    @Override
    public void updateProgress(int progress, int position) {
    }
}
