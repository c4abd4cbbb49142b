/*
 * Reads the store's category 8 elements and groups them by name into palettes, in the order each
 * name first appears. It then lists one row per palette in a RecyclerView. The adapter's rows and
 * the click handler both use an adapter position as an index into paletteNames, and take that
 * palette's shapes from palettes. Both collections are filled in onViewCreated before the adapter
 * is attached. A click saves the palette's name as the selected colour and removes the fragment,
 * as the back button also does.
 */
package com.jalralin.instashot.store.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The colour palettes of the store (category 8), one row per palette with its colours. Picking
 * one makes it the palette the colour pickers show, and closes the list.
 */
public class StorePaletteListFragment extends BaseFragment {
    /**
     * Palette names in order of first appearance; adapter position n is the palette
     * paletteNames.get(n), so this list and palettes must change together.
     */
    private final List<String> paletteNames = new ArrayList<>();
    /**
     * Name to that palette's shapes, in the order they came from the store. Each key has at least
     * one shape, because a name is only added together with the shape that carries it.
     */
    private final Map<String, List<ShapeElement>> palettes = new LinkedHashMap<>();

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_store_palette_list_layout;
    }

    @Override
    protected String getTAG() {
        return "StorePaletteListFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null result leaves both collections empty, so the list shows no rows. Every element is
        // cast to ShapeElement, so category 8 must hold only ShapeElements or the cast throws.
        List<StoreElement> elements = OnlineStoreClient.getInstance().getAllElements(8);
        if (elements != null) {
            for (StoreElement element : elements) {
                ShapeElement shape = (ShapeElement) element;
                // Grouping example: elements A "Warm", B "Cool", C "Warm" give paletteNames [Warm,
                // Cool] and palettes Warm→[A, C], Cool→[B].
                if (!palettes.containsKey(shape.name)) {
                    palettes.put(shape.name, new ArrayList<ShapeElement>());
                    paletteNames.add(shape.name);
                }
                palettes.get(shape.name).add(shape);
            }
        }
        RecyclerView paletteList = (RecyclerView) view.findViewById(R.id.store_palette_list);
        paletteList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter reads the fields directly, so they are already filled when it first asks for
        // the item count.
        paletteList.setAdapter(new PaletteAdapter());
        view.findViewById(R.id.store_palette_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFactory.removeFragment(mActivity, StorePaletteListFragment.class);
            }
        });
    }

    private void onPaletteClick(int position) {
        // The palette is stored by its name only, not by index or shapes.
        AppPreferences.setSelectedNormalColor(mContext, paletteNames.get(position));
        FragmentFactory.removeFragment(mActivity, StorePaletteListFragment.class);
    }

    private class PaletteAdapter extends RecyclerView.Adapter<PaletteViewHolder> {
        @Override
        public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PaletteViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_palette_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final PaletteViewHolder holder, int position) {
            // The adapter position picks the name, and the name picks the shapes, which keeps row
            // order equal to paletteNames.
            String name = paletteNames.get(position);
            List<ShapeElement> shapes = palettes.get(name);
            ((TextView) holder.itemView.findViewById(R.id.palette_name)).setText(name);
            holder.itemView.findViewById(R.id.palette_pro)
                    .setVisibility(shapes.get(0).isSpecial() ? View.VISIBLE : View.GONE);
            LinearLayout colorsLayout = (LinearLayout) holder.itemView.findViewById(R.id.palette_colors);
            // Holders are recycled, so the old swatches must go first or a reused row would keep
            // the previous palette's colours plus the new ones.
            colorsLayout.removeAllViews();
            int swatchSize = AppUtils.dpToPx(mContext, 24.0f);
            for (ShapeElement shape : shapes) {
                View swatch = new View(mContext);
                // One square swatch per shape, 24 dp on each side, painted as a left-to-right
                // gradient over that shape's colors array.
                swatch.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shape.colors));
                colorsLayout.addView(swatch, new LinearLayout.LayoutParams(swatchSize, swatchSize));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time,
                    // because rows can move after binding. NO_POSITION, given while the holder has
                    // no current place in the adapter, is ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onPaletteClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return paletteNames.size();
        }
    }

    private static class PaletteViewHolder extends RecyclerView.ViewHolder {
        PaletteViewHolder(View itemView) {
            super(itemView);
        }
    }
}
