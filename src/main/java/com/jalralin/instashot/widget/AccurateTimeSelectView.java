package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.utils.TimeFormatter;

/**
 * Entry of an exact time (as "m:ss.t", "h:mm:ss.t" or seconds) inside a range, both shown as play
 * times. getSelectedTime gives the entered time in µs, -1 when nothing was entered, -2 when the
 * entry is not a time or lies outside the range (the field is then marked).
 */
public class AccurateTimeSelectView extends LinearLayout {
    private static final int INVALID = -2;
    private final TextView rangeText;
    private final EditText timeEdit;
    private long startTime;
    private long endTime;
    private String shownText;
    private long shownTime;

    public AccurateTimeSelectView(Context context) {
        this(context, null);
    }

    public AccurateTimeSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccurateTimeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        rangeText = new TextView(context);
        rangeText.setTextColor(0x99FFFFFF);
        rangeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        rangeText.setGravity(Gravity.CENTER);
        addView(rangeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timeEdit = new EditText(context);
        timeEdit.setTextColor(Color.WHITE);
        timeEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        timeEdit.setGravity(Gravity.CENTER);
        timeEdit.setSingleLine(true);
        timeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        addView(timeEdit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * All times in µs.
     */
    public void setTimeRange(long start, long end, long select) {
        this.startTime = start;
        this.endTime = end;
        rangeText.setText(TimeFormatter.formatWithTenths(start) + " - " + TimeFormatter.formatWithTenths(end));
        shownTime = Math.max(start, Math.min(end, select));
        shownText = TimeFormatter.formatWithTenths(shownTime);
        timeEdit.setText(shownText);
        timeEdit.setError(null);
    }

    /**
     * Ends the entry: the field loses the focus and the keyboard goes away.
     */
    public void finishEditing() {
        timeEdit.clearFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(timeEdit.getWindowToken(), 0);
        }
    }

    public long getSelectedTime() {
        String text = timeEdit.getText().toString().trim();
        if (text.isEmpty()) {
            return -1;
        }
        long time = text.equals(shownText) ? shownTime : parseTime(text);
        if (time < startTime || time > endTime) {
            timeEdit.setError(rangeText.getText());
            return INVALID;
        }
        timeEdit.setError(null);
        return time;
    }

    /**
     * "h:mm:ss.t", "m:ss.t" or "ss.t" to µs; INVALID when it is none of these.
     */
    private static long parseTime(String text) {
        String[] parts = text.split(":");
        if (parts.length > 3) {
            return INVALID;
        }
        try {
            double seconds = 0;
            for (String part : parts) {
                double value = Double.parseDouble(part);
                if (value < 0) {
                    return INVALID;
                }
                seconds = seconds * 60 + value;
            }
            return Math.round(seconds * 1000000d);
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }
}
