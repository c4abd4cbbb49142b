/*
 * Shows a store category's video effects as a dismissable dialog with a horizontal thumbnail strip
 * and buttons to buy pro or remove. onViewCreated prepares a bitmap cache, the click handlers and
 * a RecyclerView backed by an empty VideoEffectAdapter. The StoreEffectDetailPresenter made in
 * onCreatePresenter then fills the strip: it calls showEffects with the items and showBackground
 * with the bitmap the adapter uses as its source. Clicks either dismiss the dialog, open the pro
 * subscription screen, or post a FilterSelectEvent on the app EventBus before dismissing.
 */
package com.jalralin.instashot.store.fragment;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.event.FilterSelectEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.filter.adapter.VideoEffectAdapter;
import com.jalralin.instashot.filter.info.EffectFilterInfo;
import com.jalralin.instashot.fragment.common.CommonDialogFragment;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.store.mvp.presenter.StoreEffectDetailPresenter;
import com.jalralin.instashot.store.mvp.view.StoreEffectDetailView;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.BitmapCache;
import com.jalralin.utils.EventBus;
import com.jalralin.utils.ViewUtils;

import java.util.List;

public class StoreEffectDetailFragment extends CommonDialogFragment implements View.OnClickListener, StoreEffectDetailView {
    private VideoEffectAdapter adapter;
    private BitmapCache imageCache;
    @BindView(videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_edit_arrow)
    View mEffectProArrowLayout;
    @BindView(videoeditor.videomaker.videoeditorforyoutubf.R.id.effect_pro_bg_layout)
    View mEffectProBgLayout;
    @BindView(videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_buy)
    FrameLayout mEffectProBuy;
    @BindView(R.id.dialog_edit_layout)
    View mEffectProLayout;
    @BindView(videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_remove)
    FrameLayout mEffectProRemove;
    @BindView(videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_rv)
    RecyclerView mEffectProRv;
    @BindView(R.id.full_mask_layout)
    View mFullMask;
    @BindView(R.id.image_buy_pro)
    ImageView mRemoveImg;
    @BindView(R.id.filterNameTextView)
    TextView mRemoveText;
    private final String tag;

    public StoreEffectDetailFragment() {
        super();
        this.tag = "StoreEffectDetailFragment";
    }

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_store_effect_detail_layout;
    }

    @Override
    protected BasePresenter onCreatePresenter(MvpView mvpView) {
        // The cast requires the view passed in to implement StoreEffectDetailView, which this
        // fragment does.
        return createPresenter((StoreEffectDetailView) mvpView);
    }

    protected StoreEffectDetailPresenter createPresenter(StoreEffectDetailView storeEffectDetailView) {
        return new StoreEffectDetailPresenter(storeEffectDetailView);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // This call must run before the adapter is built below, since the adapter is given
        // imageCache at construction.
        initImageCache();
        ViewUtils.setClickListener(this.mEffectProRemove, this);
        ViewUtils.setClickListener(this.mEffectProBuy, this);
        ViewUtils.setClickListener(this.mEffectProBgLayout, this);
        ViewUtils.setClickListener(this.mEffectProArrowLayout, this);
        // Items may draw into the RecyclerView's padding while scrolling.
        this.mEffectProRv.setClipToPadding(false);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed, so the thumbnails run in
        // a single row.
        this.mEffectProRv.setLayoutManager(new LinearLayoutManager(this.mContext, 0, false));
        this.mEffectProRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                super.getItemOffsets(rect, view, recyclerView, state);
                // The last view (adapter position getItemCount() - 1) gets a 0 dp gap. Every
                // other view gets a 10 dp gap.
                int dpToPx = recyclerView.getChildAdapterPosition(view) == recyclerView.getAdapter().getItemCount() - 1 ? AppUtils.dpToPx(StoreEffectDetailFragment.this.mContext, 0.0f) : AppUtils.dpToPx(StoreEffectDetailFragment.this.mContext, 10.0f);
                // In right-to-left layouts the gap goes on the left side, so it still separates an
                // item from the next one in reading order.
                if (AppUtils.isRtlLayout(recyclerView.getContext())) {
                    rect.left = dpToPx;
                } else {
                    rect.right = dpToPx;
                }
            }
        });
        // Data starts as null; the items arrive later through showEffects.
        this.adapter = new VideoEffectAdapter(this.mContext, null, this.imageCache, "FilterCacheKey2");
        this.mEffectProRv.setAdapter(this.adapter);
        // Turns off the adapter's pro logo option for this list.
        this.adapter.setShowProLogo(false);
    }

    @Override
    protected View findBottomMask(View view) {
        return view.findViewById(R.id.dialog_edit_layout);
    }

    @Override
    protected View findFullMask(View view) {
        return view.findViewById(R.id.full_mask_layout);
    }

    private void initImageCache() {
        // cache size follows the app's memory class, at least 1
        int memoryClass = ((ActivityManager) this.mActivity.getSystemService("activity")).getMemoryClass() / 24;
        if (memoryClass <= 0) {
            memoryClass = 1;
        }
        this.imageCache = new BitmapCache(memoryClass);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case videoeditor.videomaker.videoeditorforyoutubf.R.id.effect_pro_bg_layout:
                dismiss();
                return;
            case videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_buy:
                // Opens the pro subscription screen, passing VideoEffectFragment and the
                // "pro_effect" key to the base class.
                showSubscribeProFragment(VideoEffectFragment.class, "pro_effect");
                return;
            case videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_edit_arrow:
                dismiss();
                return;
            case videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_remove:
                // Posts a FilterSelectEvent with no arguments to the app-wide EventBus, then
                // closes the dialog.
                EventBus.getInstance().post(new FilterSelectEvent());
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public void showEffects(List<EffectFilterInfo> list) {
        // A null list is ignored, and the current items stay shown.
        if (list != null) {
            this.adapter.setNewData(list);
        }
    }

    @Override
    public void showBackground(Bitmap bitmap) {
        this.adapter.setSourceBitmap(bitmap);
        // Every row is rebound because the new bitmap is set on the adapter as a whole, not on one
        // position.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTAG() {
        return "StoreEffectDetailFragment";
    }

    @Override
    public boolean interceptBackPressed() {
        // Back always closes this dialog and returns true, so the press is consumed here.
        dismiss();
        return true;
    }
}
