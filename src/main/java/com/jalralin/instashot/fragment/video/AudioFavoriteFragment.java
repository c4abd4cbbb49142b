/*
 * Lists the favourite audio items with an empty note, fed by the favourites query of the parent
 * music screen's presenter helper. The fragment registers on the event bus in onViewCreated and
 * unregisters in onDestroyView, so it reloads on FavoriteCountEvent only while its view exists. A
 * tap on a row marks it selected and posts an AudioSelectedEvent. Back pops the parent's child
 * back stack.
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
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.event.FavoriteCountEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.AudioFavoriteAdapter;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.jalralin.mvp.presenter.FavoriteManager;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite tracks and sound effects, newest first, over the music screen's pages (opened by
 * AudioPresenter.showAudioFavorite). The music screen's panel helper reads them; a tap previews
 * one, and the list is read again whenever a heart is toggled (FavoriteCountEvent).
 */
public class AudioFavoriteFragment extends BaseFragment {

    @BindView(R.id.favorite_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.favorite_empty)
    TextView mEmptyView;

    private AudioFavoriteAdapter mAdapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_audio_favorite_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mAdapter is created before loadFavorites, whose callback does nothing while mAdapter is
        // null.
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new AudioFavoriteAdapter(mContext, this);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = mAdapter.getItem(position);
                if (item instanceof AudioItem) {
                    mAdapter.setSelectedPosition(position);
                    EventBusUtils.getDefault().post(new AudioSelectedEvent((AudioItem) item,
                            AudioFavoriteFragment.class.getName()));
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        // Registration comes only after mAdapter exists, so an event handled at once can load into
        // it.
        EventBusUtils.getDefault().register(this);
        loadFavorites();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.getDefault().unregister(this);
    }

    private void loadFavorites() {
        // Outside AudioSelectionFragment there is no helper to ask, so the list stays as it is.
        if (!(getParentFragment() instanceof AudioSelectionFragment)) {
            return;
        }
        ((AudioSelectionFragment) getParentFragment()).presenter.getHelper().prepareCover(
                new FavoriteManager.FavoriteQueryCallback() {
                    @Override
                    public void queryAll(List<AudioItem> list) {
                        // A new list replaces the old one entirely. The empty note shows only for
                        // zero items: 0 items shows it, 1 item hides it.
                        if (mAdapter != null) {
                            mAdapter.setNewData(new ArrayList<Object>(list));
                            ViewUtils.setVisibleOrGone(mEmptyView, list.isEmpty());
                        }
                    }
                });
    }

    @Subscribe
    public void onEvent(FavoriteCountEvent event) {
        loadFavorites();
    }

    @OnClick(R.id.favorite_back)
    public void onClick(View view) {
        // Pops the parent's child back stack; without a parent the click does nothing.
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }
}
