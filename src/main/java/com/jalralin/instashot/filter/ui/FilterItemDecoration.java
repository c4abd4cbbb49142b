/*
 * Computes the leading horizontal gap before each item of the filter list. The gap is wide after
 * the first item and wherever an item's type or category differs from the item before it, and thin
 * elsewhere. The decoration keeps its own copy of the items, built by setItems, and getItemOffsets
 * looks items up in that copy by adapter position. setItems must therefore be called whenever the
 * adapter's data changes, or the gaps will follow stale positions.
 */
package com.jalralin.instashot.filter.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.filter.info.EffectItem;
import com.jalralin.instashot.filter.info.ImageFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜选择列表的Item Decoration，类型或分类变化处添加大间隔，其余选项之间添加细小的间隔
 */
public class FilterItemDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpacing; //默认间隔
    private int groupSpacing; //大间隔
    private List<EffectItem> items = new ArrayList<>();

    public FilterItemDecoration(Context context, List<ImageFilterInfo> items) {
        edgeSpacing = DimensionUtils.dpToPx(context, 1);
        groupSpacing = DimensionUtils.dpToPx(context, 10);
        setItems(items);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position -1 (no adapter position), position 0 and positions past the copied list all get
        // the thin gap. Example with types [A, A, B]: position 0 gets 1dp, position 1 gets 10dp
        // from the first rule, and position 2 gets 10dp because its type differs from position 1.
        int pos = parent.getChildAdapterPosition(view);
        int space;

        if (pos == 1) { // 第一个选项之后为大间隔
            space = groupSpacing;
        } else if (pos >= 1 && items.size() > 0 && pos < items.size()) { //如果Item的type或分类改变，则为大间隔
            EffectItem it1 = items.get(pos);
            EffectItem it2 = items.get(pos - 1);
            if (it1 != null && it2 != null && (it1.itemType != it2.itemType
                    || it1.category != it2.category)) {
                space = groupSpacing;
            } else {
                space = edgeSpacing;
            }
        } else { //其他情况为默认间隔
            space = edgeSpacing;
        }
        // Only the side facing the previous item is set: the right side in right-to-left layouts,
        // the left side otherwise.
        if (parent.getLayoutDirection() == RecyclerView.LAYOUT_DIRECTION_RTL) {
            outRect.right = space;
        } else {
            outRect.left = space;
        }
    }

    public void setItems(List<ImageFilterInfo> items) {
        // Clearing first makes each call replace the copy instead of appending to it. A null list
        // leaves the copy empty, so only position 1 keeps the wide gap.
        this.items.clear();
        if (items != null) {
            for (ImageFilterInfo info : items) {
                this.items.add(new EffectItem(
                                info.getFilterId(),
                                info.getItemType(),
                                info.getName(),
                                info.getBackgroundColor()
                        )
                );
            }
        }
    }
}
