package com.jalralin.instashot.sticker.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jalralin.instashot.sticker.entity.EmojiTextItem;
import com.jalralin.instashot.sticker.utils.EmojiCategories;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Cells of an emoji grid page: each cell (the whole row view is a text view) shows one emoji.
 */
public class EmojiAdapter extends BaseQuickAdapter<EmojiTextItem, BaseViewHolder> {

    public EmojiAdapter(Context context, int layoutResId, List<EmojiTextItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EmojiTextItem item) {
        ((TextView) helper.itemView).setText(EmojiCategories.getEmojiText(item.unicode));
    }
}
