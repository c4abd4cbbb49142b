/*
 * Runs the photo management screen on a four-column grid. Cell taps, "Select all" and the bin go
 * to the presenter, which answers through the ImageListView callbacks. showImages fills the
 * adapter, and refreshItem and refreshAll redraw cells. setAllSelected flips the toggle label, and
 * setSelectionState enables the bin and counts the selected photos into the title. The adapter's
 * list is the shared state: the presenter receives it on taps, and the title count reads its
 * selected flags.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.contract2.ImageListView;
import com.jalralin.mvp.presenterimpl.MaterialManagePresenter;
import com.jalralin.utils.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

/**
 * Deletes imported photos (MaterialManagePresenter): taps select photos, "Select all" selects or
 * deselects every one, the bin deletes the selected ones from the storage.
 */
public class MaterialManageFragment extends MvpFragment<ImageListView, MaterialManagePresenter>
        implements ImageListView, View.OnClickListener {

    @BindView(R.id.material_manage_back)
    ImageView mBackButton;

    @BindView(R.id.material_manage_title)
    TextView mTitleView;

    @BindView(R.id.material_select_all)
    TextView mSelectAllButton;

    @BindView(R.id.material_delete)
    ImageView mDeleteButton;

    @BindView(R.id.material_manage_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.material_manage_empty)
    TextView mEmptyView;

    @BindView(R.id.material_manage_progress)
    ProgressBar mProgressBar;

    private ManageAdapter mAdapter;
    /**
     * Whether the toggle reads "deselect all". Only setAllSelected writes it, and the toggle click
     * reads it to choose the next state.
     */
    private boolean mAllSelected;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_material_manage_layout;
    }

    @Override
    protected MaterialManagePresenter onCreatePresenter(ImageListView view) {
        return new MaterialManagePresenter(view);
    }

    @Override
    protected String getTAG() {
        return "MaterialManageFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before setSelectionState below, which reads its data.
        mAdapter = new ManageAdapter();
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                // The presenter gets the adapter's own list, so position indexes the entries on
                // screen.
                mPresenter.removeImage(mAdapter.getData(), position);
            }
        });
        mBackButton.setOnClickListener(this);
        mSelectAllButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        // The adapter is still empty here, so the count is 0: the bin starts disabled and the
        // title plain.
        setSelectionState(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.material_manage_back) {
            // Closes the screen the same way as interceptBackPressed does for the system back.
            removeFragment(MaterialManageFragment.class);
        } else if (id == R.id.material_select_all) {
            // The presenter gets the new state before the field flips. Starting from false,
            // selectItems(true, data) runs, then setAllSelected(true) switches the label to
            // "deselect all".
            mPresenter.selectItems(!mAllSelected, mAdapter.getData());
            setAllSelected(!mAllSelected);
        } else if (id == R.id.material_delete) {
            // The bin's only action here is this presenter call.
            mPresenter.clearSelection();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        removeFragment(MaterialManageFragment.class);
        // Returning true reports the back press as handled.
        return true;
    }

    @Override
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSelectedCount(int count) {
        mTitleView.setText(getString(R.string.material_selected_count, count));
    }

    @Override
    public void showImages(List<ImageFile> imageList) {
        mAdapter.setNewData(imageList);
        // The empty view follows the new list: shown when it is empty, hidden otherwise.
        // showEmptyView can only show it.
        mEmptyView.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoading(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * This screen is always in selection mode.
     */
    @Override
    public void setEditMode(boolean editMode) {
    }

    @Override
    public void refreshItem(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void refreshAll() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAllSelected(boolean allSelected) {
        mAllSelected = allSelected;
        mSelectAllButton.setText(allSelected ? R.string.material_deselect_all : R.string.material_select_all);
    }

    /**
     * The bin works while photos are selected; the title counts them.
     */
    @Override
    public void setSelectionState(boolean hasSelection) {
        // The button follows the argument, while the title is counted from the adapter's flags,
        // independently.
        mDeleteButton.setEnabled(hasSelection);
        // An alpha of 0.4 dims the disabled bin.
        mDeleteButton.setAlpha(hasSelection ? 1f : 0.4f);
        int count = 0;
        for (ImageFile file : mAdapter.getData()) {
            if (file.isSelected()) {
                count++;
            }
        }
        // With three selected photos, the title is the formatted string for a count of 3; with
        // none, the plain screen title returns.
        if (count > 0) {
            setSelectedCount(count);
        } else {
            mTitleView.setText(R.string.material_manage);
        }
    }

    /**
     * A cell per photo with its selection mark.
     */
    class ManageAdapter extends BaseQuickAdapter<ImageFile, BaseViewHolder> {

        ManageAdapter() {
            // BaseQuickAdapter turns a null list into an empty one; setNewData fills it later.
            super(R.layout.item_material_layout, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, ImageFile file) {
            // Thumbnails are requested square, at 80 dp converted to pixels.
            int size = AppUtils.dpToPx(mContext, 80);
            mPresenter.loadThumbnail(file, (ImageView) helper.getView(R.id.material_image), size, size);
            // setGone's flag means visible, so the mark shows only on selected photos.
            helper.setGone(R.id.material_selected, file.isSelected());
        }
    }
}
