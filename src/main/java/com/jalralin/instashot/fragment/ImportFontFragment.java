/*
 * Lets the user walk the file system to pick a font, while LocalFontPresenter decides what each
 * folder lists and what a pick does. The presenter pushes full paths through showFontPaths. The
 * fragment shows their names and sends a tapped path back through onPathSelected. Both the up
 * button and the system back call goToParentDirectory, and the first listing is requested only
 * once the list is ready.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.contract2.FontView;
import com.jalralin.mvp.presenterimpl.LocalFontPresenter;
import com.zenvafen.filepicker.entity.FontFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses the device's folders for a font: sub-folders first, then the .ttf/.otf files. Picking
 * a folder opens it, picking a file imports it when it loads as a font. "Up" and back go to the
 * parent folder, down to the storage root.
 */
public class ImportFontFragment extends MvpFragment<FontView, LocalFontPresenter>
        implements FontView, View.OnClickListener {
    /**
     * Full path strings as the presenter sent them. Each row's shown name is derived from its path
     * at bind time.
     */
    private final List<String> paths = new ArrayList<>();
    private PathAdapter adapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_import_font_layout;
    }

    @Override
    protected LocalFontPresenter onCreatePresenter(FontView view) {
        return new LocalFontPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "ImportFontFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView pathList = (RecyclerView) view.findViewById(R.id.import_font_list);
        pathList.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new PathAdapter();
        pathList.setAdapter(adapter);
        view.findViewById(R.id.import_font_back).setOnClickListener(this);
        view.findViewById(R.id.import_font_up).setOnClickListener(this);
        // Requested last, after the adapter is attached, so the first showFontPaths has an adapter
        // to notify.
        mPresenter.showDefaultDirectory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.import_font_back:
                removeFragment(ImportFontFragment.class);
                break;
            case R.id.import_font_up:
                mPresenter.goToParentDirectory();
                break;
        }
    }

    @Override
    public boolean interceptBackPressed() {
        // Back is consumed only when goToParentDirectory returns true. Otherwise, or when there is
        // no presenter, the back press is left to the default handling.
        return mPresenter != null && mPresenter.goToParentDirectory();
    }

    @Override
    public void showFontPaths(List<String> pathList) {
        // The list is replaced as a whole, so rows from the previous folder never remain.
        paths.clear();
        paths.addAll(pathList);
        adapter.notifyDataSetChanged();
    }

    /**
     * The fonts MediaStore knows are listed by StoreFontListFragment, not here.
     */
    @Override
    public void showFonts(List<FontFile> fontList) {
    }

    private class PathAdapter extends RecyclerView.Adapter<PathViewHolder> {
        @Override
        public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PathViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_font_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final PathViewHolder holder, int position) {
            File file = new File(paths.get(position));
            // A trailing separator marks folders: "/sdcard/Fonts" shows as "Fonts/", while
            // "/sdcard/a.ttf" shows as "a.ttf". isDirectory asks the file system on every bind.
            holder.nameView.setText(file.isDirectory() ? file.getName() + File.separator : file.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a row rebound after a new listing
                    // sends its current path. NO_POSITION is skipped.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        mPresenter.onPathSelected(paths.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }

    private static class PathViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        PathViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.font_name);
        }
    }
}
