package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.jalralin.event.CloseTextEvent;
import com.jalralin.event.ItemEvent;
import com.jalralin.instashot.R;
import com.jalralin.mvp.presenter.VideoTextPresenter;
import com.jalralin.mvp.view.TextEditView;
import com.jalralin.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The text screen (VideoTextPresenter). The text is typed into the editor's input field; the bar
 * switches between the keyboard, the font list and the style panels, and the editor's alignment
 * box aligns the text. Apply keeps the text (an empty one is dropped), back undoes the edit.
 */
public class VideoTextFragment extends VideoEditBaseFragment<TextEditView, VideoTextPresenter>
        implements TextEditView {

    @BindView(R.id.text_keyboard_btn)
    TextView mKeyboardButton;

    @BindView(R.id.text_font_btn)
    TextView mFontButton;

    @BindView(R.id.text_style_btn)
    TextView mStyleButton;

    @BindView(R.id.text_apply_btn)
    ImageView mApplyButton;

    @BindView(R.id.text_panel_layout)
    FrameLayout mPanelLayout;

    @Override
    protected VideoTextPresenter createPresenter(TextEditView view) {
        return new VideoTextPresenter(view, editText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_text_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoTextFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mKeyboardButton.setOnClickListener(this);
        mFontButton.setOnClickListener(this);
        mStyleButton.setOnClickListener(this);
        mApplyButton.setOnClickListener(this);
        mKeyboardButton.setSelected(true);
        // The alignment box belongs to the editor; it shows while this screen is open.
        ViewUtils.setVisibleOrGone(text_align_box, true);
        setAlignListener(this);
    }

    @Override
    public void onDestroyView() {
        setAlignListener(null);
        ViewUtils.setVisibleOrGone(text_align_box, false);
        super.onDestroyView();
    }

    private void setAlignListener(View.OnClickListener listener) {
        if (text_align_box != null) {
            for (int i = 0; i < text_align_box.getChildCount(); i++) {
                text_align_box.getChildAt(i).setOnClickListener(listener);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_keyboard_btn) {
            showPanel(null, null);
            mPresenter.startTextEditing();
        } else if (id == R.id.text_font_btn) {
            mPresenter.stopTextEditing();
            showPanel(VideoTextFontFragment.class, null);
        } else if (id == R.id.text_style_btn) {
            mPresenter.stopTextEditing();
            Bundle args = new Bundle();
            args.putInt("Key.Selected.Item.Index", mPresenter.getCurrentItemIndex());
            showPanel(VideoTextStyleFragment.class, args);
        } else if (id == R.id.text_apply_btn) {
            applyText();
        } else if (id == R.id.btn_align_left) {
            mPresenter.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        } else if (id == R.id.btn_align_middle) {
            mPresenter.setAlignment(Layout.Alignment.ALIGN_CENTER);
        } else if (id == R.id.btn_align_right) {
            mPresenter.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        } else {
            super.onClick(v);
        }
    }

    private void applyText() {
        // Apply is refused (and the screen stays) while Pro colours are chosen without Pro.
        if (mPresenter.onApply()) {
            removeFragment(VideoTextFragment.class);
        }
    }

    /**
     * Shows the font list or the style tabs in the panel; null closes the panel (keyboard mode).
     */
    private void showPanel(Class<?> panelClass, Bundle args) {
        FragmentManager fm = getChildFragmentManager();
        Fragment current = fm.findFragmentById(R.id.text_panel_layout);
        mKeyboardButton.setSelected(panelClass == null);
        mFontButton.setSelected(panelClass == VideoTextFontFragment.class);
        mStyleButton.setSelected(panelClass == VideoTextStyleFragment.class);
        if (panelClass == null) {
            if (current != null) {
                fm.beginTransaction().remove(current).commitNowAllowingStateLoss();
            }
            mPanelLayout.setVisibility(View.GONE);
            return;
        }
        if (current == null || current.getClass() != panelClass) {
            fm.beginTransaction()
                    .replace(R.id.text_panel_layout, Fragment.instantiate(mContext, panelClass.getName(), args),
                            panelClass.getName())
                    .commitNowAllowingStateLoss();
        }
        mPanelLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldInterceptBack() {
        return mPresenter.onBackPressed();
    }

    /**
     * A swap-tap on a text while this screen is open closes it as apply does.
     */
    @Subscribe
    public void onEvent(CloseTextEvent event) {
        applyText();
    }

    /**
     * An applied text moves to its (new) time on the text track.
     */
    @Subscribe
    public void onEvent(ItemEvent event) {
        if (!event.isSticker && event.item != null) {
            clipTrackHelper.updateItem(event.item);
        }
    }

    /**
     * The alignment buttons work only once there is text.
     */
    @Override
    public void setLocked(boolean locked) {
        if (text_align_box != null) {
            for (int i = 0; i < text_align_box.getChildCount(); i++) {
                text_align_box.getChildAt(i).setEnabled(locked);
            }
        }
    }

    /**
     * The font list works only once there is text.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        mFontButton.setEnabled(enabled);
    }

    /**
     * The alignment box highlights the text's alignment; with no text every button is grey.
     */
    @Override
    public void setAlignment(int opacityValue, Layout.Alignment alignment) {
        ViewUtils.highlightAlignment(text_align_box, opacityValue > 0 ? alignment : null);
    }

    /**
     * Apply was refused: the chosen colours need Pro.
     */
    @Override
    public void refreshText() {
        Toast.makeText(mContext, R.string.text_pro_style_hint, Toast.LENGTH_SHORT).show();
        notifyItemChanged(1);
    }

    /**
     * The style panels work only once there is text.
     */
    @Override
    public void setStyleButtonEnabled(boolean visible) {
        mStyleButton.setEnabled(visible);
    }

    /**
     * The preview shows the items of the new text's start.
     */
    @Override
    public void setCurrentPosition(long timeUs) {
        seekTimeline(timeUs);
    }

    @Override
    public View getContentView() {
        return getView();
    }
}
