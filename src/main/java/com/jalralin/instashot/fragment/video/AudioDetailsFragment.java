/*
 * Shows the tracks of one album under a header and reports download and play state for each row.
 * onViewCreated wires the adapter, then reads the album title and cover path from the fragment
 * arguments. The artist line is filled later from the first track that showAudioList delivers. A
 * row tap goes to the presenter with the MusicElement and its position. The presenter then drives
 * that row through notifyItemChanged, updateProgress, notifyItemStatusChanged or
 * notifyItemRemoved, and each of these touches the row only when findHolder gives a holder for it.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.AudioDetailsAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.adapter.target.CoverImageTarget;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.mvp.presenter.AlbumDetailsPresenter;
import com.jalralin.mvp.view.AudioListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of one album (AlbumDetailsPresenter), over the music screen's pages: the album's
 * cover, title and artist from the arguments AudioPresenter.showAudioDetails gives; a track is
 * picked (downloaded first when missing) and previewed in the music screen's panel.
 */
public class AudioDetailsFragment extends MusicListFragment<AudioListView, AlbumDetailsPresenter> implements AudioListView {

    @BindView(R.id.details_cover)
    ImageView mCover;
    @BindView(R.id.details_title)
    TextView mTitle;
    @BindView(R.id.details_artist)
    TextView mArtist;
    @BindView(R.id.details_recycler_view)
    RecyclerView mRecyclerView;

    private AudioDetailsAdapter mAdapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_audio_details_layout;
    }

    @Override
    protected AlbumDetailsPresenter onCreatePresenter(AudioListView view) {
        return new AlbumDetailsPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAdapter = new AudioDetailsAdapter(mContext, this);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = mAdapter.getItem(position);
                // Any row that is not a MusicElement is ignored.
                if (item instanceof MusicElement) {
                    mPresenter.onSelectMediaItem((MusicElement) item, position);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, the title and cover keep what the layout gave them; the artist line
        // does not depend on the arguments.
        Bundle args = getArguments();
        if (args != null) {
            mTitle.setText(args.getCharSequence("Key.Album.Title"));
            // The cover path goes through StringUtils.resolvePath before loading. Glide caches the
            // source image on disk, skips the fade-in animation and draws into mCover through
            // CoverImageTarget.
            Glide.with(this).load(StringUtils.resolvePath(args.getString("Key.Artist.Cover")))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(new CoverImageTarget(mCover));
        }
    }

    @OnClick(R.id.details_back)
    public void onClick(View view) {
        mPresenter.closeDetails();
    }

    @Override
    public void showAudioList(List<MusicElement> musics) {
        // An empty list leaves the artist line with its previous text. Otherwise the line takes
        // the first track's artist: tracks by A and then B show A.
        if (!musics.isEmpty()) {
            mArtist.setText(musics.get(0).artist);
        }
        mAdapter.setNewData(new ArrayList<Object>(musics));
    }

    @Override
    public int getSelectedPosition() {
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
     * The download of the track at position started.
     */
    @Override
    public void notifyItemChanged(int position) {
        // Only a row for which findHolder returns a holder is updated; when it returns null, the
        // call does nothing.
        XBaseViewHolder holder = findHolder(mRecyclerView, position);
        if (holder != null) {
            mAdapter.startDownloadProgress(holder);
        }
    }

    @Override
    public void updateProgress(int progress, int position) {
        // progress is passed unchanged to that row's progress display.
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
     * The download of the track at position failed.
     */
    @Override
    public void notifyItemRemoved(int position) {
        // Calls showDownloadProgress on the row and leaves it in the list; nothing is removed from
        // the adapter's data.
        XBaseViewHolder holder = findHolder(mRecyclerView, position);
        if (holder != null) {
            mAdapter.showDownloadProgress(holder);
        }
    }
}
