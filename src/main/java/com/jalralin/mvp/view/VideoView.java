/*
 * FrameLayout that hosts a SurfaceView for video preview and turns touches on it into event-bus
 * messages. SurfaceHolder callbacks pass the surface, its size and async redraw requests to
 * VideoPlayerPresenter and pause rendering on destroy. surfaceReady records whether the surface
 * exists, for getSurfaceHolder. Touches on surfaceLayout update isTouching and post a GestureEvent
 * on release, then go to an ItemGestureDetector, and the drag and scale callbacks post
 * GestureEvent and ZoomEvent.
 */
package com.jalralin.mvp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.GestureEvent;
import com.jalralin.event.ZoomEvent;
import com.jalralin.graphicproc.gestures.ItemGestureDetector;
import com.jalralin.graphicproc.gestures.GestureDetectorFactory;
import com.jalralin.graphicproc.gestures.GestureListener;
import com.jalralin.instashot.R;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.utils.EventBusUtils;

@TargetApi(14)
public class VideoView extends FrameLayout implements SurfaceHolder.Callback2, View.OnTouchListener , GestureListener {

    private VideoPlayerPresenter presenter;
    private SurfaceView surfaceView;
    private RelativeLayout surfaceLayout;
    private ItemGestureDetector gestureDetector;
    /**
     * True while a single pointer is down; drags are posted only while it is true, and a second
     * pointer clears it.
     */
    private boolean isTouching;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; getSurfaceHolder returns null
     * whenever it is false.
     */
    private boolean surfaceReady = false;

    public VideoView(Context context) {
        super(context);

        this.init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.init(context);
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        AppLog.logError("VideoView", "surfaceCreated");
        surfaceReady = true;
        presenter.setSurface(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        AppLog.logError("VideoView", "surfaceChanged");
        presenter.resizeRenderSurface(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        AppLog.logError("VideoView", "surfaceDestroyed");
        presenter.pauseRender();
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
        AppLog.logError("VideoView", "surfaceRedrawNeeded");
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder surfaceHolder, Runnable runnable) {
        AppLog.logError("VideoView", "surfaceRedrawNeededAsync");
        // Per SurfaceHolder.Callback2, the given Runnable must run once the redraw is done; here
        // it is queued through the presenter.
        presenter.postRunnable(runnable);
    }

    public void init(Context context) {
        presenter = VideoPlayerPresenter.getInstance();
        // Inflates video_player into this FrameLayout, then adds a SurfaceView created in code to
        // its surfaceView_layout container.
        inflate(context, R.layout.video_player, this);
        surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceView_layout);
        surfaceView = new SurfaceView(context);
        surfaceLayout.addView(surfaceView);
        surfaceView.setVisibility(VISIBLE);
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.getHolder().addCallback(this);

        gestureDetector = GestureDetectorFactory.create(context, this, null);
        // Touches are read from surfaceLayout rather than the SurfaceView; setTouchEnabled swaps
        // this listener on and off.
        surfaceLayout.setOnTouchListener(this);
    }

    public void setTouchEnabled(boolean isEnabled) {
        if (surfaceLayout != null) {
            // Removing the listener also stops events reaching the gesture detector, so no drag,
            // zoom or release events are posted.
            surfaceLayout.setOnTouchListener(isEnabled ? VideoView.this : null);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceReady ? surfaceView.getHolder() : null;
    }

    /**
     * Sets isTouching to true again; it is posted 500 ms after a pointer lifts so that drags
     * resume after a pinch.
     */
    private Runnable resetTouchRunnable = new Runnable() {
        @Override
        public void run() {
            isTouching = true;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;

        // Scrolling is forwarded only while a single pointer is down
        switch (MotionEventCompat.getActionMasked(event)) {
            // A second finger turns drag forwarding off, so a pinch only zooms.
            case MotionEvent.ACTION_POINTER_DOWN:
                isTouching = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                EventBusUtils.getDefault().post(new GestureEvent(true));
                consumed = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                isTouching = false;
                // Example: a pinch ends with one finger still down, and drags stay off for 500 ms
                // so that finger's movement is not posted as a drag straight away.
                postDelayed(resetTouchRunnable, 500);
                break;

            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                // Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener;
                // move events return false.
                consumed = true;
                break;
        }

        if (gestureDetector != null) {
            // Every event, moves included, also goes to the gesture detector whatever the switch
            // decided.
            gestureDetector.onTouchEvent(event);
        }
        return consumed;
    }

    @Override
    public void onDrag(MotionEvent e, float distanceX, float distanceY) {
        if (isTouching) {
            EventBusUtils.getDefault().post(new GestureEvent(distanceX, distanceY));
        }
    }

    @Override
    public void onRotate(MotionEvent e, float angle, float endX, float endY) {

    }

    @Override
    public void onScale(MotionEvent e, float dr, float x, float y, float oldSpan) {
        // Zoom is posted whatever isTouching holds, so scaling still works during a pinch while
        // drags are suppressed.
        EventBusUtils.getDefault().post(new ZoomEvent(dr));
    }
}
