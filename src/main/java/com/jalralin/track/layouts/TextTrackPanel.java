/*
 * Gives TrackPanel the text seek item wrapper, drag drawable, tag and track type, and handles
 * single and double taps on clips the same way as the sticker panel. The difference is when the
 * tapped clip's inner view is hidden: only a double tap that selects a clip sets its alpha to 0,
 * while a single tap leaves it visible. Every path of both handlers returns true.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.jalralin.instashot.R;
import com.jalralin.instashot.videoengine.VideoClipInfo;

public class TextTrackPanel extends TrackPanel {
    public TextTrackPanel(Context context) {
        this(context, null);
    }

    public TextTrackPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextTrackPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected BaseSeekItemWrapper createSeekItemWrapper(Context context) {
        return new TextSeekItemWrapper(context);
    }

    /**
     * Drag preview uses the text track colours and the constructor without a typeface argument.
     */
    @Override
    protected TrackItemDrawable createDragItemWrapper(Context context) {
        return new TrackItemDrawable(context,
                getResources().getColor(R.color.bg_track_text_color),
                getResources().getColor(R.color.text_track_text_color),
                9,
                1);
    }


    @Override
    public String getTrackTag() {
        return "TextTrackPanel";
    }

    @Override
    public int getTrackType() {
        return 1;
    }


    @Override
    protected boolean onSeekTap(MotionEvent event) {
        // With no callback the tap is consumed and nothing changes.
        if (trackCallback == null) {
            return true;
        }

        final float touchX = event.getX();
        final float touchY = event.getY();

        // Disabled callback: select this panel, then rebuild the anchor from the clip's row and
        // column after the next global layout, using the holders present after that pass.
        if (!trackCallback.enabled) {
            touchAnchorInfo = findAnchorAt(null, touchX, touchY);
            trackStateHelper.selectPanel(this);
            if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Unregistered before any work so it fires only once, even if an
                            // exception follows.
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // touchAnchorInfo is read at layout time, not captured at tap time.
                            VideoClipInfo clipInfo = touchAnchorInfo.anchorItem.getClip();
                            AnchorInfo anchorInfo = new AnchorInfo(TextTrackPanel.this, trackCallback, clipInfo.row, clipInfo.column);
                            setSeekAnchor(anchorInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.crashlytics.android.Crashlytics.logException(e);
                        }
                    }
                });
            }
            return true;
        }

        // A touch on the selected clip's seek item goes to scroll handling, with a flag telling
        // whether the seek type is 0.
        if (isSeekAnchorValid()) {
            int seekTouchType = getSeekItemType(event);
            if (seekTouchType != -1 && trackCallback != null) {
                releaseAnchorListener(seekAnchorInfo, false);
                if (trackCallback != null) {
                    trackCallback.onScrollStateChanged(true, seekTouchType == 0);
                }
                return true;
            }
        }

        // Resolve the clip under the touch without reusing a previous anchor.
        touchAnchorInfo = findAnchorAt(null, touchX, touchY);
        releaseAnchorListener(touchAnchorInfo, false);
        if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
            if (seekAnchorInfo == null) {
                setSeekAnchor(touchAnchorInfo);
            } else if (seekAnchorInfo.anchorItem == touchAnchorInfo.anchorItem) {
                touchAnchorInfo = null;
                setSeekAnchor(null);
            } else {
                if (trackCallback != null) {
                    trackCallback.onScrollStateChanged(false, false);
                }

                setSeekAnchor(touchAnchorInfo);
            }
        } else if (!isTouchOnSeekItem(event)) {
            touchAnchorInfo = null;
            setSeekAnchor(null);
            startBackgroundFlash();
            if (trackCallback != null) {
                trackCallback.onDragEnd();
            }
        }

        ViewCompat.postInvalidateOnAnimation(TextTrackPanel.this);
        return true;
    }

    @Override
    protected boolean onSeekDoubleTap(MotionEvent event) {
        if (trackCallback == null) {
            return true;
        }

        // Disabled callback: a double tap only selects the panel.
        if (!trackCallback.enabled) {
            trackStateHelper.selectPanel(this);
            return true;
        }

        final float touchX = event.getX();
        final float touchY = event.getY();

        // Passes the previous touch anchor to findAnchorAt, and every setSeekAnchor call here
        // passes true.
        touchAnchorInfo = findAnchorAt(touchAnchorInfo, touchX, touchY);
        releaseAnchorListener(touchAnchorInfo, false);
        if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
            // Selecting a clip by double tap also hides its inner view by setting alpha to 0.
            if (seekAnchorInfo == null) {
                setSeekAnchor(touchAnchorInfo, true);
                touchAnchorInfo.endHolder.itemView.setAlpha(0.0f);
            } else if (seekAnchorInfo.anchorItem == touchAnchorInfo.anchorItem) {
                touchAnchorInfo = null;
                setSeekAnchor(null, true);
            } else {
                setSeekAnchor(touchAnchorInfo, true);
                touchAnchorInfo.endHolder.itemView.setAlpha(0.0f);
            }
        } else if (!isTouchOnSeekItem(event)) {
            touchAnchorInfo = null;
            setSeekAnchor(null, true);
            startBackgroundFlash();
            if (trackCallback != null) {
                trackCallback.onDragEnd();
            }
        }

        ViewCompat.postInvalidateOnAnimation(TextTrackPanel.this);
        return true;
    }

}
