/*
 * Pairs an adjustment's title string with its icon, and builds the ordered list of adjustment
 * tools: twelve on every device, plus grain on devices not flagged as low performance.
 */
package com.jalralin.instashot.adapter.entity;

import android.content.Context;

import com.jalralin.instashot.R;
import com.jalralin.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AdjustItem {
    public int titleRes;
    public int iconRes;

    public AdjustItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * Returns a new list on each call, 12 items long, or 13 when the device is not low
     * performance.
     */
    public static List<AdjustItem> getAdjustItems(Context context) {
        List<AdjustItem> list = new ArrayList<>();

        list.add(new AdjustItem(R.string.lightness, R.drawable.icon_lightness));
        list.add(new AdjustItem(R.string.contrast, R.drawable.icon_contrast));
        list.add(new AdjustItem(R.string.warmth, R.drawable.icon_warmth));
        list.add(new AdjustItem(R.string.tint, R.drawable.icon_color));
        list.add(new AdjustItem(R.string.saturation, R.drawable.icon_saturation));
        list.add(new AdjustItem(R.string.fade, R.drawable.icon_fade));
        list.add(new AdjustItem(R.string.highlight, R.drawable.icon_highlight));
        list.add(new AdjustItem(R.string.shadow, R.drawable.shadow));
        list.add(new AdjustItem(R.string.color, R.drawable.icon_tint));
        list.add(new AdjustItem(R.string.hue, R.drawable.icon_hue));
        list.add(new AdjustItem(R.string.vignette, R.drawable.icon_vignette));
        list.add(new AdjustItem(R.string.sharpen, R.drawable.sharpen));
        // Grain is added last, so when present it is always the final item.
        if (!DeviceUtils.isLowPerformanceDevice(context)) {
            list.add(new AdjustItem(R.string.grain, R.drawable.icon_grain));
        }
        return list;
    }
}
