/*
 * Edits the label box behind the selected text through ImageTextLabelPresenter. Palette picks go
 * to setLabelStyle and clear the none button. The none button calls resetLabel, and user drags of
 * the opacity slider go to setLabelSize. The presenter answers through the AudioFadeView
 * callbacks, which set the none button from the label type, the slider from the opacity, the
 * picker's marked colours, or redraw the item.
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
import com.jalralin.mvp.presenter.ImageTextLabelPresenter;
import com.jalralin.mvp.view.AudioFadeView;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * The label tab of the text style panel (ImageTextLabelPresenter): no label, or a box of the
 * palette's colours behind the text, and the box's opacity.
 */
public class ImageTextLabelFragment extends ImageTextStyleTabFragment<AudioFadeView, ImageTextLabelPresenter>
        implements AudioFadeView, ColorPicker.OnColorSelectListener, View.OnClickListener {

    @BindView(R.id.label_none_btn)
    TextView mNoneButton;

    @BindView(R.id.label_color_picker)
    ColorPicker mColorPicker;

    @BindView(R.id.label_opacity_seekbar)
    SeekBar mOpacitySeekBar;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_image_text_label_layout;
    }

    @Override
    protected ImageTextLabelPresenter onCreatePresenter(AudioFadeView view) {
        return new ImageTextLabelPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "ImageTextLabelFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mColorPicker.setData(mPresenter.getTextStyleElements());
        mColorPicker.setListener(this);
        mOpacitySeekBar.setOnSeekBarChangeListener(this);
        mNoneButton.setOnClickListener(this);
    }

    /**
     * Only the none button uses this listener. Unlike the border tab, the slider keeps its
     * position after the reset.
     */
    @Override
    public void onClick(View v) {
        mPresenter.resetLabel();
        mNoneButton.setSelected(true);
    }

    /**
     * The label's type: below 0 there is no label.
     */
    @Override
    public void setFadeProgress(int progress) {
        // For example, a type of -1 selects the none button, while 0 or more deselects it.
        mNoneButton.setSelected(progress < 0);
    }

    /**
     * The label's opacity, as slider progress.
     */
    @Override
    public void setFadeType(int type) {
        mOpacitySeekBar.setProgress(type);
    }

    @Override
    public void refreshFadeTabs(int[] colors) {
        mColorPicker.selectColor(colors);
    }

    /**
     * The text's label changed: the preview draws it again.
     */
    @Override
    public void resetFade() {
        invalidateItemView();
    }

    @Override
    public void showFadeOptions(List<ShapeElement> elements) {
        mColorPicker.setData(elements);
    }

    @Override
    public void onFadeChanged(PropertyChangeEvent event) {
        // The event's content is not read; any label change redraws the item through resetFade.
        resetFade();
    }

    @Override
    public void onColorSelected(ShapeElement element) {
        mPresenter.setLabelStyle(element);
        mNoneButton.setSelected(false);
    }

    @Override
    public void onPaletteClick() {
        mColorPicker.showPaletteList(mActivity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are sent; the slider's progress goes unchanged to setLabelSize.
        if (fromUser) {
            mPresenter.setLabelSize(progress);
        }
    }
}
