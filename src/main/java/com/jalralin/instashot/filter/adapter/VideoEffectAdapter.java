/*
 * Binds effect items to thumbnail cells. Each thumbnail is drawn by rendering the item's effect
 * property over one shared source bitmap. convertItem looks up a cached bitmap under a key built
 * from the path prefix. On a miss it queues a LoadFilteredThumbnailTask on the adapter's executor,
 * and that task renders under a static lock, caches the result, and draws it only if the
 * ImageView's tag still names that task. A valid bitmap must be set through setSourceBitmap before
 * binding, or no render starts, and release has to be called on the main thread.
 */
package com.jalralin.instashot.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.graphicproc.filter.VideoEffectApplyer;
import com.jalralin.graphicproc.graphicsitems.BaseAsyncTask;
import com.jalralin.instashot.R;
import com.jalralin.instashot.filter.info.EffectFilterInfo;
import com.jalralin.instashot.store.StoreElementUtils;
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

import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

/**
 * 视频编辑效果列表缩略图Adapter
 */
public class VideoEffectAdapter extends BaseMultiItemQuickAdapter<EffectFilterInfo, BaseViewHolder> {
    /**
     * Static, so every instance of this adapter uses the same lock. It is held for the whole
     * render, so only one task at a time touches the source bitmap and the applier.
     */
    private static final Lock applyLock = new ReentrantLock();

    /**
     * -1 means nothing is selected. It is compared with each holder's adapter position to decide
     * whether the cover view is shown.
     */
    private int selectedPosition = -1;

    private Bitmap sourceBitmap;
    private Context context;
    private VideoEffectApplyer effectApplyer;
    private BitmapCache cache;
    private String pathPrefix;
    /**
     * Combined with item.isPro(), so the pro badge appears only when both are true.
     */
    private boolean showProLogo = true;

    /**
     * Holds tasks that have been created and not yet finished. Each task adds itself when
     * constructed and removes itself in onPostExecute, cancelStaleTask drops the task it cancels,
     * and release cancels whatever is left.
     */
    private List<LoadFilteredThumbnailTask> loadingTasks;
    private ExecutorService executor;

    public VideoEffectAdapter(Context context, List<EffectFilterInfo> filterGroups,
                              BitmapCache cache, String pathPrefix) {
        super(filterGroups);
        this.context = context;
        this.cache = cache;
        this.pathPrefix = pathPrefix;

        loadingTasks = new ArrayList<>();
        // All thumbnail tasks of this adapter run on this executor, and release() submits the
        // applier teardown here rather than running it on the calling thread.
        executor = BaseAsyncTask.newExecutor(1);

        // Only item type 3 has a layout registered, so every item is expected to report
        // getItemType() as 3.
        addItemType(3, R.layout.item_effect_thumb);
    }

    /**
     * 在主线程调用释放
     */
    public void release() {
        // Called off the main thread, this returns without doing anything, leaving the tasks
        // running and the applier alive.
        if (Looper.getMainLooper() != Looper.myLooper()) return;

        // 清除所有缩略图的异步任务
        for (LoadFilteredThumbnailTask task : loadingTasks) {
            if (task != null)
                task.cancel(true);
        }

        // Cleared after cancelling so later binds start from an empty list.
        loadingTasks.clear();
        // The applier is released on the executor, which is where the tasks render with it, not on
        // the main thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (effectApplyer != null) {
                    effectApplyer.release();
                    // Setting it to null makes the next task build a fresh applier from whatever
                    // the current source bitmap is.
                    effectApplyer = null;
                }
            }
        });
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
            // Only stores the value and requests no redraw, so the cover view changes only when
            // the cells are next bound.
            this.selectedPosition = position;
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, final EffectFilterInfo item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, EffectFilterInfo item) {
        // Compared with selectedPosition at the end of this method to toggle the cover view.
        int position = helper.getAdapterPosition();

        // 效果名字
        helper.setText(R.id.effect_name, item.getName());
        Utils.setTextUpperCase((TextView) helper.getView(R.id.effect_name), context);

        // 缩略图
        String fullPath = pathPrefix + item.getFilterId() + "_" + item.getEffectProperty().getVersion();
        // The key is pathPrefix plus the item's filter id and the property's getVersion(), so each effect keeps
        // its own cached thumbnail.
        Bitmap thumbnail = cache.get(fullPath);

        // New
        if (item.isNewFlag()) {
            // Both branches apply the same pro-badge rule; only the new badge depends on
            // isNewFlag().
            helper.setVisible(R.id.new_logo, true);
            helper.setVisible(R.id.pro_logo, showProLogo && item.isPro());
        } else {
            helper.setVisible(R.id.pro_logo, showProLogo && item.isPro());
            helper.setVisible(R.id.new_logo, false);
        }

        ImageView imageView = helper.getView(R.id.filter_thumb);

        // 取消过期的异步任务
        cancelStaleTask(imageView, fullPath);

        // 开启异步任务加载缩略图
        if (thumbnail == null && BitmapUtils.isValid(sourceBitmap)) {
            LoadFilteredThumbnailTask task = new LoadFilteredThumbnailTask(imageView, fullPath, item, cache);
            // The tag links the view to its newest task, and onPostExecute checks it so a recycled
            // view never shows a bitmap rendered for an item it no longer holds.
            imageView.setTag(task);
            task.executeOnExecutor(executor);
        }

        // On a cache hit the bitmap is shown at once. On a miss the view keeps whatever image it
        // already had until the task finishes.
        if (BitmapUtils.isValid(thumbnail)) {
            imageView.setImageBitmap(thumbnail);
        }

        // 分组背景
        helper.setBackgroundColor(R.id.effect_name, item.getBackgroundColor());
        helper.setBackgroundColor(R.id.filter_thumb_cover, item.getBackgroundColor());
        // The cover is tinted with the item's group colour and is visible only on the selected
        // cell.
        helper.setVisible(R.id.filter_thumb_cover, position == selectedPosition);
    }

    /**
     * Reads the task held in the view's tag. No task gives true. A task whose key ends with the
     * new key is kept and gives false. Any other task is cancelled, removed from loadingTasks, and
     * gives true. For example, a view still tagged for key "p12_0" and now bound to "p7_0" cancels
     * the old task.
     */
    private boolean cancelStaleTask(ImageView imageView, String path) {
        LoadFilteredThumbnailTask task = (LoadFilteredThumbnailTask) imageView.getTag();
        if (task == null) return true;

        if (task.path.endsWith(path)) {
            // 已经存在一个请求了
            return false;
        }
        Log.d("VideoEffectAdapter", "cancelTask:" + path);
        // If the cancelled task's onPostExecute still runs, its isCancelled check stops it before
        // it caches or draws anything.
        task.cancel(true);
        loadingTasks.remove(task);
        return true;
    }

    /**
     * 异步任务，用于加载不同滤镜处理后的缩略图
     */
    private class LoadFilteredThumbnailTask extends BaseAsyncTask<Void, Void, Bitmap> {
        /**
         * Weak, so a pending task does not keep a detached view alive. If the reference has been
         * cleared, onPostExecute stops after caching.
         */
        private final WeakReference<ImageView> viewRef;
        private final EffectFilterInfo filterInfo;
        private final BitmapCache cache;
        private final String path;

        public LoadFilteredThumbnailTask(ImageView imageView, String path, EffectFilterInfo filterInfo,
                                         BitmapCache cache) {
            Log.d("", "LoadFilteredThumbnailTask:" + path);
            viewRef = new WeakReference<>(imageView);
            this.path = path;
            this.filterInfo = filterInfo;
            this.cache = cache;
            // The task registers itself as soon as it is created, before it is executed, so
            // release can cancel it even while it is still waiting on the executor.
            loadingTasks.add(this);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Log.d("", "doInBackground start:" + path);
            applyLock.lock();
            Bitmap resultBitmap = null;
            try {
                // Checked again here because the source can be replaced or recycled between the
                // bind and the moment the task runs.
                if (BitmapUtils.isValid(sourceBitmap)) {
                    // 锁定状态下只有一个任务在执行，复用同一个实例
                    if (effectApplyer == null) {
                        // setBitmap is called only when the applier is created. An existing
                        // applier keeps working from the bitmap it was built with until release()
                        // sets it to null.
                        effectApplyer = new VideoEffectApplyer(context);
                        effectApplyer.setBitmap(sourceBitmap);
                    }

                    EffectProperty property = filterInfo.getEffectProperty();
                    // duration divided by 1000 as a float, so 2500 gives 2.5. This writes into the
                    // item's own property object, because getEffectProperty returns the field
                    // itself.
                    property.setFrameTime(filterInfo.getDuration() / 1000f);

                    effectApplyer.setProperty(property);
                    resultBitmap = effectApplyer.getResultBitmap();
                } else {
                    // Only logs; the task then returns null, so nothing is cached or drawn.
                    AppLog.logError("", "Bitmap is recycled:" + path);
                }
            } finally {
                // Unlocked in finally so that an exception from the applier does not leave every
                // later task blocked on the lock.
                applyLock.unlock();
            }
            Log.d("", "doInBackground end:" + path);
            return resultBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d("", "onPostExecute:" + path);
            // Removed before any early return, so finished, cancelled and empty-result tasks all
            // leave the list.
            loadingTasks.remove(this);
            if (isCancelled()) {
                return;
            }

            // A null result means the source was invalid or the applier returned nothing. Nothing
            // is cached, so the next bind with a valid source tries again.
            if (bitmap == null) {
                return;
            }

            // 保存缓存
            cache.put(path, bitmap);

            // Caching already happened before this point, so a view that has gone away still
            // leaves a cache hit for the next bind.
            ImageView imageView = viewRef.get();
            if (imageView == null) {
                return;
            }

            LoadFilteredThumbnailTask requestTask = (LoadFilteredThumbnailTask) imageView.getTag();
            // The bitmap is set only when the view's tag is still this same task, meaning the view
            // was not rebound to another key in the meantime.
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
        // Checked before a task is started in convertItem and again inside each task. It does not
        // reach an applier that already exists.
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * 是否显示付费标识
     */
    public void setShowProLogo(boolean showProLogo) {
        // Read on the next bind only; no redraw is requested here.
        this.showProLogo = showProLogo;
    }

    public void clearNewFlagAt(int position) {
        // Ignores any position outside 0 to size minus 1, such as -1 or size itself.
        if (position < 0 || position > getData().size() - 1) return;

        EffectFilterInfo item = getData().get(position);
        if (item != null) {
            // 去掉New标识
            item.setNewFlag(false);

            // The filter id is recorded as its decimal string. Only the data changes here, so the
            // cell keeps its new badge until it is bound again.
            StoreElementUtils.markEffectSeen(context, "" + item.getFilterId());
        }
    }
}
