/*
 * Wires the rotate screen's three buttons to the presenter, which does all the work. The binding
 * class below delivers clicks to onClick, and back presses go to the presenter. Clip scrolling
 * goes to the base class, so this class keeps no state of its own.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;

import butterknife.OnClick;

import com.jalralin.instashot.R;
import com.jalralin.mvp.presenter.VideoRotatePresenter;
import com.jalralin.mvp.view.SimpleMvpView;

/**
 * The rotate screen of a clip (VideoRotatePresenter): turn it by 90 degrees or mirror it; the
 * clip changes at once, apply and back close the screen.
 */
public class VideoRotateFragment extends VideoEditBaseFragment<SimpleMvpView, VideoRotatePresenter>
        implements SimpleMvpView {

    @Override
    protected VideoRotatePresenter createPresenter(SimpleMvpView view) {
        return new VideoRotatePresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_rotate_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoRotateFragment";
    }

    @OnClick({R.id.btn_rotate, R.id.btn_flip, R.id.btn_apply})
    @Override
    public void onClick(View v) {
        // Dispatch is by view id; any id other than the three bound buttons falls through to the
        // base class handler.
        switch (v.getId()) {
            case R.id.btn_rotate:
                mPresenter.rotate90();
                break;
            case R.id.btn_flip:
                mPresenter.flipHorizontally();
                break;
            case R.id.btn_apply:
                mPresenter.apply();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // The presenter's answer decides whether back is consumed here.
        return mPresenter.onBackPressed();
    }

    @Override
    public void scrollToClip(int clipIndex, long timeUs) {
        setTrackOffset(clipIndex, timeUs);
    }
}
