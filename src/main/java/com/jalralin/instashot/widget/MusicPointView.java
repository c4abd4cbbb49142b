/*
 * Draws a row of filled dots, one at each given x coordinate, in the audio marker color. The view
 * is twice a 6dp unit tall, and each dot is centered vertically with a radius of half that unit.
 * setPoints and clearPoints replace the stored list and request a redraw on the next animation
 * frame.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalralin.instashot.R;
import com.cc.promote.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicPointView extends View {

    private List<Float> points = new ArrayList<Float>();
    private Paint paint = new Paint();
    private float circleRadius;
    private int pointHeight;
    private float leftOffset = 0;
    private float rightOffset = 0;

    public MusicPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MusicPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        setEnabled(false);
        circleRadius = DensityUtils.dpToPx(context, 16f);
        pointHeight = DensityUtils.dpToPx(context, 6f);
        paint.setColor(ContextCompat.getColor(context, R.color.maker_audio_color));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Height is twice pointHeight so a dot centered at y = pointHeight with radius pointHeight
        // / 2 fits with margin. At density 2 the unit is 12px, the view is 24px tall, and the dots
        // have radius 6px.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pointHeight * 2));
    }

    /**
     * The caller's list is copied into this view's own list, so later changes to it do not affect
     * the drawing until setPoints is called again.
     */
    public void setPoints(List<Float> p) {
        // Layout params are reset to LinearLayout params with the fixed height on every call,
        // replacing any set by a parent.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pointHeight * 2));
        points.clear();
        points.addAll(p);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void clearPoints() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pointHeight * 2));
        points.clear();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPoints(canvas);
    }

    private void drawPoints(Canvas canvas) {
        for (Float x : points) {
            // pointHeight / 2 is integer division, so an odd height such as 13px gives radius 6.
            canvas.drawCircle(x, pointHeight, pointHeight / 2, paint);
        }
    }

}
