/*
 * Shows a full-screen preview driven by GalleryPreviewPresenter, which calls back through the
 * GalleryPreviewView methods to show or hide and size the texture, toggle the seeking animation
 * and report an open failure. The preview closes by three routes: lifting or cancelling a touch on
 * the root layout, a back press, or the report dialog's noReport path. Each route removes the
 * fragment only when AppSettings reports that it is not locked. The touch listener set in
 * onViewCreated is cleared either when the fragment closes by touch or in onDestroyView.
 */
package com.jalralin.gallery.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.gallery.presenter.GalleryPreviewPresenter;
import com.jalralin.gallery.mvp.view.GalleryPreviewView;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.view.TextureView;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.DialogUtils;
import com.jalralin.utils.ViewUtils;

public class GalleryPreviewFragment extends MvpFragment<GalleryPreviewView, GalleryPreviewPresenter> implements GalleryPreviewView {
    private final String logTag = "VideoPreviewFragment";

    @BindView(R.id.textureView)
    TextureView mTextureView;

    @BindView(R.id.seeking_anim)
    ImageView mSeekAnimView;

    @BindView(R.id.gallery_preview_layout)
    View mGalleryPreviewLayout;

    /**
     * Delegates to createPresenter, so a subclass can supply a different presenter by overriding
     * only that method.
     */
    @Override
    protected GalleryPreviewPresenter onCreatePresenter(GalleryPreviewView view) {
        return createPresenter(view);
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_gallery_preview_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Returning true consumes every event, including ACTION_DOWN; without that, the layout
        // would not be sent the ACTION_UP or ACTION_CANCEL that close the preview. Consuming them
        // also keeps touches from reaching views underneath.
        mGalleryPreviewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_UP:
                    case android.view.MotionEvent.ACTION_CANCEL:
                        // When not locked, the listener removes itself and the preview closes.
                        // isLocked is the tap guard: asked twice at once, the second answers locked.
                        if (!AppSettings.getInstance().isLocked()) {
                            // The listener is detached before removal so that later events from
                            // the same gesture cannot request the removal a second time.
                            mGalleryPreviewLayout.setOnTouchListener(null);
                            removeFragment(GalleryPreviewFragment.class);
                        }
                        break;
                }
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is null once the bindings have been cleared, because the ViewBinding's unbind
        // sets it to null.
        if (mGalleryPreviewLayout != null) {
            mGalleryPreviewLayout.setOnTouchListener(null);
        }
    }

    @Override
    public void setTextureVisible(boolean visible) {
        ViewUtils.setVisibleOrGone(mTextureView, visible);
    }

    @Override
    public void setSeekAnimVisible(boolean visible) {
        // The drawable is read before the visibility changes, so the same instance is started when
        // shown and stopped when hidden; a hidden view is not left animating.
        AnimationDrawable animationDrawable = ViewUtils.getAnimationDrawable(mSeekAnimView);
        ViewUtils.setVisibleOrGone(mSeekAnimView, visible);
        if (visible) {
            ViewUtils.startAnimation(animationDrawable);
        } else {
            ViewUtils.stopAnimation(animationDrawable);
        }
    }

    @Override
    protected void noReport() {
        // After the base handling, closes the preview, subject to the same lock check as the other
        // close paths.
        super.noReport();
        AppLog.logError(logTag, "noReport");
        closePreview();
    }

    @Override
    protected void cancelReport() {
        // Unlike noReport, this only logs, so the preview stays open.
        super.cancelReport();
        AppLog.logError(logTag, "cancelReport");
    }

    @Override
    public void showOpenFailedView(int messageType) {
        AppLog.logError(logTag, "showVideoInitFailedView");
        // Any exception from building or showing the dialog is printed and swallowed, so the
        // preview stays up with no dialog. messageType is forwarded unchanged.
        try {
            DialogUtils.showReportDialog(mActivity, false, getString(R.string.open_video_failed_hint), messageType,
                    getReportViewClickWrapper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTextureSize(int textureWidth, int textureHeight) {
        // Changes the existing layout params in place, so the view must already have params.
        // requestLayout is needed for the new size to take effect; for example, (1080, 608) makes
        // the texture 1080 by 608 pixels.
        mTextureView.getLayoutParams().width = textureWidth;
        mTextureView.getLayoutParams().height = textureHeight;
        mTextureView.requestLayout();
    }

    protected GalleryPreviewPresenter createPresenter(GalleryPreviewView view) {
        return new GalleryPreviewPresenter(view);
    }

    /**
     * Unlike the touch path, this leaves the touch listener installed; it is cleared in
     * onDestroyView.
     */
    public void closePreview() {
        if (!AppSettings.getInstance().isLocked()) {
            removeFragment(GalleryPreviewFragment.class);
        }
    }

    @Override
    public boolean interceptBackPressed() {
        // Returns true even when locked, so the back press is consumed and the preview stays open.
        closePreview();
        return true;
    }

    @Override
    protected String getTAG() {
        return logTag;
    }
}
