package com.jalralin.instashot.fragment.video;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.VideoCropAdapter;
import com.jalralin.instashot.adapter.entity.CropItem;
import com.jalralin.instashot.data.CropInfo;
import com.jalralin.instashot.widget.CropFrameView;
import com.jalralin.mvp.presenter.VideoCropPresenter;
import com.jalralin.mvp.view.TransitionView;

/**
 * The crop screen of a clip (VideoCropPresenter): the crop box over the clip's whole frame, free
 * or at one of the crop ratios. Apply gives the clip the box; cancel and back keep its crop as it
 * was.
 */
public class VideoCropFragment extends VideoEditBaseFragment<TransitionView, VideoCropPresenter>
        implements TransitionView {

    @BindView(R.id.crop_frame_view)
    CropFrameView mCropFrameView;
    @BindView(R.id.crop_ratio_list)
    RecyclerView mRatioList;

    private VideoCropAdapter mRatioAdapter;

    @Override
    protected VideoCropPresenter createPresenter(TransitionView view) {
        return new VideoCropPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_crop_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoCropFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is filled before the presenter starts: it asks the view for the ratio items.
        mRatioAdapter = new VideoCropAdapter(mContext);
        mRatioAdapter.setNewData(CropItem.getCropItems(mContext));
        mRatioAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                selectRatio(position);
            }
        });
        mRatioList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRatioList.setAdapter(mRatioAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    private void selectRatio(int position) {
        CropItem item = mRatioAdapter.getItem(position);
        if (item == null) {
            return;
        }
        mRatioAdapter.setSelectedIndex(position);
        mCropFrameView.setRatio(item.getRatio());
    }

    @OnClick({R.id.btn_cancel, R.id.btn_apply})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                if (mPresenter.applyCrop()) {
                    removeFragment(VideoCropFragment.class);
                }
                break;
            case R.id.btn_cancel:
                mPresenter.cancelCrop();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        return mPresenter.cancelCrop();
    }

    // TransitionView

    /**
     * The ratio the clip's crop was made with, as its index in the list.
     */
    @Override
    public void setTransitionType(int type) {
        setSelectedRatio(type);
    }

    @Override
    public void updateEditMode(int mode) {
        setEditMode(mode);
    }

    /**
     * The frame (width x height) and the crop box on it; ratioType is the CropItem type of the
     * box's ratio.
     */
    @Override
    public void setCropParams(RectF cropRect, int ratio, int width, int height) {
        float boxRatio = -1;
        for (CropItem item : mRatioAdapter.getData()) {
            if (item.getRatioType() == ratio) {
                boxRatio = item.getRatio();
                break;
            }
        }
        mCropFrameView.setCropRect(cropRect, width, height, boxRatio);
    }

    @Override
    public void setSelectedRatio(int index) {
        mRatioAdapter.setSelectedIndex(index);
    }

    @Override
    public CropItem getCropItem(int index) {
        return mRatioAdapter.getItem(index);
    }

    @Override
    public CropInfo getCropInfo() {
        return mCropFrameView.getCropInfo();
    }

    @Override
    public void showClipTrack(int clipIndex, long timeUs) {
        setTrackOffset(clipIndex, timeUs);
    }
}
