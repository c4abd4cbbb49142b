/*
 * Edits the selected text's colours and opacity through ImageTextColorPresenter. A colour pick
 * hands the whole palette element to setColorStyle, and a user drag of the opacity slider goes to
 * setColor. The presenter reports back through the AudioSpeedView callbacks, which move the
 * slider, mark colours in the picker, swap its palette or redraw the item via resetSpeed.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import butterknife.BindView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.widget.ColorPicker;
import com.jalralin.mvp.presenter.ImageTextColorPresenter;
import com.jalralin.mvp.view.AudioSpeedView;

import java.util.List;

/**
 * The colour tab of the text style panel (ImageTextColorPresenter): the text's colours from the
 * selected palette and the text's opacity.
 */
public class ImageTextColorFragment extends ImageTextStyleTabFragment<AudioSpeedView, ImageTextColorPresenter>
        implements AudioSpeedView, ColorPicker.OnColorSelectListener {

    @BindView(R.id.text_color_picker)
    ColorPicker mColorPicker;

    @BindView(R.id.text_opacity_seekbar)
    SeekBar mOpacitySeekBar;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_image_text_color_layout;
    }

    @Override
    protected ImageTextColorPresenter onCreatePresenter(AudioSpeedView view) {
        return new ImageTextColorPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "ImageTextColorFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picker is filled from the presenter here; showSpeedOptions can replace the palette
        // afterwards.
        mColorPicker.setData(mPresenter.getTextStyleElements());
        mColorPicker.setListener(this);
        mOpacitySeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setSpeedProgress(int progress) {
        mOpacitySeekBar.setProgress(progress);
    }

    @Override
    public void refreshSpeedTabs(int[] colors) {
        // Every colour in the array is passed on to the picker for marking.
        mColorPicker.selectColor(colors);
    }

    /**
     * The text's style changed: the preview draws it again.
     */
    @Override
    public void resetSpeed() {
        invalidateItemView();
    }

    @Override
    public void showSpeedOptions(List<ShapeElement> elements) {
        mColorPicker.setData(elements);
    }

    @Override
    public void onColorSelected(ShapeElement element) {
        mPresenter.setColorStyle(element);
    }

    @Override
    public void onPaletteClick() {
        mColorPicker.showPaletteList(mActivity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by setSpeedProgress arrives with fromUser false, so it is not sent back to
        // the presenter.
        if (fromUser) {
            mPresenter.setColor(progress);
        }
    }
}
