/*
 * Describes one frame aspect-ratio choice and builds the fixed list of eleven. The list has the
 * same order, ratios, icons and sizes as the crop choices, with a no-frame item in place of free
 * crop. getRatioLabel turns a ratio back into text such as "4:5", and findRatioIndex finds its
 * list position. Both compare ratios within 0.001.
 */
package com.jalralin.instashot.adapter.entity;

import android.content.Context;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class FrameItem implements MultiItemEntity {
    /**
     * Either 1 or 3 in the built list; only type 3 items also set an icon.
     */
    private int itemType;
    private int iconRes;
    private String label;
    /**
     * Width over height; -1 marks the no-frame item.
     */
    private float ratio;
    /**
     * Icon size in pixels, converted from dp when the list is built.
     */
    private int width;
    private int height;

    public FrameItem setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    public int getIconRes() {
        return iconRes;
    }

    public FrameItem setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public float getRatio() {
        return ratio;
    }

    public FrameItem setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public FrameItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public FrameItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public FrameItem setHeight(int height) {
        this.height = height;
        return this;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public static List<FrameItem> getFrameItems(Context context) {
        List<FrameItem> list = new ArrayList<>();
        // Square 60 dp size shared by the no-frame and 1:1 items.
        int stdIconWidth = DimensionUtils.dpToPx(context, 60f);
        int stdIconHeight = DimensionUtils.dpToPx(context, 60f);

        //no frame
        list.add(new FrameItem().setItemType(1)
                .setRatio(-1f)
                .setLabel(context.getResources().getString(R.string.no_frame))
                .setWidth(stdIconWidth)
                .setHeight(stdIconHeight));

        //ratio 1:1
        list.add(new FrameItem().setItemType(3)
                .setRatio(1f)
                .setIconRes(R.drawable.icon_ratio_instagram)
                .setLabel(context.getResources().getString(R.string.crop_1_1))
                .setWidth(stdIconWidth)
                .setHeight(stdIconHeight));

        //ratio 4:5
        list.add(new FrameItem().setItemType(3)
                .setRatio(0.8f)
                .setIconRes(R.drawable.icon_ratio_instagram)
                .setLabel(context.getResources().getString(R.string.crop_4_5))
                .setWidth(DimensionUtils.dpToPx(context, 51f))
                .setHeight(DimensionUtils.dpToPx(context, 64f)));

        //ratio 16:9
        list.add(new FrameItem().setItemType(3)
                .setRatio(16f / 9f)
                .setIconRes(R.drawable.icon_ratio_youtube)
                .setLabel(context.getResources().getString(R.string.crop_16_9))
                .setWidth(DimensionUtils.dpToPx(context, 70f))
                .setHeight(DimensionUtils.dpToPx(context, 40f)));

        //ratio 9:16
        list.add(new FrameItem().setItemType(3)
                .setRatio(9f / 16f)
                .setIconRes(R.drawable.icon_ratio_musiclly)
                .setLabel(context.getResources().getString(R.string.crop_9_16))
                .setWidth(DimensionUtils.dpToPx(context, 43f))
                .setHeight(DimensionUtils.dpToPx(context, 75f)));

        //ratio 3:4
        list.add(new FrameItem().setItemType(1)
                .setRatio(0.75f)
                .setLabel(context.getResources().getString(R.string.crop_3_4))
                .setWidth(DimensionUtils.dpToPx(context, 45f))
                .setHeight(DimensionUtils.dpToPx(context, 57f)));

        //ratio 4:3
        list.add(new FrameItem().setItemType(1)
                .setRatio(4f / 3f)
                .setLabel(context.getResources().getString(R.string.crop_4_3))
                .setWidth(DimensionUtils.dpToPx(context, 57f))
                .setHeight(DimensionUtils.dpToPx(context, 45f)));

        //ratio 2:3
        list.add(new FrameItem().setItemType(1)
                .setRatio(0.6666667f)
                .setLabel(context.getResources().getString(R.string.crop_2_3))
                .setWidth(DimensionUtils.dpToPx(context, 40f))
                .setHeight(DimensionUtils.dpToPx(context, 60f)));

        //ratio 3:2
        list.add(new FrameItem().setItemType(1)
                .setRatio(1.5f)
                .setLabel(context.getResources().getString(R.string.crop_3_2))
                .setWidth(DimensionUtils.dpToPx(context, 60f))
                .setHeight(DimensionUtils.dpToPx(context, 40f)));

        //ratio 2:1
        list.add(new FrameItem().setItemType(1)
                .setRatio(2.0f)
                .setLabel(context.getResources().getString(R.string.crop_2_1))
                .setWidth(DimensionUtils.dpToPx(context, 72f))
                .setHeight(DimensionUtils.dpToPx(context, 36f)));

        //ratio 1:2
        list.add(new FrameItem().setItemType(1)
                .setRatio(0.5f)
                .setLabel(context.getResources().getString(R.string.crop_1_2))
                .setWidth(DimensionUtils.dpToPx(context, 36f))
                .setHeight(DimensionUtils.dpToPx(context, 72f)));

        // Index 0 is no frame, which findRatioIndex also returns for an unmatched ratio.
        return list;
    }

    /**
     * Tests the known ratios in a fixed order and returns the first within 0.001, or an empty
     * string for anything else. For example, 1.333 is within 0.0004 of 4/3 and gives "4:3", while
     * -1 gives "". The value 2.7 gives "820:312", though the frame list has no item with that
     * ratio.
     */
    public static String getRatioLabel(float ratio) {
        if (Math.abs(ratio - 1) < 0.001f) {
            return "1:1";
        } else if (Math.abs(ratio - 0.8f) < 0.001f) {
            return "4:5";
        } else if (Math.abs(ratio - 16 / 9f) < 0.001f) {
            return "16:9";
        } else if (Math.abs(ratio - 9 / 16f) < 0.001f) {
            return "9:16";
        } else if (Math.abs(ratio - 0.75f) < 0.001f) {
            return "3:4";
        } else if (Math.abs(ratio - 4 / 3f) < 0.001f) {
            return "4:3";
        } else if (Math.abs(ratio - 0.6666667f) < 0.001f) {
            return "2:3";
        } else if (Math.abs(ratio - 1.5f) < 0.001f) {
            return "3:2";
        } else if (Math.abs(ratio - 2) < 0.001f) {
            return "2:1";
        } else if (Math.abs(ratio - 0.5f) < 0.001f) {
            return "1:2";
        } else if (Math.abs(ratio - 2.7f) < 0.001f) {
            return "820:312";
        } else {
            return "";
        }
    }

    /**
     * Same rules as the crop version: -1 for a null or empty list, the first match within 0.001,
     * else 0. Example: 0.75 returns 5, the 3:4 item.
     */
    public static int findRatioIndex(List<FrameItem> frameItemList, float ratio) {
        if (frameItemList == null || frameItemList.size() <= 0) {
            return -1;
        }

        for (int i = 0; i < frameItemList.size(); i++) {
            FrameItem item = frameItemList.get(i);
            if (Math.abs(item.getRatio() - ratio) < 0.001f) {
                return i;
            }
        }

        return 0;
    }
}
