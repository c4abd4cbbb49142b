/*
 * Singleton that tracks the size of the render view's content area and tells registered
 * RenderLayoutListeners when it changes. bindView adds a listener to the shared
 * LayoutChangeDispatcher and subscribes this object to the view's layout changes. Each layout
 * builds a size from the new bounds, then stores and dispatches it only when it is positive and
 * differs from the stored size. updateContentSize can also set the size from a BaseLayoutHelper,
 * without dispatching. Invalid sizes are only reported to the log and Crashlytics, and the size
 * getters and getFittedRect need a size to have been set first.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.exception.NullContentSizeException;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.instashot.R;
import com.crashlytics.android.Crashlytics;

public class RenderViewport implements View.OnLayoutChangeListener {
    private static RenderViewport sInstance;
    private final String TAG = "RenderViewport";
    private ImageSize mContentSize;
    /**
     * Gap in pixels read from R.dimen.gap; getFittedRect takes it off the bottom when a fit would
     * fill the full height.
     */
    private int mGap;

    private LayoutChangeDispatcher mDispatcher = new LayoutChangeDispatcher();

    private RenderViewport(Context context) {
        mGap = context.getResources().getDimensionPixelOffset(R.dimen.gap);
    }

    public static RenderViewport getInstance(Context context) {
        // The context is read only on the first call; later calls return the existing instance
        // unchanged.
        if (sInstance == null) {
            synchronized (RenderViewport.class) {
                if (sInstance == null) {
                    sInstance = new RenderViewport(context);
                }
            }
        }

        return sInstance;
    }

    private void checkContentSize() {
        // Only reports a null or non-positive size to the log and Crashlytics; the size is kept
        // either way.
        if (mContentSize == null) {
            NullContentSizeException exception = new NullContentSizeException("mContentSize is null");
            AppLog.logError(TAG, exception.getMessage());
            Crashlytics.logException(exception);
            return;
        }

        if (mContentSize.getWidth() <= 0 || mContentSize.getHeight() <= 0) {
            NullContentSizeException exception = new NullContentSizeException("mContentSize=" + mContentSize);
            AppLog.logError(TAG, exception.getMessage());
            Crashlytics.logException(exception);
        }
    }

    private void validateRenderSize(ImageSize size) {
        if (isInvalidSize(size)) {
            NullContentSizeException exception = new NullContentSizeException("Render size illegal, size=" + size);
            AppLog.logError(TAG, exception.getMessage());
            Crashlytics.logException(exception);
        }
    }

    private void reportLayoutChange(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        RenderSizeIllegalException exception = new RenderSizeIllegalException("onLayoutChange, top=" + top + ", bottom=" + bottom
                + ", oldTop=" + oldTop + ", oldBottom=" + oldBottom + ", newHeight=" + (bottom - top) + ", oldHeight=" + (oldBottom - oldTop));
        AppLog.logError(TAG, exception.getMessage());
        Crashlytics.logException(exception);
    }

    public void updateContentSize(BaseLayoutHelper baseLayoutHelper) {
        if (baseLayoutHelper == null) {
            return;
        }

        mContentSize = baseLayoutHelper.getContentSize();
        checkContentSize();
    }

    public void bindView(final View view, RenderLayoutListener listener) {
        mDispatcher.addListener(listener);

        // When the view is detached, only this layout listener is removed. The
        // RenderLayoutListener stays in the dispatcher until removeListener or release, and
        // reattaching the view does not register the layout listener again.
        view.addOnLayoutChangeListener(this);

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                view.removeOnLayoutChangeListener(RenderViewport.this);
            }

            @Override
            public void onViewAttachedToWindow(View v) {
            }
        });
    }

    public void addListener(RenderLayoutListener listener) {
        mDispatcher.addListener(listener);
    }

    public void removeListener(RenderLayoutListener listener) {
        mDispatcher.removeListener(listener);
    }

    private boolean isNewValidSize(ImageSize size) {
        // Reports a non-positive size here, so onLayoutChange logs the same size a second time
        // through reportLayoutChange.
        validateRenderSize(size);
        // Only a positive size that differs from the stored one counts, so repeated layouts at the
        // same size dispatch nothing.
        return !size.equals(mContentSize)
                && size.getWidth() > 0 && size.getHeight() > 0;
    }

    private boolean isInvalidSize(ImageSize size) {
        return size.getWidth() <= 0 || size.getHeight() <= 0;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Example: left 0, right 1080, top 100 and bottom 1500 give 1080x1400.
        ImageSize size = new ImageSize(right - left, bottom - top);
        if (isNewValidSize(size)) {
            mContentSize = size;
            mDispatcher.dispatchLayoutChange(this, mContentSize.getWidth(), mContentSize.getHeight());
        }

        if (isInvalidSize(size)) {
            reportLayoutChange(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }
    }

    public int getMinContentSide() {
        // Requires a content size; with none set, this throws NullPointerException.
        return Math.min(mContentSize.getWidth(), mContentSize.getHeight());
    }

    public Rect getFittedRect(final float aspectRatio) {
        Rect rect = new Rect(0, 0, mContentSize.getWidth(), mContentSize.getHeight());
        Rect fittedRect = RectFitUtils.fitToAspect(rect, aspectRatio);

        // A fit that fills the full height is redone with the gap taken off the bottom. Example:
        // content 1080x1920, ratio 0.5625 and gap 40 first give 1080x1920, then 1057x1880.
        if (fittedRect.height() >= rect.height()) {
            rect.bottom = rect.bottom - mGap;
            fittedRect = RectFitUtils.fitToAspect(rect, aspectRatio);
        }

        return fittedRect;
    }

    public void release() {
        // Drops the dispatcher's listeners; the content size and the singleton instance remain.
        mDispatcher.clearListeners();
    }

    /**
     * Width of the content area. Requires a content size to have been set.
     */
    public int getWidth() {
        return mContentSize.getWidth();
    }

    /**
     * Width over height of the content area. Requires a content size to have been set.
     */
    public float getRatio() {
        return (float) mContentSize.getWidth() / mContentSize.getHeight();
    }
}
