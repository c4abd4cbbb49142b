package com.jalralin.instashot.adapter.commonadapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.adapter.entity.AdjustItem;

/**
 * The adjust tools of the filter screen in AdjustItem.getAdjustItems order, so a row's position
 * is the tool number FilterAdjuster takes. The selected tool's icon and name are drawn in the
 * accent colour, the others in grey.
 */
public class AdjustFilterAdapter extends XBaseAdapter<AdjustItem> {
    private static final int SELECTED_COLOR = 0xfff42f56;
    private static final int NORMAL_COLOR = 0xffacacac;

    private int selectedTool;

    public AdjustFilterAdapter(Context context) {
        super(context);
        setNewData(AdjustItem.getAdjustItems(context));
    }

    /**
     * Only the rows of the old and the new tool are redrawn.
     */
    public void setSelectedTool(int tool) {
        if (selectedTool != tool) {
            int lastTool = selectedTool;
            selectedTool = tool;
            notifyItemChanged(lastTool);
            notifyItemChanged(selectedTool);
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_video_menu_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, AdjustItem item) {
        int color = getData().indexOf(item) == selectedTool ? SELECTED_COLOR : NORMAL_COLOR;
        ((XBaseViewHolder) holder).setImageResource(R.id.menu_icon, item.iconRes)
                .setText(R.id.menu_text, mContext.getString(item.titleRes))
                .setTextColor(R.id.menu_text, color);
        ((ImageView) holder.getView(R.id.menu_icon)).setColorFilter(color);
    }
}
