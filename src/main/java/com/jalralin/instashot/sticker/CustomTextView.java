/*
 * Text view that adds emoji support to AppCompatTextView by routing its constructor, input filters
 * and all-caps setting through one EmojiTextViewHelper.
 */
package com.jalralin.instashot.sticker;

import android.content.Context;
import android.support.text.emoji.widget.EmojiTextViewHelper;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Applies the emoji transformation method once the base view has been built.
        getEmojiHelper().updateTransformationMethod();
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // The helper wraps the given filters with its own emoji filter before they reach the base
        // view.
        super.setFilters(getEmojiHelper().getFilters(filters));
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        getEmojiHelper().setAllCaps(allCaps);
    }

    private EmojiTextViewHelper emojiHelper;

    /**
     * Created lazily because an override called during superclass construction runs before this
     * class's fields are set. A field initializer would also reset the helper to null after
     * super() returns.
     */
    private EmojiTextViewHelper getEmojiHelper() {
        if (null == emojiHelper) {
            emojiHelper = new EmojiTextViewHelper(this);
        }
        return emojiHelper;
    }
}
