package com.jalralin.instashot.fragment.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.event.UseAudioEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.presenter.MyAudioPresenter;
import com.jalralin.mvp.view.TrackView;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The "my music" page of the music screen (MyAudioPresenter): the recently used audio and the
 * audio taken out of videos, and the import of a music file of the device (the system picker;
 * the editor reads the file and hands it back as a UseAudioEvent, previewed here).
 */
public class MyAudioFragment extends MvpFragment<TrackView, MyAudioPresenter> implements TrackView {

    private static final Class[] PAGES = {AudioRecentFragment.class, AudioConvertFragment.class};

    @BindView(R.id.my_audio_tab_recent)
    TextView mTabRecent;
    @BindView(R.id.my_audio_tab_converted)
    TextView mTabConverted;

    private int mCurrentPage;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_my_audio_layout;
    }

    @Override
    protected MyAudioPresenter onCreatePresenter(TrackView view) {
        return new MyAudioPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            FragmentPages.addPages(getChildFragmentManager(), mContext, PAGES, R.id.my_audio_page_container);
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

    @OnClick({R.id.my_audio_tab_recent, R.id.my_audio_tab_converted, R.id.my_audio_import})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_audio_tab_recent:
                showPage(0);
                break;
            case R.id.my_audio_tab_converted:
                showPage(1);
                break;
            case R.id.my_audio_import:
                importMusic();
                break;
            default:
                break;
        }
    }

    private void showPage(int index) {
        mCurrentPage = index;
        FragmentPages.showPage(getChildFragmentManager(), PAGES, index);
        updateTabs();
    }

    private void updateTabs() {
        mTabRecent.setTextColor(getResources().getColor(mCurrentPage == 0 ? R.color.app_main_color : R.color.white_color));
        mTabConverted.setTextColor(getResources().getColor(mCurrentPage == 1 ? R.color.app_main_color : R.color.white_color));
    }

    /**
     * The system picker for an audio file; the editor receives it (request 4096).
     */
    private void importMusic() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivityForResult(intent, 4096);
        }
    }

    /**
     * A music file of the device, read by the editor: it is previewed in the panel.
     */
    @Subscribe
    public void onEvent(UseAudioEvent event) {
        EventBusUtils.getDefault().post(new AudioSelectedEvent(new AudioItem(event.audio),
                MyAudioFragment.class.getName()));
    }
}
