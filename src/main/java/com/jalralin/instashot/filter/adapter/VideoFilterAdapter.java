/*
 * Binds image-filter items to thumbnail cells, rendering each thumbnail by applying the item's
 * filter property at full alpha to one shared source bitmap. Thumbnails are cached under the path
 * prefix plus the adapter position. On a miss convertItem starts a LoadFilteredThumbnailTask,
 * which renders under a static lock, caches the result, and draws it only if the ImageView's tag
 * still names that task. Runs of equal background colour decide the margins and the pro badge, and
 * the selected cell can show the filter strength as a percentage. A valid source bitmap must be
 * set before binding, and release must be called on the main thread.
 */
package com.jalralin.instashot.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.graphicproc.filter.ImageFilterApplyer;
import com.jalralin.graphicproc.graphicsitems.BaseAsyncTask;
import com.jalralin.instashot.R;
import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.utils.BitmapCache;
import com.jalralin.utils.Utils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

/**
 * 视频编辑滤镜列表缩略图Adapter
 */
public class VideoFilterAdapter extends BaseMultiItemQuickAdapter<ImageFilterInfo, BaseViewHolder> {
    /**
     * Shared by every instance of this class, and separate from the effect adapter's lock because
     * it is a different static field.
     */
    private static final Lock applyLock = new ReentrantLock();

    private int selectedPosition = -1;
    /**
     * When true, the selected cell shows its strength, subject to the extra rule for position 0.
     */
    private boolean showStrength = false;
    /**
     * Lets position 0 show its strength when it is selected. While this is false, position 0 never
     * shows it.
     */
    private boolean originalSelected;
    /**
     * The constructor replaces the initial true with the result of the subscription check, and
     * setProEnabled can override it later.
     */
    private boolean proEnabled = true;

    private Bitmap sourceBitmap;
    private Context context;
    private ImageFilterApplyer filterApplyer;
    private BitmapCache cache;
    private String pathPrefix;

    private List<LoadFilteredThumbnailTask> loadingTasks;
    private ExecutorService executor;

    public VideoFilterAdapter(Context context, List<ImageFilterInfo> filterGroups,
                              BitmapCache cache, String pathPrefix) {
        super(filterGroups);
        this.context = context;
        this.cache = cache;
        this.pathPrefix = pathPrefix;

        loadingTasks = new ArrayList<>();
        executor = BaseAsyncTask.newExecutor(1);

        addItemType(3, R.layout.item_filter_thumb);
        // Pro badges are shown only when the purchase prefs do not report a subscription. This is
        // read once, when the adapter is built.
        proEnabled = !PurchasePrefs.isProSubscribed(context);
    }

    public void setShowStrength(boolean showStrength) {
        this.showStrength = showStrength;
    }

    public boolean isOriginalSelected() {
        return originalSelected;
    }

    public void setOriginalSelected(boolean originalSelected) {
        this.originalSelected = originalSelected;
    }

    /**
     * 在主线程调用释放
     */
    public void release() {
        if (Looper.getMainLooper() != Looper.myLooper()) return;

        // 清除所有缩略图的异步任务
        for (LoadFilteredThumbnailTask task : loadingTasks) {
            if (task != null)
                task.cancel(true);
        }

        loadingTasks.clear();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (filterApplyer != null) {
                    filterApplyer.release();
                    filterApplyer = null;
                }
            }
        });
    }

    /**
     * 获取当前选中的滤镜
     */
    public ImageFilterInfo getSelectedFilter() {
        // Passes selectedPosition straight through, so before any selection the index given is -1.
        return getItem(selectedPosition);
    }

    /**
     * 获取当前选中的位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置当前选中的位置
     */
    public void setSelectedPosition(int position) {
        // 选的同一个直接返回
        if (this.selectedPosition != position) {
            this.selectedPosition = position;
            // A change redraws every cell, so both the old and the new cell update their cover and
            // strength label.
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ImageFilterInfo item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, ImageFilterInfo item) {
        int position = helper.getAdapterPosition();

        // 设置组内间隙
        int groupPosition = getGroupPosition(position);
        View thumbLayout = helper.getView(R.id.filter_img_layout);
        View nameLayout = helper.getView(R.id.filter_name);
        // Only group value 0 gets the 5dp start margin and can show the pro badge. Values -1, 1
        // and 2 get no margin and no badge.
        if (groupPosition == 0) {
            // Any nonzero proType counts as pro here, whereas EffectFilterInfo.isPro requires
            // exactly 2.
            helper.setVisible(R.id.img_filter_pro, proEnabled && item.getProType() != 0);
            ((FrameLayout.LayoutParams) thumbLayout.getLayoutParams()).setMarginStart(DimensionUtils.dpToPx(context, 5.0F));
            ((FrameLayout.LayoutParams) nameLayout.getLayoutParams()).setMarginStart(DimensionUtils.dpToPx(context, 5.0F));
        } else {
            helper.setVisible(R.id.img_filter_pro, false);
            ((FrameLayout.LayoutParams) thumbLayout.getLayoutParams()).setMarginStart(DimensionUtils.dpToPx(context, 0.0F));
            ((FrameLayout.LayoutParams) nameLayout.getLayoutParams()).setMarginStart(DimensionUtils.dpToPx(context, 0.0F));
        }

        // 效果名字
        helper.setText(R.id.filter_name, StringUtils.isEqual(item.getName(), "Original") ?
                context.getResources().getString(R.string.original) : item.getName());
        Utils.setTextUpperCase((TextView) helper.getView(R.id.filter_name), context);

        // 缩略图
        String fullPath = pathPrefix + position;
        // The key uses the adapter position, not the filter id. For example, prefix "f_" at
        // position 4 gives "f_4", so the entry belongs to whichever item sits in that slot. After
        // setPathPrefix, lookups use a separate set of keys.
        Bitmap thumbnail = cache.get(fullPath);

        ImageView imageView = helper.getView(R.id.filter_thumb);

        // 取消过期的异步任务
        cancelStaleTask(imageView, fullPath);

        // 开启异步任务加载缩略图
        if (thumbnail == null && BitmapUtils.isValid(sourceBitmap)) {
            LoadFilteredThumbnailTask task = new LoadFilteredThumbnailTask(imageView, fullPath, item, cache);
            imageView.setTag(task);
            task.executeOnExecutor(executor);
        }

        // On a miss the view keeps its previous image until the task finishes.
        if (BitmapUtils.isValid(thumbnail)) {
            imageView.setImageBitmap(thumbnail);
        }

        // 分组背景
        helper.setBackgroundColor(R.id.filter_name, item.getBackgroundColor());
        helper.setBackgroundColor(R.id.filter_thumb_cover, item.getBackgroundColor());
        // The cover is tinted with the group colour and is visible only on the selected cell.
        helper.setVisible(R.id.filter_thumb_cover, position == selectedPosition);

        // New
        helper.setVisible(R.id.new_logo, item.isNewFlag());

        // 滤镜强度
        if (showStrength && (position != 0 || originalSelected) && position == selectedPosition) {
            // Shown only when showStrength is on, this cell is the selected one, and it is not
            // position 0 unless originalSelected is set. For example, position 0 selected with
            // originalSelected false hides the label.
            helper.setVisible(R.id.filter_strength, true);

            // 显示当前滤镜强度百分比
            int strength = (int) (item.getFilterProperty().getAlpha() * 100);
            // getAlpha() times 100, truncated; for example 0.756 becomes "75".
            helper.setText(R.id.filter_strength, strength + "");
        } else {
            helper.setVisible(R.id.filter_strength, false);
        }
    }

    /**
     * Classifies a position within its run of equal background colours. It gives -1 for a first
     * item named "Original", 0 for the first item of a run, 2 for the last item of a run, and 1
     * for an item in the middle. With colours A,A,A,B, position 1 gives 1, position 2 gives 2
     * because the next colour B differs, and position 3 gives 0. The position must lie inside the
     * data, or List.get throws.
     */
    private int getGroupPosition(int position) {
        ImageFilterInfo currentData = getData().get(position);
        if (position == 0) {
            return StringUtils.isEqual(currentData.getName(), "Original") ? -1 : 0;
        }

        ImageFilterInfo lastData = getData().get(position - 1);
        if (lastData.getBackgroundColor() != currentData.getBackgroundColor()) {
            return 0;
        }

        // The last item in the list always closes its run.
        if (position + 1 >= getData().size()) {
            return 2;
        }

        ImageFilterInfo nextData = getData().get(position + 1);
        return nextData.getBackgroundColor() != lastData.getBackgroundColor() ? 2 : 1;
    }

    /**
     * Applies the same rule as the effect adapter, using position-based keys. A task tagged "f_14"
     * is cancelled when the view is rebound to "f_4", because "f_14" does not end with "f_4".
     */
    private boolean cancelStaleTask(ImageView imageView, String path) {
        LoadFilteredThumbnailTask task = (LoadFilteredThumbnailTask) imageView.getTag();
        if (task == null) return true;

        if (task.path.endsWith(path)) {
            // 已经存在一个请求了
            return false;
        }
        Log.d("VideoFilterAdapter", "cancelTask:" + path);
        task.cancel(true);
        loadingTasks.remove(task);
        return true;
    }

    /**
     * 异步任务，用于加载不同滤镜处理后的缩略图
     */
    private class LoadFilteredThumbnailTask extends BaseAsyncTask<Void, Void, Bitmap> {
        /**
         * Weak, so a waiting task does not keep a detached view alive.
         */
        private final WeakReference<ImageView> viewRef;
        private final ImageFilterInfo filterInfo;
        private final BitmapCache cache;
        private final String path;

        public LoadFilteredThumbnailTask(ImageView imageView, String path, ImageFilterInfo filterInfo,
                                         BitmapCache cache) {
            Log.d("", "LoadFilteredThumbnailTask:" + path);
            viewRef = new WeakReference<>(imageView);
            this.path = path;
            this.filterInfo = filterInfo;
            this.cache = cache;
            // The task registers itself at construction, so release can cancel it while it is
            // still queued.
            loadingTasks.add(this);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Log.d("", "doInBackground start:" + path);
            // Guards sourceBitmap and filterApplyer so that only one render runs at a time across
            // all instances.
            applyLock.lock();
            Bitmap resultBitmap = null;
            try {
                // Checked again because the source may have been replaced or recycled after the
                // bind.
                if (BitmapUtils.isValid(sourceBitmap)) {
                    // 锁定状态下只有一个任务在执行，复用同一个实例
                    if (filterApplyer == null) {
                        // Created once and reused; setBitmap runs only here, so a new source
                        // reaches the applier only after release() has set it to null.
                        filterApplyer = new ImageFilterApplyer(context);
                        filterApplyer.setBitmap(sourceBitmap);
                    }

                    FilterProperty property = filterInfo.getFilterProperty();
                    try {
                        // Renders a clone with setAlpha(1.0F) so the item's own property is left
                        // unchanged.
                        FilterProperty clonedProperty = (FilterProperty) property.clone();
                        clonedProperty.setAlpha(1.0F);
                        property = clonedProperty;
                    } catch (CloneNotSupportedException e) {
                        // If cloning fails, the item's own property is rendered as it is,
                        // including its current alpha.
                        e.printStackTrace();
                    }
                    filterApplyer.setProperty(property);
                    resultBitmap = filterApplyer.getResultBitmap();
                } else {
                    AppLog.logError("", "Bitmap is recycled:" + path);
                }
            } finally {
                // Released in finally so that a failing render cannot block later tasks.
                applyLock.unlock();
            }
            Log.d("", "doInBackground end:" + path);
            return resultBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d("", "onPostExecute:" + path);
            // Removed before any early return, so every finished task leaves the list.
            loadingTasks.remove(this);
            if (isCancelled()) {
                return;
            }

            // A null result leaves the cache empty, so the next bind retries.
            if (bitmap == null) {
                return;
            }

            // 保存缓存
            cache.put(path, bitmap);

            // The cache entry is kept even when the view is gone.
            ImageView imageView = viewRef.get();
            if (imageView == null) {
                return;
            }

            LoadFilteredThumbnailTask requestTask = (LoadFilteredThumbnailTask) imageView.getTag();
            // Draws only if the view is still tagged with this task, so a view rebound to another
            // position is left alone.
            if (requestTask != null && requestTask == this) {
                // 同个任务才会渲染缩略图
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 设置原图片
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        // Guards the start of tasks in convertItem. It does not reach an applier that already
        // exists.
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * 设置缩略图缓存前缀
     */
    public void setPathPrefix(String pathPrefix) {
        // Later lookups and stores use the new prefix; no redraw is requested here.
        this.pathPrefix = pathPrefix;
    }

    /**
     * 是否显示付费标识
     */
    public void setProEnabled(boolean proEnabled) {
        // Takes effect on the next bind and overrides the value from the constructor's purchase
        // check.
        this.proEnabled = proEnabled;
    }
}
