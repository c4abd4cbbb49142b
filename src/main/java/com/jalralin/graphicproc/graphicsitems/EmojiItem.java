package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker made of emoji characters: a text item whose text is the emojis, drawn large and
 * centred in its container. Its opacity is the opacity of its text style.
 */
public class EmojiItem extends TextItem {
    /**
     * Text size of the emojis, in sp.
     */
    private static final int EMOJI_TEXT_SIZE = 40;

    private final transient AlphaProperty alphaProperty = new AlphaProperty();
    private transient boolean autoSize;

    public EmojiItem(Context context) {
        super(context);
        textSize = EMOJI_TEXT_SIZE;
    }

    /**
     * Opacity of the emojis, 0..255.
     */
    public class AlphaProperty {
        public int getAlpha() {
            return textProperty.getOpacity();
        }

        public void setAlpha(int alpha) {
            textProperty.setOpacity(alpha);
        }
    }

    public AlphaProperty getAlphaProperty() {
        return alphaProperty;
    }

    /**
     * With auto resize the item's width follows its emojis each time one is added.
     */
    @Override
    public void setAutoResizeEnabled(boolean autoResizeEnabled) {
        super.setAutoResizeEnabled(autoResizeEnabled);
        autoSize = autoResizeEnabled;
    }

    /**
     * Width of the container the item is placed in.
     */
    public void setWidth(int width) {
        setLayoutWidth(width);
    }

    public void setHeight(int height) {
        setLayoutHeight(height);
    }

    /**
     * Widest the row of emojis may grow, in container pixels.
     */
    public void setMaxWidth(int maxWidth) {
        if (layoutWidth > 0) {
            maxWidthRatio = maxWidth / (float) layoutWidth;
        }
    }

    /**
     * Lays the emojis out again and centres the item in its container.
     */
    public void refresh() {
        updateTextPaint();
        updateRenderers();
        itemMatrix.reset();
        itemMatrix.postTranslate((layoutWidth - layout.getWidth()) / 2f,
                (layoutHeight - layout.getHeight()) / 2f);
        currentScale = 1.0;
        rotation = 0;
        updateBounds();
    }

    /**
     * Back to the natural size and place, centred; the emojis stay.
     */
    public void reset() {
        originalPosition = new float[10];
        refresh();
    }

    /**
     * Appends emoji; it replaces the placeholder text of an empty item.
     */
    public void addEmoji(String emoji) {
        String current = getText();
        boolean empty = TextUtils.isEmpty(current) || TextUtils.equals(current, getSpaceText());
        setText(empty ? emoji : current + emoji);
        relayout();
        if (autoSize) {
            autoResizeWidth();
        }
    }

    /**
     * The emojis one by one (each user-perceived character of the text), without blanks.
     */
    public Iterable<String> getEmojiStrings() {
        List<String> emojis = new ArrayList<>();
        String text = getText();
        if (TextUtils.isEmpty(text)) {
            return emojis;
        }
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text);
        int start = iterator.first();
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            String emoji = text.substring(start, end);
            if (!emoji.trim().isEmpty()) {
                emojis.add(emoji);
            }
        }
        return emojis;
    }

    @Override
    public BaseItem copy() {
        EmojiItem item = new EmojiItem(mContext);
        item.copyFrom(this);
        item.autoSize = autoSize;
        item.setItemIndex(-1);
        item.setGroupIndex(-1);
        item.setTypeface(typeface);
        item.updateTextPaint();
        item.updateRenderers();
        item.relayout();
        return item;
    }
}
