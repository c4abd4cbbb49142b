/*
 * Base frame for editing screens. On construction it inflates the subclass's layout into itself,
 * looks up the shared child areas by id, and sizes the preview area to the rectangle the subclass
 * reports. Subclasses supply the layout resource and the preview rectangle, and later calls to
 * setPreviewSize can resize the preview.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.R;

public abstract class BaseEditLayoutView extends FrameLayout {
    protected ViewGroup adLayout;
    protected ItemView itemView;
    protected ViewGroup middleLayout;
    protected ViewGroup previewLayout;
    protected ViewGroup appBarLayout;
    protected ViewGroup bottomLayout;
    protected ViewGroup bottomParentLayout;


    /**
     * Called from the superclass constructor, so implementations run before the subclass's own
     * fields are initialized.
     */
    protected abstract int getLayoutId();

    protected abstract Rect getPreviewRect();


    public BaseEditLayoutView(Context context) {
        super(context);
        initViews(context);
    }

    public BaseEditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseEditLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 设置预览区域大小
     */
    public void setPreviewSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = previewLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        previewLayout.setLayoutParams(layoutParams);
    }

    /**
     * Inflation errors are logged rather than thrown, and construction goes on to the lookups.
     */
    protected void initViews(Context context) {
        try {
            LayoutInflater.from(context).inflate(getLayoutId(), BaseEditLayoutView.this);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("BaseEditLayoutView","init: " + e.getMessage());
        }

        // A missing id leaves its field null; previewLayout in particular must exist, because the
        // sizing below uses it.
        appBarLayout = (ViewGroup)findViewById(R.id.app_bar_layout);
        adLayout = (ViewGroup) findViewById(R.id.ad_layout);
        middleLayout = (ViewGroup) findViewById(R.id.middle_layout);
        previewLayout = (ViewGroup) findViewById(R.id.preview_layout);
        itemView = (ItemView) findViewById(R.id.item_view);
        bottomLayout = (ViewGroup) findViewById(R.id.bottom_layout);
        bottomParentLayout = (ViewGroup)findViewById(R.id.bottom_parent_layout);

        Rect previewRect = getPreviewRect();
        setPreviewSize(previewRect.width(), previewRect.height());
    }

}
