/*
 * The albums page of the music screen. The presenter pushes store elements through
 * showStoreElements, and the adapter turns them into typed rows: a favourites entry, albums and
 * tracks. A tap dispatches on the row's item type. Download progress for a track flows from the
 * presenter back into the row's holder through findHolder and setDownloadProgress. A
 * FavoriteCountEvent updates the favourites number, and every resume asks the presenter to
 * refresh.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.event.FavoriteCountEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.AudioWallAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.store.element.AlbumCollection;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.AlbumWallPresenter;
import com.jalralin.mvp.view.AudioWallView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums page of the music screen (AlbumWallPresenter): the favourites entry with their
 * number, the store's albums (opened in their own list) and the tracks of its track list (picked
 * here, downloaded first when missing).
 */
public class AlbumWallFragment extends MusicListFragment<AudioWallView, AlbumWallPresenter> implements AudioWallView {

    /**
     * This field is used in onViewCreated before super is called, so it must already be bound by
     * then.
     */
    @BindView(R.id.audio_wall_recycler_view)
    RecyclerView mRecyclerView;

    private AudioWallAdapter mAdapter;
    /**
     * Only used to find an album's index in the store list; before the first showStoreElements it
     * is empty, so indexOf gives -1.
     */
    private List<StoreElement> mElements = new ArrayList<>();

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_audio_wall_layout;
    }

    @Override
    protected AlbumWallPresenter onCreatePresenter(AudioWallView view) {
        return new AlbumWallPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAdapter = new AudioWallAdapter(mContext, this);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onWallItemClick(position);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        // The adapter and recycler view are set up before super runs, so anything the base class
        // triggers that reaches mAdapter finds it in place.
        super.onViewCreated(view, savedInstanceState);
    }

    private void onWallItemClick(int position) {
        // A position outside the adapter's data gives null, and the tap is ignored.
        AudioWallAdapter.AdapterItem item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // Type 0 is the favourites entry, type 1 is a store element that opens only when it is an
        // AlbumCollection, and type 2 is a track to pick or download. Any other type is ignored.
        switch (item.getItemType()) {
            case 0:
                mPresenter.getAdapterHelper().showAudioFavorite();
                break;
            case 1:
                if (item.getElement() instanceof AlbumCollection) {
                    // This index comes from the store list, not the adapter position, which can
                    // differ because other rows such as the favourites entry share the adapter. An
                    // album that is the third entry of mElements gets index 2, whichever row shows
                    // it.
                    mPresenter.getAdapterHelper().showAudioDetails(mElements.indexOf(item.getElement()),
                            (AlbumCollection) item.getElement());
                }
                break;
            case 2:
                // The cast requires type-2 items to hold a MusicElement. The adapter position
                // given here is the one the presenter later hands back to the progress callbacks
                // below.
                mPresenter.processSelectedItem((MusicElement) item.getElement(), position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from another screen reloads the page.
        mPresenter.refresh();
    }

    @Subscribe
    public void onEvent(FavoriteCountEvent event) {
        // Only the count on the favourites entry changes; the other rows are untouched.
        mAdapter.setFavoriteCount(event.count);
    }

    @Override
    public void showStoreElements(List<StoreElement> elements) {
        // The same list the adapter is filled from is kept, so the indexOf lookup on a tap matches
        // it.
        mElements = elements;
        mAdapter.setElements(elements, true);
    }

    @Override
    public Iterable<AudioWallAdapter.AdapterItem> getAdapterItems() {
        // The presenter reads the rows as currently shown, not a separate copy of the state.
        return mAdapter.getData();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * The download of the track at position started.
     */
    @Override
    public void notifyItemChanged(int position) {
        // findHolder gives null for a row that is not on screen, and then nothing is updated. The
        // started, running and finished callbacks all go through setDownloadProgress with -1, the
        // reported value, or 0 with the flag off.
        XBaseViewHolder holder = findHolder(mRecyclerView, position);
        if (holder != null) {
            mAdapter.setDownloadProgress(holder, -1, true);
        }
    }

    @Override
    public void updateProgress(int progress, int position) {
        XBaseViewHolder holder = findHolder(mRecyclerView, position);
        if (holder != null) {
            mAdapter.setDownloadProgress(holder, progress, true);
        }
    }

    /**
     * The track at position is downloaded.
     */
    @Override
    public void notifyItemStatusChanged(int position) {
        XBaseViewHolder holder = findHolder(mRecyclerView, position);
        if (holder != null) {
            mAdapter.setDownloadProgress(holder, 0, false);
        }
    }

    @Override
    public void notifyItemSelected(int position) {
        mAdapter.setSelectedPosition(position);
    }

    /**
     * The download of the track at position failed.
     */
    @Override
    public void notifyItemRemoved(int position) {
        // A failed download takes the same path as a finished one, so its row ends with the
        // progress flag off.
        notifyItemStatusChanged(position);
    }

    /**
     * The tracks of the wall show the pick, not the play state.
     */
    @Override
    public void setState(int state) {
    }
}
