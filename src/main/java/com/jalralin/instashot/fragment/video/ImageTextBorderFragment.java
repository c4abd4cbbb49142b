/*
 * Edits the selected text's border through ImageTextBorderPresenter. The colour picker, the width
 * slider and the none button all feed the presenter. The presenter answers through the
 * AudioEditView2 callbacks, which set the slider, the none button and the picker's marked colour.
 * Any change reported back via resetEditor or onPropertyChanged redraws the item through
 * invalidateItemView.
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
import com.jalralin.mvp.presenter.ImageTextBorderPresenter;
import com.jalralin.mvp.view.AudioEditView2;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * The border tab of the text style panel (ImageTextBorderPresenter): no border, or an outline of
 * one palette colour, and the outline's width.
 */
public class ImageTextBorderFragment extends ImageTextStyleTabFragment<AudioEditView2, ImageTextBorderPresenter>
        implements AudioEditView2, ColorPicker.OnColorSelectListener, View.OnClickListener {

    @BindView(R.id.border_none_btn)
    TextView mNoneButton;

    @BindView(R.id.border_color_picker)
    ColorPicker mColorPicker;

    @BindView(R.id.border_width_seekbar)
    SeekBar mWidthSeekBar;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_image_text_border_layout;
    }

    @Override
    protected ImageTextBorderPresenter onCreatePresenter(AudioEditView2 view) {
        return new ImageTextBorderPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "ImageTextBorderFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picker starts with the presenter's text style elements; showAudioEffects can replace
        // them later.
        mColorPicker.setGradient(false);
        mColorPicker.setData(mPresenter.getTextStyleElements());
        mColorPicker.setListener(this);
        mWidthSeekBar.setOnSeekBarChangeListener(this);
        mNoneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the none button uses this listener. The code moves the slider back to 0, so
        // onProgressChanged sees fromUser false and sends no width on top of the reset.
        mPresenter.resetBorder();
        mWidthSeekBar.setProgress(0);
        mNoneButton.setSelected(true);
    }

    @Override
    public void setAudioProgress(int progress) {
        mWidthSeekBar.setProgress(progress);
    }

    /**
     * True while the text has no border.
     */
    @Override
    public void setAudioEnabled(boolean enabled) {
        mNoneButton.setSelected(enabled);
    }

    @Override
    public void refreshAudioTabs(int color, int selectedColor) {
        mColorPicker.selectColor(new int[]{color, selectedColor});
    }

    @Override
    public void setAudioVolume(float value) {
        // The cast truncates, so 12.7 shows as 12.
        mWidthSeekBar.setProgress((int) value);
    }

    /**
     * The text's border changed: the preview draws it again.
     */
    @Override
    public void resetEditor() {
        invalidateItemView();
    }

    @Override
    public void showAudioEffects(List<ShapeElement> elements) {
        mColorPicker.setData(elements);
    }

    @Override
    public void onPropertyChanged(PropertyChangeEvent event) {
        resetEditor();
    }

    @Override
    public void onColorSelected(ShapeElement element) {
        // Only the element's first colour is used for the border.
        mPresenter.setBorderPercent(element.colors[0]);
        mNoneButton.setSelected(false);
    }

    @Override
    public void onPaletteClick() {
        mColorPicker.showPaletteList(mActivity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags reach the presenter. The progress goes through percentToWidth first,
            // and the none button then follows hasBorder, so a drag can select or clear it.
            mPresenter.setBorderWidth(mPresenter.percentToWidth(progress));
            mNoneButton.setSelected(!mPresenter.hasBorder());
        }
    }
}
