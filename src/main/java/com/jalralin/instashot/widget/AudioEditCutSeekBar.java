/*
 * Extends the base cut bar by turning its handle callbacks into the fuller CutSeekBarListener
 * protocol and by adding tap-to-seek. During a drag, each proposed handle value goes first through
 * onStartHandleMoved or onEndHandleMoved. It then goes through onRangeChanging together with the
 * other, unchanged handle, and the base class stores the value that comes back. On release,
 * listeners get onDragStateChanged(false), then onRangeChanged with the stored range, then
 * onDragEnded. Touches that the base class declines are tracked by the seeking flag and become a
 * seek on release.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cut seek bar of the audio trim screen. Dragging a handle reports the handle's new value
 * (the listener may adjust it), then the changing range; releasing it reports the final range and
 * the end of the drag. A tap elsewhere seeks to that point.
 */
public class AudioEditCutSeekBar extends BaseAudioCutSeekBar {
    private CutSeekBarListener cutSeekBarListener;
    /**
     * True from an ACTION_DOWN that the base class did not take until the matching up or cancel. A
     * release seeks only while it is set.
     */
    private boolean seeking;

    public interface CutSeekBarListener {
        void onSeek(BaseAudioCutSeekBar seekBar, float position);

        float[] onRangeChanging(BaseAudioCutSeekBar seekBar, float start, float end, boolean changed);

        void onRangeChanged(BaseAudioCutSeekBar seekBar, float start, float end, boolean changed);

        float onStartHandleMoved(BaseAudioCutSeekBar seekBar, float start);

        float onEndHandleMoved(BaseAudioCutSeekBar seekBar, float end);

        void onDragStateChanged(BaseAudioCutSeekBar seekBar, boolean dragging);

        void onDragEnded(BaseAudioCutSeekBar seekBar, boolean invalid);
    }

    public AudioEditCutSeekBar(Context context) {
        this(context, null);
    }

    public AudioEditCutSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioEditCutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnCutChangeListener(new OnCutChangeListener() {
            @Override
            public float onStartValueChange(BaseAudioCutSeekBar seekBar, float progress) {
                // The listener may adjust the proposed start first; without a listener the raw
                // progress is used. Index 0 of the possibly adjusted range becomes the stored
                // start.
                float start = cutSeekBarListener != null ? cutSeekBarListener.onStartHandleMoved(seekBar, progress) : progress;
                return rangeChanging(start, endProgress)[0];
            }

            @Override
            public float onEndValueChange(BaseAudioCutSeekBar seekBar, float progress) {
                float end = cutSeekBarListener != null ? cutSeekBarListener.onEndHandleMoved(seekBar, progress) : progress;
                return rangeChanging(startProgress, end)[1];
            }

            @Override
            public void onStartTouch(BaseAudioCutSeekBar seekBar, boolean touch) {
                dragStateChanged(touch);
            }

            @Override
            public void onEndTouch(BaseAudioCutSeekBar seekBar, boolean touch) {
                dragStateChanged(touch);
            }
        });
    }

    public void setCutSeekBarListener(CutSeekBarListener listener) {
        this.cutSeekBarListener = listener;
    }

    /**
     * The start handle at a share of the whole length (the played part of a clip being opened).
     */
    public void setStartProgress(float progress) {
        // The value is clamped to 0..1 and copied into the waveform so its faded part matches. The
        // redraw is posted for the next animation frame instead of being drawn at once.
        startProgress = clamp(progress);
        if (waveform != null) {
            waveform.setStartProgress(startProgress);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setEndProgress(float progress) {
        endProgress = clamp(progress);
        if (waveform != null) {
            waveform.setEndProgress(endProgress);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private float[] rangeChanging(float start, float end) {
        if (cutSeekBarListener != null) {
            float[] range = cutSeekBarListener.onRangeChanging(this, start, end, true);
            // A null or too-short array from the listener falls back to the unchanged pair, so the
            // callers above can always read indices 0 and 1.
            if (range != null && range.length >= 2) {
                return range;
            }
        }
        return new float[]{start, end};
    }

    private void dragStateChanged(boolean dragging) {
        if (cutSeekBarListener == null) {
            return;
        }
        cutSeekBarListener.onDragStateChanged(this, dragging);
        if (!dragging) {
            // The range reported on release is the one the base class has already stored.
            // onDragEnded is passed false here.
            cutSeekBarListener.onRangeChanged(this, startProgress, endProgress, true);
            cutSeekBarListener.onDragEnded(this, false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handle drags come first: any touch the base class consumes, including moves and the
        // release of a handle, never reaches the seek logic below.
        if (super.onTouch(v, event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                seeking = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (seeking) {
                    seeking = false;
                    // The seek point is where the finger lifts. For example, a 300 px view with
                    // pressedRadius 16 has a 268 px track, and x 150 gives (150 - 16) / 268 = 0.5.
                    float position = clamp(xToProgress(event.getX()));
                    setSeekValue(position);
                    if (cutSeekBarListener != null) {
                        cutSeekBarListener.onSeek(this, position);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                seeking = false;
                return false;
            default:
                // Moves during a tap-seek are consumed so the rest of the gesture keeps coming to
                // this view; otherwise they are declined.
                return seeking;
        }
    }
}
