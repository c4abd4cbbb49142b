/*
 * Grid list of emoji that makes its own EmojiAdapter when built, with seven columns and a blank
 * 40dp footer below the last row. It starts with no data; the caller fills the adapter later.
 */
package com.jalralin.instashot.sticker;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.instashot.R;
import com.jalralin.instashot.sticker.adapter.EmojiAdapter;
import com.jalralin.utils.AppUtils;

public class EmojiRecyclerView extends RecyclerView{

    private EmojiAdapter emojiAdapter;

    public EmojiRecyclerView(Context context) {
        this(context, null);
    }

    public EmojiRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView(){

        // Starts with null data; items are added afterward through the adapter.
        emojiAdapter = new EmojiAdapter(getContext(), R.layout.emoji_item_layout, null);

        View view = new View(getContext());
        // The footer is an empty full-width view 40dp tall, so the list gets that much blank space
        // after its last row.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 40.0F)));
        emojiAdapter.addFooterView(view);

        setAdapter(emojiAdapter);

        setLayoutManager(new GridLayoutManager(getContext(), 7, VERTICAL, false));

    }

    @Override
    public Adapter getAdapter() {
        return emojiAdapter;
    }
}
