/*
 * Lets the user browse folders and save into one. FolderSelectorPresenter drives the screen
 * through the FileListView calls, handing over the path, title, folder list and row spacing, and
 * the fragment only forwards taps back to it. A tapped row is sent as its position, not its File,
 * so the presenter reads that position against the list it handed over last. The choice ends in
 * onFolderChosen, which stores the path in AppPreferences.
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
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.contract2.FileListView;
import com.jalralin.mvp.presenter.FolderSelectorPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the folder saved videos go to: the writable sub-folders of the current folder are listed,
 * a tap opens one, "up" goes to the parent, "choose" makes the current folder the save folder.
 */
public class FolderSelectorFragment extends MvpFragment<FileListView, FolderSelectorPresenter>
        implements FileListView, View.OnClickListener {
    /**
     * The adapter's only data, filled by showFiles. A row's index here is the position later
     * passed to openFolder.
     */
    private final List<File> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private TextView titleText;
    private TextView pathText;
    /**
     * Vertical padding in whole pixels, applied to every row when it is bound. It is 0 until
     * setItemSpacing runs.
     */
    private int itemSpacing;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_folder_selector_layout;
    }

    @Override
    protected FolderSelectorPresenter onCreatePresenter(FileListView view) {
        return new FolderSelectorPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "FolderSelectorFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.folder_selector_title);
        pathText = (TextView) view.findViewById(R.id.folder_selector_path);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.folder_selector_list);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is created here, and showFiles and setItemSpacing both notify it, so those
        // calls need onViewCreated to have run first.
        adapter = new FolderAdapter();
        list.setAdapter(adapter);
        view.findViewById(R.id.folder_selector_back).setOnClickListener(this);
        view.findViewById(R.id.folder_selector_up).setOnClickListener(this);
        view.findViewById(R.id.folder_selector_choose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back only removes this fragment and chooses nothing. Up and choose are left entirely to
        // the presenter.
        switch (v.getId()) {
            case R.id.folder_selector_back:
                removeFragment(FolderSelectorFragment.class);
                break;
            case R.id.folder_selector_up:
                mPresenter.goToParentFolder();
                break;
            case R.id.folder_selector_choose:
                mPresenter.chooseFolder();
                break;
        }
    }

    @Override
    public void showPath(String path) {
        pathText.setText(path);
    }

    /**
     * A null list (the storage root) shows no folders.
     */
    @Override
    public void showFiles(List<File> fileList) {
        // The list is cleared before adding, so a folder with fewer sub-folders never keeps rows
        // from the previous one.
        folders.clear();
        if (fileList != null) {
            folders.addAll(fileList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Listing a folder is quick: there is no progress to show.
     */
    @Override
    public void setProgress(float progress) {
    }

    @Override
    public void showTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Extra space, in pixels, above and below each folder's name.
     */
    @Override
    public void setItemSpacing(float spacing) {
        // The cast drops the fraction, so 12.7 becomes 12 pixels. The notify rebinds the visible
        // rows, so the new padding shows at once.
        itemSpacing = (int) spacing;
        adapter.notifyDataSetChanged();
    }

    /**
     * The next saved video goes to this folder.
     */
    @Override
    public void onFolderChosen(String path) {
        AppPreferences.setSavePath(mContext, path);
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {
        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final FolderViewHolder holder, int position) {
            holder.nameView.setText(folders.get(position).getName());
            // Left and right padding keep the layout's values. Only top and bottom take
            // itemSpacing.
            holder.nameView.setPadding(holder.nameView.getPaddingLeft(), itemSpacing,
                    holder.nameView.getPaddingRight(), itemSpacing);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, because the
                    // list may have been replaced since. NO_POSITION, given for a row being
                    // removed or waiting for layout, is ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        mPresenter.openFolder(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        FolderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.folder_name);
        }
    }
}
