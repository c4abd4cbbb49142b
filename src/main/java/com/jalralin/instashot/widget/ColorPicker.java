/*
 * Shows a horizontal row of color swatches, one per ShapeElement, and tracks which swatch is
 * selected so it can be drawn larger with an indicator. setData loads the list and clears the
 * selection. A tap goes from PaletteAdapter to onItemClick, which reports the element to the
 * listener and, when selectable, moves the selection and scrolls the swatch toward the screen
 * center. selectedPosition is kept as an adapter position, header included, because convertItem
 * compares it with each holder's adapter position. Gradient, border color and corner radius are
 * read when swatch drawables are built at bind time, so changes show only on the next rebind.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.widget.LinearLayoutManagerWithSmoothScroller;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.store.fragment.StorePaletteListFragment;
import com.jalralin.utils.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

public class ColorPicker
    extends RecyclerView
    implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
{
    /**
     * onColorSelected gets the tapped element; onPaletteClick fires when the optional palette
     * header is tapped.
     */
    public static interface OnColorSelectListener
    {

        public abstract void onColorSelected(ShapeElement shapeelement);

        public abstract void onPaletteClick();
    }


    private static final String TAG = "ColorPicker";
    private PaletteAdapter adapter;
    private int borderBlue;
    private int borderGreen;
    private int borderRed;
    private int centerX;
    private int cornerRadius;
    private int defaultPosition;
    private boolean gradient;
    private int itemSpacing;
    private int itemWidth;
    private OnColorSelectListener listener;
    private int normalSize;
    private boolean selectable;
    /**
     * Adapter position of the highlighted swatch, header offset included; -1 means none.
     */
    private int selectedPosition;
    private int selectedSize;
    private int startOffset;
    private int strokeWidth;

    public ColorPicker(Context context)
    {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public ColorPicker(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        selectedPosition = -1;
        // Until setBorderColor runs, these -1 components put the reference just below black, so
        // isBorderColor matches colors within about 25.6 units of black.
        borderRed = -1;
        borderGreen = -1;
        borderBlue = -1;
        selectable = true;
        gradient = true;
        initView(context);
    }

    /**
     * A solid swatch is drawn as a two-stop gradient of the first color. The 1dp gray outline is
     * added only for version 0 elements whose first color is near the border color. setStroke(0,
     * 0) clears any outline otherwise.
     */
    private GradientDrawable createSwatchDrawable(ShapeElement shapeelement)
    {
        GradientDrawable gradientdrawable;
        if (gradient)
            gradientdrawable = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT, shapeelement.colors);
        else
            gradientdrawable = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT, (new int[] {
                shapeelement.colors[0], shapeelement.colors[0]
            }));
        if (shapeelement.version != 0 || !isBorderColor(shapeelement.colors[0]))
            gradientdrawable.setStroke(0, 0);
        else
            gradientdrawable.setStroke(strokeWidth, 0xff646464);
        gradientdrawable.setCornerRadius(cornerRadius);
        return gradientdrawable;
    }

    /**
     * Index into the data list, without header offset, of the first version 1 element, or -1 if
     * none.
     */
    private int findDefaultPosition()
    {
        List<ShapeElement> list = adapter.getData();
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).version == 1)
                return i;

        return -1;
    }

    /**
     * Distance from the start edge at which a swatch's left edge puts it mid-screen. With a 1080
     * px minimum screen size, a 105 px item and no start offset: 540 - 52 - 0 = 488.
     */
    private int getScrollOffset()
    {
        return centerX - itemWidth / 2 - startOffset;
    }

    private void initView(Context context)
    {
        adapter = new PaletteAdapter(context);
        // Zero durations make a size change after notifyItemChanged appear at once instead of
        // animating.
        getItemAnimator().setMoveDuration(0L);
        getItemAnimator().setRemoveDuration(0L);
        getItemAnimator().setAddDuration(0L);
        setAdapter(adapter);
        // Orientation 0 is horizontal, not reversed.
        setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context, 0, false));
        addItemDecoration(new ItemDecoration() {

            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerview, State state)
            {
                super.getItemOffsets(rect, view, recyclerview, state);
                // Every item except the first is spaced from its neighbour, mirrored for RTL layouts
                if (recyclerview.getChildAdapterPosition(view) != 0)
                    if (AppUtils.isRtlLayout(getContext()))
                        rect.set(0, 0, itemSpacing, 0);
                    else
                        rect.set(itemSpacing, 0, 0, 0);
            }
        });
        itemWidth = AppUtils.dpToPx(context, 35F);
        normalSize = AppUtils.dpToPx(context, 45F);
        selectedSize = AppUtils.dpToPx(context, 60F);
        strokeWidth = AppUtils.dpToPx(context, 1.0F);
        cornerRadius = AppUtils.dpToPx(context, 1.0F);
        itemSpacing = AppUtils.dpToPx(context, 4F);
        // The minimum screen dimension keeps the center the same in portrait and landscape.
        centerX = AppUtils.getMinScreenSize(context) / 2;
    }

    // Whether the color lies close enough to the configured border color to need an outline
    private boolean isBorderColor(int color)
    {
        float redDiff = ((float)((color & 0xff0000) >> 16) - (float)borderRed) / 256F;
        float greenDiff = ((float)((color & 0xff00) >> 8) - (float)borderGreen) / 256F;
        float blueDiff = ((float)(color & 0xff) - (float)borderBlue) / 256F;
        // Alpha is masked out. For border 0xFFFFFF, 0xF2F2F2 gives sqrt(3·(13/256)²) ≈ 0.088 and
        // is outlined, while 0xF0F0F0 gives ≈ 0.101 and is not.
        return Math.sqrt((double)(redDiff * redDiff + greenDiff * greenDiff + blueDiff * blueDiff)) < 0.1F;
    }

    private void onHeaderClick(View view)
    {
        if (listener != null)
            listener.onPaletteClick();
    }

    private void scrollToView(View view)
    {
        // Shifts the row so the view's left edge lands at getScrollOffset.
        smoothScrollBy(view.getLeft() - getScrollOffset(), 0);
    }

    public void addPaletteHeader()
    {
        if (adapter != null)
        {
            // Removing existing headers first keeps repeated calls to one header.
            if (adapter.getHeaderLayoutCount() != 0)
                adapter.removeAllHeaderView();
            // The parent is passed only for layout params; attachToRoot is false because the
            // adapter adds the view.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.color_palette_item_layout, (ViewGroup)getParent(), false);
            adapter.addHeaderView(view, 0, 0);
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    onHeaderClick(view1);
                }
            });
        }
    }

    public void findAndSelectColor(int... ai)
    {
        // Stores the adapter position, header offset included. When nothing matches, the previous
        // selection stays.
        List list = adapter.getData();
        // Arrays.equals needs the same length and order, so a gradient matches only with all its
        // stops.
        for (int i = 0; i < list.size(); i++)
            if (Arrays.equals(((ShapeElement)list.get(i)).colors, ai))
            {
                selectedPosition = i + adapter.getHeaderLayoutCount();
                break;
            }

        adapter.notifyDataSetChanged();
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    @Override
    public void onItemClick(BaseQuickAdapter basequickadapter, View view, int i)
    {
        // With no listener, a tap changes nothing, not even the selection.
        if (listener != null)
        {
            listener.onColorSelected((ShapeElement)adapter.getData().get(i));
            // The position arrives as a data index; adding the header count turns it into the
            // adapter position that convertItem compares against.
            i += adapter.getHeaderLayoutCount();
            if (selectable)
            {
                int j = selectedPosition;
                selectedPosition = i;
                // Rebinding both old and new positions shrinks the old swatch and enlarges the new
                // one.
                adapter.notifyItemChanged(j);
                adapter.notifyItemChanged(selectedPosition);
                scrollToView(view);
            }
        }
    }

    public void selectColor(int ai[])
    {
        List list = adapter.getData();
        int i = adapter.getHeaderLayoutCount();
        // In gradient mode the whole array must match. Otherwise only the first color is compared,
        // so ai needs at least one element.
        for (int j = 0; j < list.size(); j++)
            if (gradient)
            {
                if (Arrays.equals(((ShapeElement)list.get(j)).colors, ai))
                {
                    selectedPosition = j + i;
                    break;
                }
            } else
            if (((ShapeElement)list.get(j)).colors[0] == ai[0])
            {
                selectedPosition = j + i;
                break;
            }

        int j;
        // If nothing matched, selectedPosition keeps its earlier value. Only with no selection at
        // all does the row scroll to position 0.
        if (selectedPosition == -1)
            j = 0;
        else
            j = selectedPosition;
        getAdapter().notifyDataSetChanged();
        // Puts the selected item 4dp before the centering offset, e.g. 488 - 12 = 476 px at
        // density 3.
        i = getScrollOffset() - AppUtils.dpToPx(getContext(), 4F);
        ((LinearLayoutManager)getLayoutManager()).scrollToPositionWithOffset(j, i);
    }

    /**
     * Alpha is dropped. Affects only swatches bound afterwards.
     */
    public void setBorderColor(int i)
    {
        borderRed = (i & 0xff0000) >> 16;
        borderGreen = (i & 0xff00) >> 8;
        borderBlue = i & 0xff;
    }

    /**
     * The argument is in dp, like setItemSpacing and setStartOffset.
     */
    public void setCornerRadius(int i)
    {
        cornerRadius = AppUtils.dpToPx(getContext(), i);
    }

    public void setData(List<ShapeElement> list)
    {
        adapter.setNewData(list);
        defaultPosition = findDefaultPosition();
        // Positions from the old list no longer apply. Any header is kept.
        selectedPosition = -1;
    }

    public void setGradient(boolean flag)
    {
        gradient = flag;
    }

    public void setItemSpacing(int i)
    {
        itemSpacing = AppUtils.dpToPx(getContext(), i);
    }

    public void setListener(OnColorSelectListener oncolorselectlistener)
    {
        listener = oncolorselectlistener;
    }

    public void setSelectable(boolean flag)
    {
        selectable = flag;
    }

    /**
     * Expects an adapter position, header included.
     */
    public void setSelectedPosition(int i)
    {
        selectedPosition = i;
        adapter.notifyDataSetChanged();
    }

    public void setStartOffset(int i)
    {
        startOffset = AppUtils.dpToPx(getContext(), i);
    }

    public void showPaletteList(AppCompatActivity appcompatactivity)
    {
        try
        {
            // The back-stack entry lets back remove the palette list with the reverse animation.
            // commitAllowingStateLoss lets the commit run after state was saved. Any exception is
            // printed and swallowed.
            appcompatactivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out).add(R.id.full_screen_layout, Fragment.instantiate(getContext(), StorePaletteListFragment.class.getName()), StorePaletteListFragment.class.getName()).addToBackStack(StorePaletteListFragment.class.getName()).commitAllowingStateLoss();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    class PaletteAdapter extends XBaseAdapter
    {

        protected void convertItem(XBaseViewHolder xbaseviewholder, ShapeElement shapeelement)
        {
            int i = xbaseviewholder.getAdapterPosition();
            // The selected holder gets the 60dp size and the indicator; all others get 45dp and no
            // indicator.
            xbaseviewholder.setViewSize(R.id.colorImageView, ColorPicker.this.selectedPosition == i ? selectedSize : normalSize).setImageDrawable(R.id.colorImageView, createSwatchDrawable(shapeelement)).setVisible(R.id.color_picker_indicator, ColorPicker.this.selectedPosition == i);
        }

        @Override
        protected void convert(BaseViewHolder baseviewholder, Object obj)
        {
            convertItem((XBaseViewHolder)baseviewholder, (ShapeElement)obj);
        }

        @Override
        protected int getLayoutId(int i)
        {
            return R.layout.item_color_picker_layout;
        }

        PaletteAdapter(Context context)
        {
            super(context);
            // Routes every swatch tap to ColorPicker.onItemClick.
            setOnItemClickListener(ColorPicker.this);
        }
    }

}
