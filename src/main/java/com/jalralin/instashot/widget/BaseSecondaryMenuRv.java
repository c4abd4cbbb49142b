/*
 * Horizontal strip of secondary menu buttons. Construction sets a horizontal layout manager, an
 * adapter and a header. updateMenu then asks the subclass for the items, fits them to the screen
 * width and lets the subclass apply check states. Taps go from the adapter through
 * performItemClick, which drops null or disabled items and taps made while the app reports busy,
 * before they reach the listener.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.adapter.VideoSecondaryMenuAdapter;
import com.jalralin.instashot.listener.ItemClickListener;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public abstract class BaseSecondaryMenuRv extends RecyclerView {

    protected VideoSecondaryMenuAdapter menuAdapter;
    private ItemClickListener itemClickListener;
    private Context context;

    public BaseSecondaryMenuRv(Context context) {
        this(context, null);
    }

    public BaseSecondaryMenuRv(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSecondaryMenuRv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));

        menuAdapter = new VideoSecondaryMenuAdapter(R.layout.item_video_menu_layout, null);
        setAdapter(menuAdapter);
        refreshHeader();
        // Adapter clicks are routed through performItemClick, so a subclass that overrides it sees
        // every tap.
        menuAdapter.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        performItemClick(position);
    }

    /**
     * Order matters: the new data must be in the adapter before applyCheckStates marks entries in
     * it.
     */
    public void updateMenu(List<Boolean> checkFlags){
        setMenuData(createMenuItems());
        applyCheckStates(checkFlags);
    }

    protected abstract List<MenuItem> createMenuItems();

    public abstract void applyCheckStates(List<Boolean> checks);

    private void refreshHeader() {
        LinearLayout headerLayout = menuAdapter.getHeaderLayout();
        // Clearing an existing header container first keeps repeated calls to a single header.
        if (headerLayout != null) {
            headerLayout.removeAllViews();
        }
        View header = View.inflate(context, R.layout.second_menu_header_view, null);
        // Laid out as a row, so the header is only as wide as the divider in this horizontal list.
        menuAdapter.addHeaderView(header, -1, LinearLayout.HORIZONTAL);
    }

    public void setMenuData(List<MenuItem> menuItems){
        layoutItemSpacing(context, menuItems);
        menuAdapter.setNewData(menuItems);
    }

    //布局列表项的间距
    private void layoutItemSpacing(Context context, List list) {
        // Usable width is the smaller screen side minus 35 dp, and each item is taken as 60 dp
        // wide.
        int scWidth = AppUtils.getMinScreenSize(context) - DimensionUtils.dpToPx(this.context, 35F);
        int itemWidth = AppUtils.dpToPx(context, 60F);
        int count = list.size();
        // 按整数除法得出一屏可完整容纳的项数
        float standardCount = scWidth / itemWidth;
        // Old decorations are removed so that repeated calls do not stack their offsets.
        while (getItemDecorationCount() > 0) {
            removeItemDecorationAt(0);
        }
        // Example with a 1000 px usable width and 180 px items: standardCount is 5, so four items
        // get spacing (1000 - 720) / 5 = 56, half of it on each inner side, which gives equal 56
        // px gaps including both ends.
        if (count <= standardCount) {
            //不足一屏时居中分布
            final int spacing = (scWidth - itemWidth * count) / (count + 1);
            addItemDecoration(new ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    if (position == 0) {
                        outRect.left = spacing;
                        outRect.right = spacing / 2;
                    } else if (position == count - 1) {
                        outRect.left = spacing / 2;
                        outRect.right = spacing;
                    } else {
                        outRect.left = spacing / 2;
                        outRect.right = spacing / 2;
                    }
                }
            });
        } else {
            int size;
            // Slightly more than one screen of items: with six items the width is split evenly,
            // 1000 / 6 = 166 px each.
            if (standardCount <= count && count <= standardCount+1) {
                size = scWidth / count;
            } else {
                // Many items: 1000 / 5.5 gives 181 px, so five and a half items show, and the
                // cut-off item signals that the list scrolls.
                size = (int) (scWidth / (standardCount + 0.5F));
            }

            menuAdapter.setItemWidth(size);
        }
    }

    protected void performItemClick(int position) {
        MenuItem item = menuAdapter.getData().get(position);
        // Null or disabled items are ignored silently, and the next check blocks taps while
        // AppSettings reports busy.
        if (item == null || !item.isEnabled()) {
            return;
        }

        if (AppSettings.getInstance().isBusy()) {
            return;
        }

        if (itemClickListener != null) {
            itemClickListener.itemClick(item);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
