/*
 * Shows a drop-down list of rows, each with a label and an icon taken from an item pair, next to
 * an anchor view, and reports which row was tapped. The constructor builds the whole popup at
 * once: a RecyclerView with a vertical LinearLayoutManager, the inner adapter and a spacing
 * decoration. Each row measures its own width after layout. When every position has been seen, the
 * adapter asks for a full rebind so that rows take the widest width measured. A tap passes the row
 * position to the registered listener and then closes the popup.
 */
package com.jalralin.instashot.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplyAllPopup {
    private List<Pair<Integer, Integer>> items;
    private Activity activity;
    private PopupWindowUtils popupWindowUtils;
    private View anchorView;
    private int xOffset;
    private int yOffset;
    private OnPopupWindowClickListener clickListener;
    /**
     * Widest row width measured so far. It is -1 until the first posted measurement runs, and it
     * is applied to every row once allApplied is set.
     */
    private int maxWidth = -1;
    /**
     * Adapter positions that have been bound at least once. A set ignores repeats, so rebinding a
     * row does not raise the count that is compared with the item count.
     */
    private Set<Integer> appliedPositions = new HashSet<>();
    /**
     * Set by a bind that finds every position already recorded. From then on, binds apply maxWidth
     * instead of posting a measurement.
     */
    private boolean allApplied;

    public ApplyAllPopup(Activity activity, List<Pair<Integer, Integer>> items, View anchorView, int xOffset, int yOffset) {
        this.activity = activity;
        this.items = items;
        this.anchorView = anchorView;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        initPopup();
    }

    private void initPopup() {
        RecyclerView recyclerView = new RecyclerView(activity);
        PopupWindowUtils.PopupWindowBuilder builder = new PopupWindowUtils.PopupWindowBuilder(activity);
        popupWindowUtils = builder.setView(recyclerView)
                .setAnimationStyle(R.style.apply_to_all_popup_window_anim_style)
                .create();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ApplyAllAdapter adapter = new ApplyAllAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Adds a 5 dp gap above every row, including the first one.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, AppUtils.dpToPx(activity, 5), 0, 0);
            }
        });
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener receives the adapter position. The popup closes whether or not a
                // listener is set.
                if (clickListener != null) {
                    clickListener.onPopupWindowClick(position);
                }
                popupWindowUtils.dismiss();
            }
        });
        adapter.setNewData(items);
    }

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void show() {
        // Returning early keeps repeated calls from showing the window twice.
        if (popupWindowUtils.isShowing()) {
            return;
        }
        // In left-to-right layouts the popup drops below the anchor, moved by xOffset and raised
        // by yOffset, because the y offset is negated.
        if (anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            popupWindowUtils.showAsDropDown(anchorView, xOffset, -yOffset);
        } else {
            // In right-to-left layouts the smaller screen dimension is used as the x offset. The
            // showAsDropDown overload that takes a gravity exists only from KitKat on, so older
            // versions use the three-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupWindowUtils.showAsDropDown(anchorView, AppUtils.getMinScreenSize(anchorView.getContext()), -yOffset, Gravity.TOP);
            } else {
                popupWindowUtils.showAsDropDown(anchorView, AppUtils.getMinScreenSize(anchorView.getContext()), -yOffset);
            }
        }
    }

    public void dismiss() {
        if (popupWindowUtils != null) {
            popupWindowUtils.dismiss();
        }
        activity = null;
    }

    public interface OnPopupWindowClickListener {
        void onPopupWindowClick(int position);
    }

    /**
     * Binds label, icon and tint for each item pair and makes all rows share one width through
     * appliedPositions, maxWidth and allApplied.
     */
    class ApplyAllAdapter extends XBaseAdapter {

        ApplyAllAdapter(Context context) {
            super(context);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindItem((XBaseViewHolder) holder, (Pair<Integer, Integer>) item);
        }

        protected void bindItem(final XBaseViewHolder holder, final Pair<Integer, Integer> pair) {
            final int position = holder.getAdapterPosition();
            // The check runs before the add. The first pass therefore records every position, and
            // only a later rebind, such as the one updateMaxWidth requests, switches to the shared
            // width.
            if (appliedPositions.size() == mData.size()) {
                allApplied = true;
            } else {
                appliedPositions.add(position);
            }
            holder.setText(R.id.applyAllTextView, pair.first);
            holder.setImageResource(R.id.applyAllImageView, pair.second);
            ViewUtils.setImageTint((ImageView) holder.getView(R.id.applyAllImageView), activity.getResources().getColor(R.color.apply_all_icon_color));
            final View layout = holder.getView(R.id.applyAllLayout);
            if (allApplied) {
                holder.setWidth(R.id.applyAllLayout, maxWidth);
            } else {
                // A view's width is known only after layout, so the measurement is posted to the
                // row's message queue instead of being read during the bind.
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMaxWidth(layout);
                    }
                });
            }
        }

        /**
         * Keeps the largest width seen. Every call that finds all positions recorded requests a
         * full rebind, so rows bound after that use the largest width measured up to that point.
         */
        private void updateMaxWidth(View layout) {
            int width = layout.getWidth();
            maxWidth = Math.max(maxWidth, width);

            if (appliedPositions.size() == mData.size()) {
                notifyDataSetChanged();
            }
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.popup_apply_to_all_layout;
        }
    }
}
