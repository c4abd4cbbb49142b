/*
 * Shows the sound effects of one pack and relays picks and download progress between the list and
 * EffectDetailsPresenter. onViewCreated builds the adapter and routes a tap on a row's child view
 * to presenter.onSelectMediaItem with the row's position. It also sets the header title from the
 * arguments EffectWallFragment passes under "Key.Album.Title". The presenter calls back through
 * EffectListView: showEffectList fills the rows, the position methods move the playing row, and
 * the download methods redraw a single row found by position. The back button pops the parent's
 * child back stack, which removes this page.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.AudioEffectAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.store.element.EffectElement;
import com.jalralin.mvp.presenter.EffectDetailsPresenter;
import com.jalralin.mvp.view.EffectListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound effects of one pack (EffectDetailsPresenter), over the music screen's pages; an effect
 * is picked (downloaded first when missing) and previewed in the music screen's panel.
 */
public class EffectDetailsFragment extends MusicListFragment<EffectListView, EffectDetailsPresenter> implements EffectListView {

    @BindView(R.id.details_title)
    TextView mTitle;
    @BindView(R.id.details_artist)
    TextView mArtist;
    @BindView(R.id.details_recycler_view)
    RecyclerView mRecyclerView;

    private AudioEffectAdapter mAdapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_audio_details_layout;
    }

    @Override
    protected EffectDetailsPresenter onCreatePresenter(EffectListView view) {
        return new EffectDetailsPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is created before super.onViewCreated runs; showEffectList and the other
        // callbacks use mAdapter with no null check.
        mAdapter = new AudioEffectAdapter(mContext, this);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = mAdapter.getItem(position);
                // Rows hold plain Objects, so only EffectElement items are forwarded and any other
                // row is ignored.
                if (item instanceof EffectElement) {
                    mPresenter.onSelectMediaItem((EffectElement) item, position);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the title keeps the layout's own text.
        if (getArguments() != null) {
            mTitle.setText(getArguments().getCharSequence("Key.Album.Title"));
        }
    }

    @OnClick(R.id.details_back)
    public void onClick(View view) {
        if (getParentFragment() != null) {
            // EffectWallFragment adds this page to the parent's child manager with addToBackStack,
            // so popping returns to the pages beneath; with no parent the click does nothing.
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void showEffectList(List<EffectElement> effects) {
        // An empty list leaves the artist line unchanged; otherwise the first effect's artist
        // stands for the whole pack.
        if (!effects.isEmpty()) {
            mArtist.setText(effects.get(0).artist);
        }
        // The adapter gets a new ArrayList<Object> copy of the list, which replaces any rows it
        // had.
        mAdapter.setNewData(new ArrayList<Object>(effects));
    }

    @Override
    public int getSelectedPosition() {
        // The adapter's playing row doubles as the selection, so selecting and playing track one
        // position.
        return mAdapter.getPlayingPosition();
    }

    @Override
    public void setSelectedPosition(int position) {
        mAdapter.setPlayingPosition(position);
    }

    @Override
    public void setState(int state) {
        mAdapter.setPlayState(state);
    }

    /**
     * The download of the effect at position started.
     */
    @Override
    public void notifyItemChanged(int position) {
        // When findHolder returns no holder for the position, nothing is redrawn.
        XBaseViewHolder holder = findHolder(mRecyclerView, position);
        if (holder != null) {
            mAdapter.startDownloadProgress(holder);
        }
    }

    @Override
    public void updateProgress(int progress, int position) {
        XBaseViewHolder holder = findHolder(mRecyclerView, position);
        if (holder != null) {
            mAdapter.updateDownloadProgress(holder, progress);
        }
    }

    @Override
    public void notifyItemStatusChanged(int position) {
        XBaseViewHolder holder = findHolder(mRecyclerView, position);
        if (holder != null) {
            mAdapter.showDownloadComplete(holder);
        }
    }

    @Override
    public void notifyItemSelected(int position) {
        mAdapter.setPlayingPosition(position);
    }

    /**
     * The download of the effect at position failed.
     */
    @Override
    public void notifyItemRemoved(int position) {
        XBaseViewHolder holder = findHolder(mRecyclerView, position);
        if (holder != null) {
            mAdapter.showDownloadProgress(holder);
        }
    }
}
