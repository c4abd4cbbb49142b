/*
 * Lays out a text string with StaticLayout and draws it as a movable sticker item. The box is
 * sized from the layout plus padding and border, and a transform matrix places it on screen. Wrap
 * width comes from maxWidthRatio, a share of layoutWidth. relayout rebuilds the layout, updates
 * the layout helper, recomputes originalPosition, maps it through itemMatrix into currentPosition
 * and refreshes the border renderer. draw runs drawBorder for the selection frame, drawText for
 * the renderer's decorations and drawContent for the glyphs, each in its own save/restore. The
 * constructor leaves layout null, so refreshStyle, updateTextPaint or restoreState must run before
 * anything reads the layout.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.AppVersionInfo;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ExceptionUtils;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.baseutils.utils.MatrixHelper;
import com.jalralin.graphicproc.GraphicProcSettings;
import com.jalralin.graphicproc.GraphicResources.Colors;
import com.jalralin.graphicproc.entity.TextStyle;
import com.jalralin.graphicproc.helper.TextBorderRenderer;
import com.jalralin.graphicproc.helper.TextLayoutUpdater;
import com.jalralin.graphicproc.helper.TextMeasureUtils;
import com.jalralin.graphicproc.helper.TextRenderer;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Gson stores the fields under the short keys TI_1 to TI_10 and skips the transient layout and
 * typeface, so both must be rebuilt after loading.
 */
public class TextItem extends BorderItem {
    @SerializedName("TI_1")
    protected String text;
    /**
     * Rebuilt on every drawText: a shrink by 1/scale around the box centre, followed by the
     * caller's matrix.
     */
    private final Matrix textMatrix = new Matrix();
    private final Matrix scaledMatrix = new Matrix();
    /**
     * Ten floats, laid out like originalPosition (four corners as x,y pairs, then the centre),
     * scaled by the draw scale about the centre for textRenderer.
     */
    private final float[] scaledPoints = new float[10];
    @SerializedName("TI_2")
    private int textColor = Color.WHITE;
    @SerializedName("TI_3")
    protected int textSize = 20;
    @SerializedName("TI_4")
    protected Alignment alignment = Alignment.ALIGN_NORMAL;
    @SerializedName("TI_5")
    private Mode xferMode = Mode.SRC_IN;
    @SerializedName("TI_6")
    private String fontName = "Roboto-Medium.ttf";
    @SerializedName("TI_7")
    private boolean autoResizeEnabled = false;
    @SerializedName("TI_8")
    private boolean hasBackground;
    @SerializedName("TI_9")
    protected TextStyle textProperty;
    /**
     * Largest box width as a share of layoutWidth, in screen pixels with scale and padding
     * included; 1.0 means full width.
     */
    @SerializedName("TI_10")
    protected float maxWidthRatio = 1.0f;

    /**
     * Shared with borderRenderer, so changes made to this paint are seen when the border is drawn.
     */
    protected final TextPaint textPaint;
    protected final Paint borderPaint;
    /**
     * Rebuilt by createLayout whenever text, paint or width change; updateBounds and drawContent
     * read it without a null check.
     */
    protected transient StaticLayout layout;
    protected transient Typeface typeface;

    private final int strokeColor;
    private final int highlightColor;
    private final int backgroundColor;
    private final Paint framePaint;

    private final TextRenderer textRenderer;
    private final TextBorderRenderer borderRenderer;
    private final TextLayoutUpdater layoutUpdater;
    /**
     * When true, the layout takes the full maximum layout width instead of the measured text
     * width; autoResizeWidth and a failed layout build clear it.
     */
    private boolean widthFitted;

    public TextItem(Context context) {
        super(context);
        fontName = GraphicProcSettings.getTextFont(context);
        textColor = GraphicProcSettings.getTextColor(context);
        alignment = GraphicProcSettings.getTextAlignment(context);
        // The style must be loaded before the renderers and the layout updater are built, because
        // they receive it.
        textProperty = GraphicProcSettings.getTextProperty(mContext);

        strokeColor = mContext.getResources().getColor(Colors.textBorder);
        highlightColor = mContext.getResources().getColor(Colors.textHighlight);
        backgroundColor = mContext.getResources().getColor(Colors.textBackground);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Letter spacing on TextPaint exists only from API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= 21) {
            textPaint.setLetterSpacing(textProperty.getLetterSpacing());
        }

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(strokeColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Used only for the vertical line drawn when the text is a single space.
        borderPaint.setStrokeWidth(DimensionUtils.dpToPx(mContext, 2.0f));

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Built last because they take textProperty, textPaint, originalPosition and padding as
        // they are at this point.
        textRenderer = createTextRenderer();
        borderRenderer = createBorderRenderer();
        layoutUpdater = new TextLayoutUpdater(mContext, textProperty);
    }

    private TextRenderer createTextRenderer() {
        return new TextRenderer(textProperty, originalPosition);
    }

    private TextBorderRenderer createBorderRenderer() {
        return new TextBorderRenderer(textProperty, textPaint, originalPosition, padding);
    }


    /**
     * Returns 0 until the first layout exists.
     */
    public int getLineCount() {
        return layout != null ? layout.getLineCount() : 0;
    }

    @Override
    public int getDefaultPadding() {
        return DimensionUtils.dpToPx(mContext, 16.0f);
    }

    /**
     * Recomputes the text size from screen width: a dpToPx result of 640 gives 640*20/320 = 40,
     * which updateTextPaint later converts from sp. Multiplying before the integer division keeps
     * precision.
     */
    public boolean refreshStyle() {
        textColor = GraphicProcSettings.getTextColor(mContext);
        textSize = DimensionUtils.dpToPx(mContext, AppVersionInfo.getScreenWidth(mContext)) * 20 / 320;
        alignment = GraphicProcSettings.getTextAlignment(mContext);
        fontName = GraphicProcSettings.getTextFont(mContext);
        typeface = FontUtils.getTypeface(mContext, fontName);

        updateTextPaint();
        updateRenderers();

        // Reset first so centring starts from identity: with layoutWidth 1080 and a layout 400
        // wide, the item shifts right by 340.
        itemMatrix.reset();
        itemMatrix.postTranslate((layoutWidth - layout.getWidth()) / 2, (layoutHeight - layout.getHeight()) / 2);
        updateBounds();
        AppLog.logError("TextItem", "init mMatrix = " + Arrays.toString(MatrixHelper.getValues(itemMatrix)));
        return false;
    }

    /**
     * Creates a fresh layout, so it must precede any code that reads layout sizes, such as the
     * centring in refreshStyle.
     */
    public void updateTextPaint() {
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(DimensionUtils.spToPx(mContext, textSize));
        layout = createLayout(textPaint);
    }

    /**
     * Keeps the layout helper's typeface, size and style in step with textPaint and passes it the
     * current wrap width.
     */
    public void updateRenderers() {
        layoutUpdater.setTypeface(typeface);
        layoutUpdater.setTextSize(DimensionUtils.spToPx(mContext, textSize));
        layoutUpdater.setProperty(textProperty);
        layoutUpdater.update(text, widthFitted, alignment, getMaxLayoutWidth());
    }

    /**
     * Rebuilds the box so the layout starts at 0,0 with padding+border on every side. Example: a
     * 200x50 layout with padding 16 and border 2 spans -18..218 by -18..68, centred at (100,25).
     * If the width then grows to 276, preTranslate by (236-276)/2 = -20 keeps that centre fixed on
     * screen. The first layout, with old size 0, skips the shift.
     */
    protected void updateBounds() {
        float oldWidth = (originalPosition[2] - originalPosition[0]);
        float oldHeight = (originalPosition[5] - originalPosition[1]);

        float newWidth = layout.getWidth() + (padding + borderWidth) * 2;
        float newHeight = layout.getHeight() + (padding + borderWidth) * 2;

        //反映到字符串的四个定点
        originalPosition[0] = -(padding + borderWidth); //x
        originalPosition[1] = -(padding + borderWidth); //y
        originalPosition[2] = originalPosition[0] + newWidth;
        originalPosition[3] = -(padding + borderWidth);
        originalPosition[4] = originalPosition[0] + newWidth;
        originalPosition[5] = originalPosition[1] + newHeight;
        originalPosition[6] = -(padding + borderWidth);
        originalPosition[7] = originalPosition[1] + newHeight;
        originalPosition[8] = originalPosition[0] + newWidth / 2;
        originalPosition[9] = originalPosition[1] + newHeight / 2;

        if (oldWidth != 0.0f && oldHeight != 0.0f) {
            itemMatrix.preTranslate((oldWidth - newWidth) / 2, (oldHeight - newHeight) / 2);
        }

        // currentPosition holds the same ten values in screen space and is used for hit tests and
        // offsets.
        itemMatrix.mapPoints(currentPosition, originalPosition);
    }

    @Override
    @TargetApi(11)
    public void draw(Canvas canvas) {
        drawBorder(canvas);
        drawText(canvas, itemMatrix);
        drawContent(canvas, itemMatrix);
    }

    /**
     * Draws only while selected, using animationMatrix and animationPoints during an animation.
     * Radius and stroke are divided by currentScale so they look constant once the matrix scales
     * them: a border of 4 at scale 2 draws 2 wide in item space.
     */
    protected void drawBorder(Canvas canvas) {
        canvas.save();
        if (animating) {
            canvas.concat(animationMatrix);
        } else {
            canvas.concat(itemMatrix);
        }
        if (selected) {
            float radius = (float) (cornerRadius / currentScale);

            if (hasBackground()) {
                framePaint.setStyle(Paint.Style.FILL);
                framePaint.setColor(backgroundColor);
                if (animating) {
                    tempRect.set(animationPoints[0], animationPoints[1], animationPoints[4], animationPoints[5]);
                } else {
                    tempRect.set(originalPosition[0], originalPosition[1], originalPosition[4], originalPosition[5]);
                }
                canvas.drawRoundRect(tempRect, radius, radius, framePaint);
            }
            // hasHighlight returns false in this class, so this fill runs only where a subclass
            // overrides it.
            if (hasHighlight()) {
                framePaint.setStyle(Paint.Style.FILL);
                framePaint.setColor(highlightColor);
                if (animating) {
                    tempRect.set(animationPoints[0], animationPoints[1], animationPoints[4], animationPoints[5]);
                } else {
                    tempRect.set(originalPosition[0], originalPosition[1], originalPosition[4], originalPosition[5]);
                }
                canvas.drawRect(tempRect, framePaint);
            }

            framePaint.setColor(strokeColor);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth((float) (borderWidth / currentScale));
            if (animating) {
                tempRect.set(animationPoints[0], animationPoints[1], animationPoints[4], animationPoints[5]);
            } else {
                tempRect.set(originalPosition[0], originalPosition[1], originalPosition[4], originalPosition[5]);
            }
            canvas.drawRoundRect(tempRect, radius, radius, framePaint);
        }
        canvas.restore();
    }

    /**
     * The renderer draws on points enlarged by the draw scale, and textMatrix shrinks them back by
     * the same factor around the centre, so the decorations land on the box at a higher working
     * resolution.
     */
    protected void drawText(Canvas canvas, Matrix matrix) {
        final float scale = getDrawScale();
        updateMatrices(matrix, scale);

        canvas.save();
        // The layer is opened after save, so restoreToCount drops the layer first and restore then
        // pops the plain save; swapping these would unbalance the canvas.
        final int saveCount = saveLayer(canvas, textProperty.getOpacity());
        canvas.concat(textMatrix);

        textRenderer.setLineCount(getLineCount());
        textRenderer.setScale(scale);
        textRenderer.update(textProperty, scaledPoints);
        textRenderer.draw(canvas);

        canvas.restoreToCount(saveCount);
        canvas.restore();
    }

    private void updateMatrices(Matrix matrix, float scale) {
        textMatrix.reset();
        textMatrix.postScale(1 / scale, 1 / scale, originalPosition[8], originalPosition[9]);
        textMatrix.postConcat(matrix);

        scaledMatrix.reset();
        scaledMatrix.postScale(scale, scale, originalPosition[8], originalPosition[9]);
        scaledMatrix.mapPoints(scaledPoints, originalPosition);
    }

    /**
     * Opens an alpha layer over the whole canvas and returns the count to restore to. Lollipop and
     * later use the overload without flags; older versions need ALL_SAVE_FLAG. alpha runs from 0
     * to 255.
     */
    protected int saveLayer(Canvas canvas, int alpha) {
        tempRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        if (DeviceUtils.isAtLeastLollipop()) {
            return canvas.saveLayerAlpha(tempRect, alpha);
        } else {
            return canvas.saveLayerAlpha(tempRect, alpha, Canvas.ALL_SAVE_FLAG);
        }
    }

    protected void drawContent(Canvas canvas, Matrix matrix) {
        canvas.save();
        // Combines overall and text opacity on the 0..255 scale: 200 and 128 give 200*128/255 =
        // 100 in integer math.
        int saveCount = saveLayer(canvas, textProperty.getOpacity() * textProperty.getOpacityText() / 255);
        canvas.concat(matrix);

        // A text of a single space would show nothing, so a vertical line is drawn at the inner
        // left edge from top padding to bottom padding.
        if (TextUtils.equals(text, getSpaceText())) {
            canvas.drawLine(originalPosition[0] + padding, originalPosition[1] + padding,
                    originalPosition[0] + padding, originalPosition[5] - padding, borderPaint);
        }

        // Helper decorations and the border go down first and the layout last, so the glyphs end
        // up on top.
        layoutUpdater.setProperty(textProperty);
        borderRenderer.update(textProperty, originalPosition);
        layoutUpdater.draw(canvas);
        borderRenderer.draw(canvas);

        layout.draw(canvas);

        canvas.restoreToCount(saveCount);
        canvas.restore();
    }

    public TextStyle getTextProperty() {
        return textProperty;
    }

    public String getText() {
        return text;
    }

    /**
     * Only stores the value; layout and bounds keep the old text until relayout or updateTextPaint
     * runs.
     */
    public void setText(String text) {
        this.text = text;
        textProperty.setFontName(text);
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * On a real change, recolours the paint, relays out and saves the colour as the new default;
     * the same colour does nothing.
     */
    public void setTextColor(int color) {
        if (textColor != color) {
            textColor = color;
            textPaint.setColor(color);
            relayout();
            GraphicProcSettings.setTextColor(mContext, color);
        }
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            relayout();
            GraphicProcSettings.setTextAlignment(mContext, alignment);
        }
    }

    public void setFontName(String fontName) {
        textProperty.setText(fontName);
        typeface = FontUtils.getTypeface(mContext, fontName);
    }

    /**
     * A null typeface is ignored, and the same instance causes no relayout.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface == null) {
            return;
        }
        if (textPaint != null && this.typeface != typeface) {
            this.typeface = typeface;
            textPaint.setTypeface(this.typeface);
            layoutUpdater.setTypeface(this.typeface);
            relayout();
        }
    }

    /**
     * Floors ratio times layoutWidth: 0.5 of 1080 gives 540.
     */
    private int getMaxWidthPx() {
        return (int)Math.floor(maxWidthRatio * layoutWidth);
    }

    private float pxToRatio(int widthPx) {
        return widthPx * 1.0f / layoutWidth;
    }

    /**
     * Projects a drag offset onto the item's rotated x axis (x·cosθ + y·sinθ, θ in degrees
     * converted to radians) and adds it to the width. The width cannot fall below one character
     * plus border plus both paddings, scaled. Example: width 300, floor 100, offset -250 gives 50,
     * so the width becomes 100 and -200 is returned. A zero offset returns 0 with no change. The
     * text must be non-empty.
     */
    public int adjustDisplayWidthInScreen(int offsetX, int offsetY) {
        AppLog.logError("TextItem", "adjustDisplayWidthInScreen: x=" + offsetX + " y=" + offsetY);
        if (offsetX == 0 && offsetY == 0) {
            return 0;
        }
        int adjustValue;
        //先针对旋转角度做具体矫正
        double radian = Math.toRadians(rotation);
        double adjustX = offsetX * Math.cos(radian) + offsetY * Math.sin(radian);
        adjustValue = (int)adjustX;
        final int minPixel = (int) ((Math.floor(textPaint.measureText(text.substring(0, 1))
                + textProperty.getBorderSize()) + padding * 2) * currentScale);
        int adjustedWidth = getMaxWidthPx() + adjustValue;
        if (adjustedWidth < minPixel) {
            adjustValue = minPixel - (adjustedWidth - adjustValue);
            adjustedWidth = minPixel;
        }
        maxWidthRatio = pxToRatio(adjustedWidth);
        relayout();

        return adjustValue;
    }

    /**
     * Measures while widthFitted still holds its old value, so an unfitted item uses its text
     * width. Only the ratio changes; relayout is left to the caller.
     */
    public void fitWidthToText() {
        maxWidthRatio = pxToRatio((int) ((measureLayoutWidth(textPaint)+ padding * 2) * currentScale));
        widthFitted = true;
    }

    /**
     * Shrinks the box to the text width when that is below the current wrap width, otherwise keeps
     * the wrap width. It then lifts the width to the one-character floor and adds 2dp slack: text
     * 150 + border 4 + padding 32 at scale 1 gives 186 before the slack.
     */
    public void autoResizeWidth() {
        widthFitted = false;

        int minPixel = (int) ((Math.floor(textPaint.measureText(text.substring(0, 1))
                + textProperty.getBorderSize()) + padding * 2) * currentScale);
        int maxWidthPx = getMaxWidthPx();
        if (TextMeasureUtils.measureTextWidth(textPaint, text) + textProperty.getBorderSize() < getMaxLayoutWidth()) {
            maxWidthPx = (int) ((TextMeasureUtils.measureTextWidth(textPaint, text)
                    + textProperty.getBorderSize() + padding * 2) * currentScale);
        }
        if (maxWidthPx < minPixel) {
            maxWidthPx = minPixel;
        }
        maxWidthPx += DimensionUtils.dpToPx(mContext, 2.0f);
        maxWidthRatio = pxToRatio(maxWidthPx);
        relayout();
    }

    /**
     * If building the layout throws, falls back to an unfitted full-width layout and tries once
     * more; a second failure propagates. Bounds and the border renderer are then refreshed from
     * the new layout.
     */
    public void relayout() {
        if (Build.VERSION.SDK_INT >= 21) {
            textPaint.setLetterSpacing(textProperty.getLetterSpacing());
        }
        try {
            layout = createLayout(textPaint);
        } catch (Exception exp) {
            widthFitted = false;
            maxWidthRatio = 1.0f;
            layout = createLayout(textPaint);
            exp.printStackTrace();
        }
        layoutUpdater.update(text, widthFitted, alignment, getMaxLayoutWidth());
        updateBounds();
        borderRenderer.refresh();
    }

    /**
     * The style's line multiplier and letter spacing fill StaticLayout's spacing multiplier and
     * addition, with include-padding on.
     */
    StaticLayout createLayout(TextPaint textPaint) {
        return new StaticLayout(text, textPaint,
                measureLayoutWidth(textPaint),
                alignment,
                textProperty.getLineMult(), textProperty.getLetterSpacing(), true);
    }

    /**
     * A fitted item takes the full maximum. Otherwise text width plus border is rounded and
     * clamped to 0..max: 180.4 + 4 gives 184 when the maximum is 300.
     */
    private int measureLayoutWidth(TextPaint textPaint) {
        if (widthFitted) {
            return getMaxLayoutWidth();
        } else {
            return Math.max(0, Math.min(Math.round(TextMeasureUtils.measureTextWidth(textPaint, text)
                    + textProperty.getBorderSize()), getMaxLayoutWidth()));
        }
    }

    /**
     * Turns the screen-pixel maximum into item space and removes both paddings: 540 at scale 1.5
     * gives 360 - 32 = 328, never below 0.
     */
    private int getMaxLayoutWidth() {
        return Math.max(0, (int)(getMaxWidthPx() / currentScale - padding * 2));
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Stores the font name and saves it as the default; the typeface and layout are not reloaded
     * here.
     */
    public void setFontNameAndSave(String fontName) {
        this.fontName = fontName;
        textProperty.setText(fontName);
        GraphicProcSettings.setTextFont(mContext, fontName);
    }

    //save information
    @Override
    public void saveState() {
        super.saveState();

        // This flag lets restoreTextState tell a text snapshot from a bundle written only by the
        // base class.
        stateBundle.putBoolean("SaveTextState", true);
        stateBundle.putInt("KEY_TEXT_COLOR", this.textColor);
        stateBundle.putString("KEY_TEXT_ALIGNMENT", this.alignment.toString());
        stateBundle.putString("KEY_TEXT_FONT", this.fontName);
        //text
        stateBundle.putString("TextItemText", this.text);

        //float values
        stateBundle.putFloatArray("TextItemOriPos", Arrays.copyOf(originalPosition, originalPosition.length));
        stateBundle.putFloatArray("TextItemCurPos", Arrays.copyOf(currentPosition, currentPosition.length));

        final Gson gson = new Gson();
        // TextStyle is stored as JSON, because the bundle has no slot for the object itself.
        stateBundle.putString("mTextProperty", gson.toJson(textProperty, TextStyle.class));

        stateBundle.putFloat("mTextMaxWidthInScreenRatio", maxWidthRatio);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        restoreTextState();
    }

    protected void restoreTextState() {
        // Reads back the values saveState wrote. Alignment.valueOf needs the enum name stored
        // there. The position arrays and the style are replaced before the paint, renderers and
        // bounds are rebuilt from them.
        if (stateBundle.size() > 0 && stateBundle.getBoolean("SaveTextState", false)) {
            this.textColor = stateBundle.getInt("KEY_TEXT_COLOR", Color.WHITE);
            this.alignment = Alignment.valueOf(stateBundle.getString("KEY_TEXT_ALIGNMENT"));
            this.fontName = stateBundle.getString("KEY_TEXT_FONT");
            this.typeface = FontUtils.getTypeface(mContext, fontName);
            setText(stateBundle.getString("TextItemText"));

            originalPosition = stateBundle.getFloatArray("TextItemOriPos");
            currentPosition = stateBundle.getFloatArray("TextItemCurPos");

            maxWidthRatio = stateBundle.getFloat("mTextMaxWidthInScreenRatio");

            final Gson gson = new Gson();
            this.textProperty = gson.fromJson(stateBundle.getString("mTextProperty"), TextStyle.class);

            updateTextPaint();
            updateRenderers();
            // The restored originalPosition serves as the old size, so a differently sized new
            // layout is shifted to keep its centre.
            updateBounds();

            borderRenderer.refresh();
        }
    }


    public void setAutoResizeEnabled(boolean autoResizeEnabled) {
        this.autoResizeEnabled = autoResizeEnabled;
    }

    public boolean hasHighlight() {
        return false;
    }

    public boolean hasBackground() {
        return hasBackground;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    /**
     * Draws text and content through the given matrix, with no selection frame. Any Throwable is
     * logged: a failed allocation returns null, and a drawing failure returns the partly drawn
     * bitmap.
     */
    @Override
    public Bitmap renderToBitmap(Matrix matrix, int width, int height) {
        Bitmap outputBitmap = null;
        try {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap);
            canvas.setDrawFilter(drawFilter);
            drawText(canvas, matrix);
            drawContent(canvas, matrix);
        } catch (Throwable tr) {
            AppLog.logError(getTag(), ExceptionUtils.getStackTraceString(tr));
        }
        return outputBitmap;
    }

    @Override
    protected RectF getBoundRect() {
        return new RectF(originalPosition[0], originalPosition[1], originalPosition[4], originalPosition[5]);
    }

    /**
     * Maps the box through the matrix and writes the result to rectF. It also moves the caller's
     * matrix so the box's top-left lands at the origin. An empty result fills rectF with -10000 on
     * every side and returns false.
     */
    @Override
    protected boolean computeBounds(Matrix matrix, float w, float h, RectF rectF) {
        RectF srcRect = getBoundRect();
        RectF dstRect = new RectF();
        matrix.mapRect(dstRect, srcRect);
        float x = dstRect.left;
        float y = dstRect.top;
        float width = dstRect.width();
        float height = dstRect.height();
        AppLog.logError(getTag(), "dstSize1=" + width + "," + height);
        matrix.postTranslate(-x, -y);
        AppLog.logError(getTag(), "dstSize=" + width + "," + height);
        if (width <= 0 || height <= 0) {
            rectF.left = -10000.0f;
            rectF.top = -10000.0f;
            rectF.right = -10000.0f;
            rectF.bottom = -10000.0f;
            return false;
        }
        rectF.left = x;
        rectF.top = y;
        rectF.right = x + width;
        rectF.bottom = y + height;
        return true;
    }

    /**
     * The copy gets a cloned style through copyFrom and indices of -1. The typeface is then
     * reloaded from the copied font name, and paint, layout and bounds are rebuilt in that order.
     */
    @Override
    public BaseItem copy() {
        TextItem textItem = new TextItem(mContext);
        textItem.copyFrom(this);
        textItem.setItemIndex(-1);
        textItem.setGroupIndex(-1);
        textItem.setFontName(textItem.getFontName());
        textItem.updateTextPaint();
        textItem.updateRenderers();
        textItem.relayout();
        return textItem;
    }

    /**
     * Points the offset toward the container centre on each axis. A wide item moves a quarter of
     * its width sideways and its full height vertically, and a tall item the reverse. Example:
     * 400x100 in the top-left quarter gives (100, 100).
     */
    @Override
    protected float[] getOffsetDirection() {
        float[] offsetArray = new float[2];
        boolean wider = getItemWidth() > getItemHeight();

        if (currentPosition[8] <= getContainerWidth() / 2) {
            offsetArray[0] = getItemWidth() / (wider ? 4 : 1);
        } else {
            offsetArray[0] = -getItemWidth() / (wider ? 4 : 1);
        }

        if (currentPosition[9] <= getContainerHeight() / 2) {
            offsetArray[1] = getItemHeight() / (wider ? 1 : 4);
        } else {
            offsetArray[1] = -getItemHeight() / (wider ? 1 : 4);
        }

        return offsetArray;
    }

    public void copyFrom(TextItem src) {
        super.copyFrom(src);
        text = src.text;
        textColor = src.textColor;
        textSize = src.textSize;
        alignment = src.alignment;
        xferMode = src.xferMode;
        fontName = src.fontName;
        autoResizeEnabled = src.autoResizeEnabled;
        hasBackground = src.hasBackground;
        try {
            // The style is cloned so that edits to the copy do not reach the source. If cloning
            // fails, the copy keeps the style it loaded in its constructor.
            textProperty = (TextStyle) src.textProperty.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        maxWidthRatio = src.maxWidthRatio;
    }

    @Override
    public void scaleBy(float scaleFactor, float anchorX, float anchorY) {
        super.scaleBy(scaleFactor, anchorX, anchorY);
        maxWidthRatio *= scaleFactor;
    }

    @Override
    public void release() {}

    /**
     * Scales the item, but changes the wrap ratio only when withTextSize is set.
     */
    public void scaleWithOption(float scaleFactor, float anchorX, float anchorY, boolean withTextSize) {
        super.scaleBy(scaleFactor, anchorX, anchorY);
        if (withTextSize) {
            maxWidthRatio *= scaleFactor;
        }
    }

    /**
     * Rescales the ratio when the container width changes: 0.5 going from 720 to 1080 becomes
     * 0.75. A ratio of exactly 1.0 stays full width.
     */
    public void adjustMaxWidth(float width, float lastWidth) {
        if (maxWidthRatio == 1.0f) {
            return;
        }
        maxWidthRatio = maxWidthRatio * width / lastWidth;
    }

    /**
     * Marker text that drawContent compares against to draw the vertical line.
     */
    public static String getSpaceText() {
        return " ";
    }
}
