package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.gallery.fragments.ImageSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.mvp.contract2.ImageSelectView;
import com.jalralin.mvp.presenterimpl.MaterialShowPresenter;
import com.jalralin.utils.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

/**
 * The image page of the sticker screen (MaterialShowPresenter): the imported photos, newest
 * first. A tap places that photo as a sticker and closes the sticker screen; the first cell (and
 * the empty page's button) opens the image picker, whose photo the sticker screen imports.
 */
public class MaterialShowFragment extends MvpFragment<ImageSelectView, MaterialShowPresenter>
        implements ImageSelectView, View.OnClickListener {

    @BindView(R.id.material_progress)
    ProgressBar mProgressBar;

    @BindView(R.id.material_manage_btn)
    TextView mManageButton;

    @BindView(R.id.material_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.material_empty_layout)
    View mEmptyLayout;

    @BindView(R.id.material_import_btn)
    TextView mImportButton;

    private MaterialAdapter mAdapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_material_show_layout;
    }

    @Override
    protected MaterialShowPresenter onCreatePresenter(ImageSelectView view) {
        return new MaterialShowPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "MaterialShowFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new MaterialAdapter();
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                ImageFile file = mAdapter.getItem(position);
                if (file == null || file.getPath() == null) {
                    openImagePicker();
                } else {
                    mPresenter.applyImageSticker(file.getPath());
                }
            }
        });
        mManageButton.setOnClickListener(this);
        mImportButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.material_manage_btn) {
            FragmentFactory.addFragment(mActivity, MaterialManageFragment.class, R.anim.bottom_in,
                    R.anim.bottom_out, R.id.full_screen_layout, null, true, false);
        } else {
            openImagePicker();
        }
    }

    /**
     * The picker posts the chosen photo (UriSelectedEvent) and closes itself.
     */
    private void openImagePicker() {
        FragmentFactory.addFragment(mActivity, ImageSelectionFragment.class, R.anim.bottom_in,
                R.anim.bottom_out, R.id.full_screen_layout,
                BundleBuilder.create().putBoolean("Key.Pick.Image.Action", true).build(), true, false);
    }

    @Override
    public void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing on this page shows a duration.
     */
    @Override
    public void showDuration(long durationUs) {
    }

    /**
     * The first entry of a non-empty list is the import cell (no path).
     */
    @Override
    public void showImages(List<ImageFile> imageList) {
        mAdapter.setNewData(imageList);
        mEmptyLayout.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoading(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Photos can always be added.
     */
    @Override
    public boolean canAddMore() {
        return true;
    }

    /**
     * The storage tells the list itself when a photo was imported.
     */
    @Override
    public void onImageAdded() {
    }

    /**
     * A new sticker starts at the playhead.
     */
    @Override
    public boolean needSetTimeRange() {
        return true;
    }

    @Override
    public void seekTo(long timeUs) {
        View itemView = mActivity != null ? mActivity.findViewById(R.id.item_view) : null;
        if (itemView instanceof ItemView) {
            ((ItemView) itemView).seekTo(timeUs);
        }
    }

    /**
     * The sticker was placed: the sticker screen closes.
     */
    @Override
    public void closeFragment() {
        removeFragment(VideoStickerFragment.class);
    }

    /**
     * A cell per photo; the import cell shows the add icon.
     */
    class MaterialAdapter extends BaseQuickAdapter<ImageFile, BaseViewHolder> {

        MaterialAdapter() {
            super(R.layout.item_material_layout, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, ImageFile file) {
            ImageView image = helper.getView(R.id.material_image);
            if (file.getPath() == null) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(R.drawable.icon_add_clip);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = AppUtils.dpToPx(mContext, 80);
                mPresenter.loadThumbnail(file, image, size, size);
            }
        }
    }
}
