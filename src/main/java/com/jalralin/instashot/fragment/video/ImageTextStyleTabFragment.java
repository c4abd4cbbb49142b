package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.SeekBar;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.MvpView;

/**
 * A tab of the text style panel: its sliders react only to moves, and a style change redraws the
 * text preview.
 */
public abstract class ImageTextStyleTabFragment<V extends MvpView, P extends BasePresenter<V>>
        extends MvpFragment<V, P> implements SeekBar.OnSeekBarChangeListener {

    protected void invalidateItemView() {
        View itemView = mActivity != null ? mActivity.findViewById(R.id.item_view) : null;
        if (itemView != null) {
            itemView.postInvalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
