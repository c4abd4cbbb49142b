/*
 * Round image view. Each draw paints an optional shadow disc, then one of two things: a background
 * disc with the normal image drawing on top, or, in scaled mode, a disc filled with the bitmap
 * through a shader sized to the view width. After that it draws an optional text label near the
 * bottom and an optional translucent white mask. Attributes choose the background color, shadow
 * and scaled mode at construction, and the three flags survive instance-state save and restore.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.R;
import com.jalralin.utils.AppUtils;

public class CircleView extends ImageView {
    /**
     * Each constructor gives the flags their defaults after the superclass constructor returns,
     * and attributes may then override shadow and scaled mode.
     */
    private boolean shadowEnabled;
    private boolean showMaskEnabled;
    private boolean imgScaleEnabled;

    /**
     * Set only through setImageBitmap; scaled mode draws from it.
     */
    private Bitmap sourceBitmap;
    private int viewWidth, viewHeight;

    private Paint borderPaint;
    private TextPaint textPaint;

    private Paint shadowPaint;
    private Paint shaderPaint;
    private Shader bitmapShader;
    private Matrix shaderMatrix;
    private Paint maskPaint;

    private String text;

    public CircleView(Context context) {
        super(context);

        shadowEnabled = true;
        showMaskEnabled = false;
        imgScaleEnabled = false;
        initAttributes(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        shadowEnabled = true;
        showMaskEnabled = false;
        imgScaleEnabled = false;
        initAttributes(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        shadowEnabled = true;
        showMaskEnabled = false;
        imgScaleEnabled = false;
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The 0x33 alpha makes the shadow disc a faint white under its black blur.
        shadowPaint.setARGB(0x33, 255, 255, 255);

        // A software layer is used because hardware-accelerated canvases before API 28 do not draw
        // Paint shadow layers on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);
        float shadowRadius = AppUtils.dpToPx(getContext(), 2.0F);
        float shadowOffset = AppUtils.dpToPx(getContext(), 1.0F);
        shadowPaint.setShadowLayer(shadowRadius,0,shadowOffset,Color.BLACK);
        shaderMatrix = new Matrix();
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        shaderPaint.setColor(Color.WHITE);
        int borderStrokeColor = Color.BLACK;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        textPaint.setColor(Color.WHITE);
        // This second call replaces the layer paint set earlier; the layer type stays software.
        setLayerType(LAYER_TYPE_SOFTWARE, textPaint);
        textPaint.setTextSize(AppUtils.spToPx(context, 12));
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(127);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.E);
            borderStrokeColor = typedArray.getColor(0, Color.BLACK);
            shadowEnabled = typedArray.getBoolean(2, shadowEnabled);
            imgScaleEnabled = typedArray.getBoolean(1, imgScaleEnabled);
            typedArray.recycle();
        }

        // Outside scaled mode the image is shrunk to fit inside the view if it is larger and never
        // enlarged, leaving room for the disc behind it.
        if (!imgScaleEnabled) {
            setScaleType(ScaleType.CENTER_INSIDE);
        }
        borderPaint.setColor(borderStrokeColor);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the superclass state together with the flags; the keys must match those read in
        // onRestoreInstanceState.
        bundle.putParcelable("state instance", super.onSaveInstanceState());
        bundle.putBoolean("mShadowEnabled", shadowEnabled);
        bundle.putBoolean("mShowMaskEnabled", showMaskEnabled);
        bundle.putBoolean("mImgScaleEnabled", imgScaleEnabled);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The wrapped superclass state is unpacked before it is passed on, so the superclass
            // gets back the state it saved.
            state = bundle.getParcelable("state instance");
            shadowEnabled = bundle.getBoolean("mShadowEnabled");
            showMaskEnabled = bundle.getBoolean("mShowMaskEnabled");
            imgScaleEnabled = bundle.getBoolean("mImgScaleEnabled");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        float centerX = canvasWidth * 1.0f / 2;
        float centerY = canvasHeight * 1.0f / 2;
        // Integer half of the shorter side minus 3 dp, which matches the 2 dp blur plus 1 dp
        // offset of the shadow; a 100 x 80 canvas gives 40 px minus 3 dp.
        float radius = Math.min(canvasWidth, canvasHeight) / 2 - AppUtils.dpToPx(getContext(), 3.0F);

        if (shadowEnabled) {
            canvas.drawCircle(
                    centerX,
                    centerY,
                    radius,
                    shadowPaint);
        }

        if (!imgScaleEnabled) {
            canvas.drawCircle(
                    centerX,
                    centerY,
                    radius,
                    borderPaint);//绘制背景圆
            super.onDraw(canvas);//绘制图片
        }

        if (imgScaleEnabled) {
            if (BitmapUtils.isBitmapValid(sourceBitmap)) {
                // The shader is rebuilt on each draw. If the bitmap is missing or invalid, the
                // paint keeps its last shader, or plain white if none was ever set.
                bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                int bSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                // Scales the shorter bitmap side to the view width with no translation, so the
                // image is anchored at its top-left; for example, a 300 x 200 bitmap in a 120 px
                // view gives scale 0.6.
                float scale = viewWidth * 1.0f / bSize;
                shaderMatrix.setScale(scale, scale);
                bitmapShader.setLocalMatrix(shaderMatrix);
                shaderPaint.setShader(bitmapShader);
            }
            canvas.drawCircle(
                    centerX,
                    centerY,
                    radius,
                    shaderPaint);//绘制图片
        }

        if (text != null) {
            // Horizontally centered; yPos is the baseline, placed one text height plus 8 dp above
            // the bottom edge.
            float xPos = (viewWidth - measureTextWidth(textPaint, text)) / 2.0F;
            float yPos = viewHeight - AppUtils.dpToPx(getContext(), 8.0F) - measureTextHeight(textPaint, this.text);
            if (shadowEnabled) {
                // The text shadow is set on the shared paint and stays on for later draws.
                textPaint.setShadowLayer(5,0,1, Color.BLACK);
            }
            canvas.drawText(text, xPos, yPos, textPaint);
        }

        if (showMaskEnabled) {
            canvas.drawCircle(
                    centerX,
                    centerY,
                    radius,
                    maskPaint);//绘制MASK
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        sourceBitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the offered sizes whatever the measure mode, so the view fills what its parent
        // allows; viewWidth and viewHeight feed the shader scale and the text position.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private float measureTextWidth(TextPaint textPaint, String text) {
        float textWidth = 0;
        if (null != text) {
            textWidth = textPaint.measureText(text);
        }
        return textWidth;
    }

    private float measureTextHeight(TextPaint textPaint, String text) {
        float textHeight = 0;
        if (null != text) {
            Rect rect = new Rect();
            textPaint.getTextBounds(
                    text,
                    0,
                    text.length(),
                    rect);
            textHeight = rect.height();
        }
        return textHeight;
    }

}
