package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.widget.AudioPlayControlLayout;
import com.jalralin.mvp.contract2.IntValueView;
import com.jalralin.mvp.presenter.AudioSelectionPresenter;
import com.jalralin.mvp.view.VideoEditView2;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The music screen (AudioSelectionPresenter), over the whole editor: albums, sound effects and
 * my music as pages. A track picked on one of them (AudioSelectedEvent) is previewed in the panel
 * at the bottom, where it is trimmed, made a favourite and used; using a store track runs the
 * unlock check. Album details and favourites open over the pages (full_screen_layout). Opened to
 * replace a music clip, "Key.Selected.Music.Index" names it.
 */
public class AudioSelectionFragment extends VideoEditBaseFragment<VideoEditView2, AudioSelectionPresenter>
        implements VideoEditView2, AudioPlayControlLayout.AudioPlayListener {

    private static final Class[] PAGES = {AlbumWallFragment.class, EffectWallFragment.class, MyAudioFragment.class};

    @BindView(R.id.audio_tab_albums)
    TextView mTabAlbums;
    @BindView(R.id.audio_tab_effects)
    TextView mTabEffects;
    @BindView(R.id.audio_tab_my_music)
    TextView mTabMyMusic;
    @BindView(R.id.audio_play_control_layout)
    AudioPlayControlLayout mPlayControlLayout;

    private int mCurrentPage;

    @Override
    protected AudioSelectionPresenter createPresenter(VideoEditView2 view) {
        return new AudioSelectionPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_selection_layout;
    }

    @Override
    protected String getLogTag() {
        return "AudioSelectionFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPlayControlLayout.setPresenter(presenter.getHelper());
        mPlayControlLayout.setFragment(this);
        mPlayControlLayout.setListener(this);

        if (savedInstanceState == null) {
            FragmentPages.addPages(getChildFragmentManager(), context, PAGES, R.id.audio_page_container);
        } else {
            mCurrentPage = savedInstanceState.getInt("mCurrentPage", 0);
        }
        updateTabs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentPage", mCurrentPage);
    }

    @OnClick({R.id.audio_selection_back, R.id.audio_tab_albums, R.id.audio_tab_effects, R.id.audio_tab_my_music})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_selection_back:
                shouldInterceptBack();
                break;
            case R.id.audio_tab_albums:
                showPage(0);
                break;
            case R.id.audio_tab_effects:
                showPage(1);
                break;
            case R.id.audio_tab_my_music:
                showPage(2);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void showPage(int index) {
        mCurrentPage = index;
        FragmentPages.showPage(getChildFragmentManager(), PAGES, index);
        updateTabs();
    }

    private void updateTabs() {
        TextView[] tabs = {mTabAlbums, mTabEffects, mTabMyMusic};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == mCurrentPage ? R.color.app_main_color : R.color.white_color));
        }
    }

    /**
     * An album's tracks or the favourites over the pages go first; else the screen closes.
     */
    @Override
    public boolean shouldInterceptBack() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            removeFragment(AudioSelectionFragment.class);
        }
        return true;
    }

    /**
     * A track picked on a page (no clip yet): the panel shows it and the presenter plays it; the
     * same track again plays or pauses it.
     */
    @Subscribe
    public void onEvent(AudioSelectedEvent event) {
        if (event.audioClip != null || event.item == null) {
            return;
        }
        mPlayControlLayout.setSource(event.source);
        mPlayControlLayout.bindMusicInfo(event.item);
        presenter.selectAudio(event.item.getFilePath(), 1);
    }

    @Override
    public void setSpeed(float fraction) {
        mPlayControlLayout.setSeekProgress(fraction);
    }

    @Override
    public void showClipAt(AudioClip clip, long positionUs) {
        mPlayControlLayout.updateTimeText(clip, positionUs);
    }

    /**
     * A file of the device has no artist to show: its length takes that line.
     */
    @Override
    public void showClip(AudioClip clip) {
        AudioItem item = mPlayControlLayout.getAudioInfo();
        if (clip != null && item != null && !item.isOnline()) {
            mPlayControlLayout.updateAuthorText(clip);
        }
    }

    /**
     * The file is being read: the panel keeps what it shows until the track plays.
     */
    @Override
    public void hideProgressDialog() {
    }

    /**
     * The waveform is being made.
     */
    @Override
    public void showProgressDialog() {
        mPlayControlLayout.showLoading();
    }

    /**
     * The picked file could not be read: the panel goes.
     */
    @Override
    public void clearSelection() {
        mPlayControlLayout.hideSelectLayout();
    }

    /**
     * The music clip this screen replaces, -1 when it adds one.
     */
    @Override
    public int getCurrentPosition() {
        return getArguments() != null ? getArguments().getInt("Key.Selected.Music.Index", -1) : -1;
    }

    /**
     * 3 playing, 2 paused: the panel and the pages show it.
     */
    @Override
    public void setRotation(int playState) {
        mPlayControlLayout.setPlayState(playState);
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof IntValueView) {
                ((IntValueView) page).setState(playState);
            }
        }
    }

    /**
     * A rewarded ad is loading.
     */
    @Override
    public void setLooping(boolean looping) {
        ViewUtils.setVisibleOrGone(hostActivity.findViewById(R.id.watch_ad_progressbar_layout), looping);
    }

    /**
     * The pages and the panel follow the play state through setRotation.
     */
    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void showThumbnail(byte[] data) {
        mPlayControlLayout.setWaveform(data);
    }

    @Override
    public void onCopyClicked() {
    }

    @Override
    public void onFavoriteChanged(AudioItem audioItem, boolean favorite) {
    }

    @Override
    public void onCutVisibilityChanged(boolean show) {
    }

    @Override
    public void onUseClicked() {
    }

    @Override
    public void onPanelVisibilityChanged(boolean show) {
    }

    @Override
    public void onContentVisibilityChanged(boolean show) {
    }
}
