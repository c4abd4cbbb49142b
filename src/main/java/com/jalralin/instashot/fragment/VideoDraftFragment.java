/*
 * A home-screen card that offers the most recent draft. A tap on the card shows the progress view
 * and asks the presenter to open the selected draft. The presenter answers through the view
 * methods: setLoading, showError, or onDraftOpened, which hands over to MainActivity's editor.
 * getThumbnailView gives the presenter the image view for the cover.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.contract2.VideoDraftView;
import com.jalralin.mvp.presenterimpl.VideoDraftPresenter;

/**
 * The home screen's card that continues the last draft: its cover, a tap opens it in the editor.
 */
public class VideoDraftFragment extends MvpFragment<VideoDraftView, VideoDraftPresenter> implements VideoDraftView {
    private View mDraftLayout;
    private ImageView mThumbnailView;
    private View mProgressView;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_draft_layout;
    }

    @Override
    protected VideoDraftPresenter onCreatePresenter(VideoDraftView view) {
        return new VideoDraftPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDraftLayout = view.findViewById(R.id.video_draft_layout);
        mThumbnailView = view.findViewById(R.id.draft_thumbnail);
        mProgressView = view.findViewById(R.id.draft_progress);
        // The spinner goes on before the request and this listener never turns it off; only a
        // later setLoading(false) hides it.
        mDraftLayout.setOnClickListener(v -> {
            setLoading(true);
            mPresenter.openSelectedDraft();
        });
    }

    @Override
    public void setLoading(boolean loading) {
        mProgressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(boolean error, String tips, int launchType) {
        if (error) {
            // With error false nothing is shown. An empty tips falls back to the draft_corrupted
            // string, and tips must not be null because isEmpty is called on it.
            Toast.makeText(mContext, tips.isEmpty() ? getString(R.string.draft_corrupted) : tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cast requires the host to be a MainActivity; any other host throws ClassCastException
     * here.
     */
    @Override
    public void onDraftOpened() {
        ((MainActivity) mActivity).openDraftInEditor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mDraftLayout.setEnabled(enabled);
    }

    @Override
    public ImageView getThumbnailView() {
        return mThumbnailView;
    }
}
