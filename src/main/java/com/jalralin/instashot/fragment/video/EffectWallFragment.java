/*
 * Lists the store's sound-effect packs and opens one pack's effects on top of the music screen's
 * pages. EffectWallPresenter delivers the packs through showStoreList, which fills the adapter and
 * also keeps the list in mElements. A tap on a pack row calls showEffectDetails, which looks the
 * pack up in that same list and passes its index, title and cover to EffectDetailsFragment. The
 * detail page lives in the parent fragment's child manager, so taps do nothing unless this
 * fragment has a parent.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.AudioWallAdapter;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.store.element.EffectCollection;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.EffectWallPresenter;
import com.jalralin.mvp.view.StoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound effects page of the music screen (EffectWallPresenter): the store's sound-effect
 * packs; a pack opens its effects over the pages, as an album does.
 */
public class EffectWallFragment extends MvpFragment<StoreListView, EffectWallPresenter> implements StoreListView {

    @BindView(R.id.audio_wall_recycler_view)
    RecyclerView mRecyclerView;

    private AudioWallAdapter mAdapter;
    /**
     * Starts empty, so before the first showStoreList any indexOf lookup yields -1.
     */
    private List<StoreElement> mElements = new ArrayList<>();

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_audio_wall_layout;
    }

    @Override
    protected EffectWallPresenter onCreatePresenter(StoreListView view) {
        return new EffectWallPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAdapter = new AudioWallAdapter(mContext, this);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AudioWallAdapter.AdapterItem item = mAdapter.getItem(position);
                // Positions with no item, and rows whose element is not an EffectCollection, do
                // nothing on tap.
                if (item != null && item.getElement() instanceof EffectCollection) {
                    showEffectDetails((EffectCollection) item.getElement());
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The pack's effects over the music screen's pages (EffectDetailsPresenter finds the pack by
     * its place in the store's list).
     */
    private void showEffectDetails(EffectCollection collection) {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return;
        }
        Bundle args = new Bundle();
        // indexOf compares with equals; a collection not in mElements gives -1 as the index.
        args.putInt("Key.Selected.Store.Music", mElements.indexOf(collection));
        args.putCharSequence("Key.Album.Title", collection.category);
        args.putString("Key.Artist.Cover", collection.cover);
        // The four animations are enter, exit, pop-enter and pop-exit. addToBackStack lets
        // EffectDetailsFragment's back button remove the page with popBackStack.
        // commitAllowingStateLoss commits even after state is saved, but then the change is
        // missing from that saved state.
        parent.getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter_righttoleft, R.anim.exit_lefttoright,
                        R.anim.enter_righttoleft, R.anim.exit_lefttoright)
                .add(R.id.full_screen_layout, Fragment.instantiate(mContext, EffectDetailsFragment.class.getName(), args),
                        EffectDetailsFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void showStoreList(List<StoreElement> elements) {
        // The list itself is kept, not a copy, so the index passed to the detail page is taken
        // from the same list the adapter was given.
        mElements = elements;
        mAdapter.setElements(elements, false);
    }
}
