/*
 * Edits emoji items through an EditText that is shown when the presenter is built and hidden on
 * destroy. appendEmoji makes sure the current item is an emoji item: it creates one at the
 * playhead, or replaces a non-emoji item with one at the same time and place. It then binds the
 * item, so the TextWatcher copies typed text into the current text item. The typeface that
 * EmojiFontHelper delivers is applied to the current emoji item and to new ones. onConfirm posts
 * the toolbar and item events, drops an emoji item without custom text, and detaches the watcher.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.ItemEvent;
import com.jalralin.event.SubToolbarEvent;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.RenderViewport;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.sticker.utils.EmojiCategories;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.TimelineView;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBus;
import com.jalralin.utils.ViewUtils;
import com.crashlytics.android.Crashlytics;

public class VideoStickerEmojiPresenter extends BasePresenter<TimelineView> {
    private Typeface typeface;
    private final VideoPlayerPresenter timeProvider;
    private final GraphicItemManager itemManager;
    private final MediaClipManager sizeProvider;
    private final TrackClipManager trackHelper;
    private final RenderViewport frameRectHelper;

    /**
     * Attached only between bindEmojiItem and clearEditFocus; every edit goes to the manager's
     * current text item at that moment, not to a fixed item.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            AppLog.logError("VideoStickerEmojiPresenter", "beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            TextItem textItem = itemManager.getCurrentTextItem();
            if (ItemTypes.isTextItem(textItem) && view != null) {
                textItem.setText(s.toString());
                textItem.relayout();
                view.refreshTimeline();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextItem textItem = itemManager.getCurrentTextItem();
            // Null and non-text cases are logged and skipped, so updateTextItem runs only when a
            // field, a view and a text item are all present.
            if (s == null || editText == null || view == null) {
                AppLog.logError("VideoStickerEmojiPresenter", "s == null || mEditText == null || mView == null");
                return;
            }
            if (!ItemTypes.isTextItem(textItem)) {
                AppLog.logError("VideoStickerEmojiPresenter", "curTextItem is not TextItem");
                return;
            }
            updateTextItem(true, s.length() <= 0);
        }
    };

    private TextView editText;
    /**
     * Set when initFromIntent receives saved state, and sent with the ItemEvent in onConfirm.
     */
    private boolean restoredFromState;

    public VideoStickerEmojiPresenter(TimelineView view, EditText editText) {
        super(view);

        this.editText = editText;
        ViewUtils.setVisibleOrGone(this.editText, true);

        timeProvider = VideoPlayerPresenter.getInstance();
        itemManager = GraphicItemManager.getInstance(context);
        sizeProvider = MediaClipManager.getInstance(context);
        trackHelper = TrackClipManager.getInstance(context);
        frameRectHelper = RenderViewport.getInstance(context);
    }

    @SuppressLint("NewApi")
    @Override
    public void initFromIntent(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.initFromIntent(intent, args, savedInstanceState);

        if(savedInstanceState != null) {
            this.restoredFromState = true;
        }
        initFontCallback();

        view.refreshTimeline();
    }

    private void initFontCallback() {
        // onLoaded sets the typeface only on a current emoji item. onRetrieved also stores it in
        // the item manager and posts a refresh of the current emoji item and the track clips
        // through ThreadUtils. A failure leaves typeface unchanged, and new items get a typeface
        // only if one is already stored.
        new EmojiFontHelper(context, new EmojiFontHelper.TypefaceCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                VideoStickerEmojiPresenter.this.typeface = typeface;

                BaseItem current = itemManager.getCurrentItem();
                if (current instanceof EmojiItem) {
                    EmojiItem emojiItem = (EmojiItem) current;
                    emojiItem.setTypeface(VideoStickerEmojiPresenter.this.typeface);
                }
            }

            @Override
            public void onFailed(int errorCode) {

            }

            @Override
            public void onRetrieved(Typeface typeface) {
                VideoStickerEmojiPresenter.this.typeface = typeface;
                itemManager.setTypeface(typeface);

                ThreadUtils.post(this::refreshTypeface);
            }

            private void refreshTypeface() {
                BaseItem current = itemManager.getCurrentItem();
                if (current instanceof EmojiItem) {
                    EmojiItem emojiItem = (EmojiItem) current;
                    emojiItem.setTypeface(VideoStickerEmojiPresenter.this.typeface);
                }
                trackHelper.applyTypeface(VideoStickerEmojiPresenter.this.typeface);
            }
        });
    }

    private EmojiItem createEmojiItem() {
        // The new item is sized to the render rect and its width is capped at the viewport width.
        ImageSize targetSize = getRenderSize();
        EmojiItem emojiItem = new EmojiItem(context);
        emojiItem.setText(EmojiItem.getSpaceText());
        emojiItem.setAutoResizeEnabled(true);
        emojiItem.setWidth(targetSize.getWidth());
        emojiItem.setHeight(targetSize.getHeight());
        emojiItem.setMaxWidth(frameRectHelper.getWidth());
        emojiItem.refresh();

        if(this.typeface != null) {
            emojiItem.setTypeface(this.typeface);
        }

        long position = timeProvider.getPosition();
        emojiItem.startTime = position;
        emojiItem.startOffset = 0;
        // Starts at the playhead with a default length of 4,000,000 µs (4 s).
        emojiItem.duration = 4 * 1000 * 1000;

        view.seekToTime(position);

        // The item is added to both managers and selected before binding, so the watcher's writes
        // to the current text item reach this new item.
        itemManager.addItem((BaseItem) emojiItem);
        trackHelper.addItem(emojiItem);
        itemManager.selectItem(emojiItem);
        bindEmojiItem(emojiItem);
        return emojiItem;
    }

    /**
     * Copies start time, offset, duration and layout position from the item it replaces; the view
     * still seeks to the playhead, not to the copied start.
     */
    private EmojiItem cloneEmojiItem(BaseItem refer) {
        ImageSize targetSize = getRenderSize();
        EmojiItem emojiItem = new EmojiItem(context);
        emojiItem.setText(EmojiItem.getSpaceText());
        emojiItem.setAutoResizeEnabled(true);
        emojiItem.setWidth(targetSize.getWidth());
        emojiItem.setHeight(targetSize.getHeight());
        emojiItem.setMaxWidth(frameRectHelper.getWidth());
        emojiItem.refresh();

        if (this.typeface != null) {
            emojiItem.setTypeface(this.typeface);
        }

        long startTime = refer.startTime;
        long startOffset = refer.startOffset;
        long duration = refer.duration;
        int layoutX = refer.layoutX;
        int layoutY = refer.layoutY;

        emojiItem.startTime = startTime;
        emojiItem.startOffset = startOffset;
        emojiItem.duration = duration;
        emojiItem.layoutX = layoutX;
        emojiItem.layoutY = layoutY;

        long position = timeProvider.getPosition();

        view.seekToTime(position);

        itemManager.addItem((BaseItem) emojiItem);
        trackHelper.addItem(emojiItem);
        itemManager.selectItem(emojiItem);
        bindEmojiItem(emojiItem);
        return emojiItem;
    }

    private boolean isEmptyRect(Rect rect) {
        return rect.width() <= 0 || rect.height() <= 0;
    }

    private ImageSize getRenderSize() {
        Rect rect = GlobalState.screenRect;
        // A zero or negative width or height is logged and reported to Crashlytics, then replaced
        // by the viewport rect fitted to the project's aspect ratio.
        if (isEmptyRect(rect)) {
            RenderSizeIllegalException e = new RenderSizeIllegalException("Render size illegal, " + rect);
            AppLog.logError("VideoStickerEmojiPresenter", e.getMessage());
            Crashlytics.logException(e);
            rect = getFallbackRect();
        }
        return new ImageSize(rect.width(), rect.height());
    }

    Rect getFallbackRect() {
        float ar = (float) sizeProvider.getAspectRatio();
        return frameRectHelper.getFittedRect(ar);
    }

    public boolean onConfirm() {
        // The ItemEvent is posted for the current item before an emoji item without custom text is
        // deleted; the method always returns true.
        EventBus.getInstance().post(new SubToolbarEvent());

        BaseItem item = itemManager.getCurrentItem();
        if (item != null) {
            EventBus.getInstance().post(new ItemEvent(
                    itemManager.indexOfItemInItems(item),
                    item, true, this.restoredFromState));
        }

        if (editText != null) {
            editText.clearFocus();
        }

        if (item instanceof EmojiItem && !ItemTypes.hasCustomText(item)) {
            removeItem(item);
        }

        clearEditFocus();
        view.refreshTimeline();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops listening and hides the field, undoing the show in the constructor.
        clearEditFocus();
        ViewUtils.setVisibleOrGone(editText, false);
    }

    private void refreshEditingItem() {
        BaseItem current = itemManager.getCurrentItem();
        if (current instanceof EmojiItem) {
            EmojiItem emojiItem = (EmojiItem) current;
            bindEmojiItem(emojiItem);
        }
    }

    private void bindEmojiItem(EmojiItem emojiItem) {
        // Nothing is bound unless there is a text-capable item, a view and the field.
        if (!ItemTypes.isTextItem(emojiItem) || view == null || editText == null) {
            return;
        }
        // The watcher is removed while the field is filled, so loading the item's text does not
        // write back into it. Placeholder text appears as an empty field, with the placeholder as
        // the hint.
        editText.removeTextChangedListener(textWatcher);

        String text = emojiItem.getText();
        editText.setText(TextUtils.equals(text, TextItem.getSpaceText()) ? "" : text);
        editText.setHint(TextItem.getSpaceText());
        editText.setTypeface(ViewUtils.getMediumTypeface(context));

        editText.requestFocus();
        editText.addTextChangedListener(textWatcher);
        // While editing, text items are disabled and emoji items enabled in the manager.
        itemManager.setTextItemsEnabled(false);
        itemManager.setEmojiItemsEnabled(true);
        view.refreshTimeline();
    }

    public void clearEditFocus() {
        if (this.editText != null) {
            this.editText.clearFocus();
            this.editText.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
    }

    public void updateTextItem(boolean autoResize, boolean emptyString) {
        TextItem textItem = itemManager.getCurrentTextItem();
        if (!ItemTypes.isTextItem(textItem) || view == null) {
            return;
        }
        // The second argument sets auto-resize and, when true, restores the placeholder text and
        // white colour; the first argument sets the background flag. afterTextChanged passes true
        // and whether the field is empty.
        textItem.setAutoResizeEnabled(emptyString);
        textItem.setHasBackground(autoResize);
        textItem.setText(emptyString ? TextItem.getSpaceText() : textItem.getText());
        textItem.setTextColor(emptyString ? Color.WHITE : textItem.getTextColor());
        textItem.relayout();
        view.refreshTimeline();
    }

    private void removeItem(BaseItem item) {
        // The item is removed from the item manager and the track helper together; the timeline is
        // refreshed even when item is null.
        if (item != null) {
            itemManager.deleteItem(item);
            trackHelper.removeItem((VideoClipInfo) item);
        }
        view.refreshTimeline();
    }

    public void appendEmoji(String string) {
        // There are three cases. With nothing selected, a new emoji item is added if checkCanAdd
        // allows it. A selected non-emoji item is deleted and replaced by an emoji clone at its
        // time and position. A selected emoji item is bound to the field again.
        BaseItem item = itemManager.getCurrentItem();
        if (item == null) {
            if (!checkCanAdd()) {
                return;
            }
            item = createEmojiItem();
        } else if (!(item instanceof EmojiItem)) {
            itemManager.deleteItem(item);
            trackHelper.removeItem((VideoClipInfo) item);
            item = cloneEmojiItem(item);
        } else {
            bindEmojiItem((EmojiItem) item);
        }

        // The converted emoji is added to the item and appended to the field; if bindEmojiItem
        // attached the watcher, this setText also runs it.
        string = EmojiCategories.getEmojiText(string);
        ((EmojiItem)item).addEmoji(string);
        editText.setText(editText.getText() + string);
    }

    public void fillEditText() {
        BaseItem item = itemManager.getCurrentItem();
        if (item instanceof EmojiItem) {
            EmojiItem emoji = (EmojiItem) item;
            // The item is reset and the field refilled by joining its emoji strings in order.
            emoji.reset();
            StringBuilder builder = new StringBuilder();
            for (String s : emoji.getEmojiStrings()) {
                builder.append(s);
            }
            editText.setText(builder);
        }
    }

    public void onRefresh() {
        refreshEditingItem();
    }

    public boolean checkCanAdd() {
        // Adding is allowed when an item is already selected or when track 2 is available at the
        // playhead; otherwise a localized message is shown.
        if (itemManager.getCurrentItem() != null ||
                trackHelper.isTrackAvailableAt(2, timeProvider.getPosition())) {
            return true;
        }
        AppUtils.showMessageAsync(context, (CharSequence) view.getLocalizedResources().getString(R.string.can_not_add_item));
        return false;
    }

    @Override
    public String getPresenterName() {
        return "VideoStickerEmojiPresenter";
    }
}
