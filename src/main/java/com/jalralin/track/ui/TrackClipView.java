/*
 * Draws one clip cell of a track as a custom View. onDraw clips to the padded area and fills it
 * with a plain or rounded rectangle in the colour given to setBackgroundColor. In rounded mode it
 * then layers the optional ClipDecoration, a text label, an overlay drawable and a start icon in
 * the bottom-left corner; plain mode draws only the decoration on top. The setters only store
 * values or paint settings and none calls invalidate, so a change shows on the next draw.
 */
package com.jalralin.track.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.instashot.widget.ClipDecoration;
import com.jalralin.utils.AppUtils;

public class TrackClipView extends View {
    protected Paint backgroundPaint;//背景画笔
    protected Paint textPaint;//文本画笔
    protected String text;//文本
    protected Drawable startIcon;//开始位置的图标
    protected Drawable overlayIcon;//覆盖图
    /**
     * Side of the square start icon in pixels (14dp); it also shifts the text right when an icon
     * is present.
     */
    protected int iconSize;//宽高
    //左边距和底部边距，5dp
    protected int horizontalPadding, bottomPadding;
    /**
     * When false, onDraw fills a square-cornered rectangle and draws only the decoration on top,
     * skipping text, overlay and start icon.
     */
    protected boolean useRoundRect = true;
    protected int radius;//圆角矩形的半径
    /**
     * Reused on every frame for the drawn area, so onDraw allocates no rectangle.
     */
    protected RectF bounds;
    protected Context context;

    protected ClipDecoration decoration;

    public TrackClipView(Context context) {
        this(context, null);
    }

    public TrackClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AppUtils.spToPx(getContext(), 9));
        textPaint.setTypeface(FontUtils.getTypeface(getContext(), "RobotoCondensed-Regular.ttf"));
        iconSize = DimensionUtils.dpToPx(getContext(), 14);
        horizontalPadding = DimensionUtils.dpToPx(getContext(), 5);
        bottomPadding = DimensionUtils.dpToPx(getContext(), 5);
        radius = AppUtils.dpToPx(getContext(), 4);
        bounds = new RectF(0, 0, 0, 0);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //避免背景等超出控件区域
        canvas.save();
        // The area spans the full width but leaves out the top and bottom padding; clipping to it
        // keeps the background, decoration and icons inside that band.
        bounds.set(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        canvas.clipRect(bounds);
        if (useRoundRect) {
            //圆角矩形
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);

            if (decoration != null) {
                decoration.draw(canvas);
            }

            if (!TextUtils.isEmpty(text)) {
                // The baseline sits bottomPadding above the bottom edge. With a start icon the
                // text begins after it, e.g. a 14dp icon plus 5dp padding puts it at x = 19dp;
                // otherwise it starts at 5dp.
                canvas.drawText(text, startIcon != null ? iconSize + horizontalPadding : horizontalPadding, (getHeight() - bottomPadding), textPaint);
            }

            if (overlayIcon != null) {
                overlayIcon.draw(canvas);
            }

            if (startIcon != null) {
                // Moves the origin so the icon, bounded at (0, 0, iconSize, iconSize), lands 5dp
                // from the left with its bottom on the text baseline. This runs last because the
                // translation would shift anything drawn after it, and restore below undoes it.
                canvas.translate(horizontalPadding, getHeight() - iconSize - bottomPadding);
                startIcon.draw(canvas);
            }
        } else {
            canvas.drawRect(bounds, backgroundPaint);

            if (decoration != null) {
                decoration.draw(canvas);
            }
        }

        canvas.restore();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolours only the paint used by onDraw; super is not called, so the View's own
        // background is left untouched.
        backgroundPaint.setColor(color);
    }

    public void setStartIconRes(int resId) {
        try {
            // The bounds set here give the icon its 14dp size; if loading throws, the previous
            // icon stays and only the stack trace is printed.
            startIcon = getContext().getResources().getDrawable(resId);
            startIcon.setBounds(0, 0, iconSize, iconSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(int sp) {
        // Converts from sp with the context saved in the constructor.
        textPaint.setTextSize(AppUtils.spToPx(context, sp));
    }

    public void setTypeface(Typeface typeface) {
        // A null typeface is ignored and the current one is kept.
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
    }

    public void setUseRoundRect(boolean useRoundRect) {
        this.useRoundRect = useRoundRect;
    }

    public void setStartIcon(Drawable startIcon) {
        // Unlike setStartIconRes, this does not set the drawable's bounds, so it draws with
        // whatever bounds it already has.
        this.startIcon = startIcon;
    }

    public void setOverlayIcon(Drawable overlayIcon) {
        // Drawn before the translation, so its own bounds place it within the view.
        this.overlayIcon = overlayIcon;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setDecoration(ClipDecoration decoration) {
        this.decoration = decoration;
    }
}
