/*
 * Drives the shadow controls of the text style panel: a colour picker, a none button and three
 * sliders. Slider moves by the user go to the presenter, converted by fromShadowPercent or
 * toPixels. The presenter pushes values back through the view callbacks, which set the sliders and
 * the none button's selected state. onProgressChanged ignores changes the user did not make, so
 * those values are not echoed back. resetVolume and onVolumeChanged redraw the preview.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.widget.ColorPicker;
import com.jalralin.mvp.presenter.ImageTextShadowPresenter;
import com.jalralin.mvp.view.AudioVolumeView;

import java.beans.PropertyChangeEvent;

/**
 * The shadow tab of the text style panel (ImageTextShadowPresenter): no shadow, or a shadow of
 * one palette colour, with its blur and its horizontal and vertical offsets.
 */
public class ImageTextShadowFragment extends ImageTextStyleTabFragment<AudioVolumeView, ImageTextShadowPresenter>
        implements AudioVolumeView, ColorPicker.OnColorSelectListener, View.OnClickListener {

    /**
     * Its selected state stands for "no shadow". A tap on it or setVolumeEnabled sets the mark,
     * and picking a colour clears it.
     */
    @BindView(R.id.shadow_none_btn)
    TextView mNoneButton;

    @BindView(R.id.shadow_color_picker)
    ColorPicker mColorPicker;

    @BindView(R.id.shadow_blur_seekbar)
    SeekBar mBlurSeekBar;

    @BindView(R.id.shadow_x_seekbar)
    SeekBar mOffsetXSeekBar;

    @BindView(R.id.shadow_y_seekbar)
    SeekBar mOffsetYSeekBar;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_image_text_shadow_layout;
    }

    @Override
    protected ImageTextShadowPresenter onCreatePresenter(AudioVolumeView view) {
        return new ImageTextShadowPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "ImageTextShadowFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Solid colours only; the picker's entries are the presenter's text style elements.
        mColorPicker.setGradient(false);
        mColorPicker.setData(mPresenter.getTextStyleElements());
        mColorPicker.setListener(this);
        // All three sliders share this one listener, and onProgressChanged tells them apart by
        // identity.
        mBlurSeekBar.setOnSeekBarChangeListener(this);
        mOffsetXSeekBar.setOnSeekBarChangeListener(this);
        mOffsetYSeekBar.setOnSeekBarChangeListener(this);
        // mNoneButton is the only view this class gives its click listener, so onClick needs no id
        // check.
        mNoneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The sliders are zeroed after the presenter is told. These programmatic setProgress calls
        // reach onProgressChanged with fromUser false and return early, so they do not send zero
        // blur or offsets back to the presenter.
        mPresenter.setShadowEnabled(false);
        mBlurSeekBar.setProgress(0);
        mOffsetXSeekBar.setProgress(0);
        mOffsetYSeekBar.setProgress(0);
        mNoneButton.setSelected(true);
    }

    /**
     * The shadow's blur, in percent.
     */
    @Override
    public void setVolumeProgress(int progress) {
        mBlurSeekBar.setProgress(progress);
    }

    /**
     * The shadow's horizontal offset, in percent.
     */
    @Override
    public void setVolumeLevel(float value) {
        // The cast drops the fraction: a value of 12.7 sets the slider to 12.
        mOffsetXSeekBar.setProgress((int) value);
    }

    /**
     * The shadow's vertical offset, in percent.
     */
    @Override
    public void setFadeLevel(float value) {
        mOffsetYSeekBar.setProgress((int) value);
    }

    @Override
    public void refreshVolumeTabs(int color, int selectedColor) {
        // The picker gets both colours as a two-element array, with colour first.
        mColorPicker.selectColor(new int[]{color, selectedColor});
    }

    /**
     * True while the text has no shadow.
     */
    @Override
    public void setVolumeEnabled(boolean enabled) {
        mNoneButton.setSelected(enabled);
    }

    /**
     * The text's shadow changed: the preview draws it again.
     */
    @Override
    public void resetVolume() {
        invalidateItemView();
    }

    @Override
    public void onVolumeChanged(PropertyChangeEvent event) {
        resetVolume();
    }

    @Override
    public void onColorSelected(ShapeElement element) {
        // A pick hands the whole palette element to the presenter and drops the none mark; the
        // sliders keep their positions.
        mPresenter.setShadowStyle(element);
        mNoneButton.setSelected(false);
    }

    @Override
    public void onPaletteClick() {
        mColorPicker.showPaletteList(mActivity);
    }

    /**
     * The presenter's setShadowX writes the blur radius, setShadowY the horizontal offset and
     * setShadowRadius the vertical one.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips programmatic updates, from onClick and from the presenter's setter callbacks, so
        // they are not written back to the presenter.
        if (!fromUser) {
            return;
        }
        // Blur is a percent converted by fromShadowPercent, and both offsets go through toPixels.
        // The final else takes the vertical offset slider, the third one registered.
        if (seekBar == mBlurSeekBar) {
            mPresenter.setShadowX(mPresenter.fromShadowPercent(progress));
        } else if (seekBar == mOffsetXSeekBar) {
            mPresenter.setShadowY(mPresenter.toPixels(progress));
        } else {
            mPresenter.setShadowRadius(mPresenter.toPixels(progress));
        }
    }
}
