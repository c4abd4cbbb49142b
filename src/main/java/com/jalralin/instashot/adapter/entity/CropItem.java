/*
 * Describes one crop aspect-ratio choice and builds the fixed list of eleven choices, from free
 * crop through 1:2. Each item holds its ratio as width over height, the ratio's integer sides, a
 * numeric ratio type, a label and an icon size in pixels. The chained setters return the item,
 * which lets each list entry be built in one expression. findRatioIndex maps a ratio back to its
 * list position by near-equality.
 */
package com.jalralin.instashot.adapter.entity;

import android.content.Context;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class CropItem implements MultiItemEntity {
    /**
     * Either 1 or 3 in the list built here; only type 3 items also set an icon resource.
     */
    private int itemType;
    private int iconRes;
    private String label;
    /**
     * Width divided by height, e.g. 0.8 for 4:5; -1 marks free crop.
     */
    private float ratio;
    /**
     * Integer sides of the ratio; 0 and 0 for free crop.
     */
    private int ratioWidth;
    private int ratioHeight;
    /**
     * Icon size in pixels, converted from dp when the list is built.
     */
    private int width;
    private int height;
    /**
     * The built list uses each number from 1 to 11 once, but not in list order: 16:9 is 10 and 1:2
     * is 8.
     */
    private int ratioType;

    public CropItem setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    public int getIconRes() {
        return iconRes;
    }

    public CropItem setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public int getRatioType() {
        return ratioType;
    }

    public CropItem setRatioType(int ratioType) {
        this.ratioType = ratioType;
        return this;
    }

    public float getRatio() {
        return ratio;
    }

    public CropItem setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public CropItem setRatioSize(int ratioWidth, int ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public CropItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public CropItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public CropItem setHeight(int height) {
        this.height = height;
        return this;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public static List<CropItem> getCropItems(Context context) {
        List<CropItem> list = new ArrayList<>();
        // Square 60 dp size shared by the free crop and 1:1 items.
        int stdIconWidth = DimensionUtils.dpToPx(context, 60f);
        int stdIconHeight = DimensionUtils.dpToPx(context, 60f);

        //free crop
        list.add(new CropItem().setItemType(1)
                .setRatio(-1f)
                .setRatioSize(0, 0)
                .setLabel(context.getResources().getString(R.string.free_crop))
                .setRatioType(1)
                .setWidth(stdIconWidth)
                .setHeight(stdIconHeight));

        //ratio 1:1
        list.add(new CropItem().setItemType(3)
                .setRatio(1f)
                .setRatioType(2)
                .setRatioSize(1, 1)
                .setIconRes(R.drawable.icon_ratio_instagram)
                .setLabel(context.getResources().getString(R.string.crop_1_1))
                .setWidth(stdIconWidth)
                .setHeight(stdIconHeight));

        //ratio 4:5
        list.add(new CropItem().setItemType(3)
                .setRatio(0.8f)
                .setRatioType(3)
                .setRatioSize(4, 5)
                .setIconRes(R.drawable.icon_ratio_instagram)
                .setLabel(context.getResources().getString(R.string.crop_4_5))
                .setWidth(DimensionUtils.dpToPx(context, 51f))
                .setHeight(DimensionUtils.dpToPx(context, 64f)));

        //ratio 16:9
        list.add(new CropItem().setItemType(3)
                .setRatio(16f / 9f)
                .setRatioType(10)
                .setRatioSize(16, 9)
                .setIconRes(R.drawable.icon_ratio_youtube)
                .setLabel(context.getResources().getString(R.string.crop_16_9))
                .setWidth(DimensionUtils.dpToPx(context, 70f))
                .setHeight(DimensionUtils.dpToPx(context, 40f)));

        //ratio 9:16
        list.add(new CropItem().setItemType(3)
                .setRatio(9f / 16f)
                .setRatioType(11)
                .setRatioSize(9, 16)
                .setIconRes(R.drawable.icon_ratio_musiclly)
                .setLabel(context.getResources().getString(R.string.crop_9_16))
                .setWidth(DimensionUtils.dpToPx(context, 43f))
                .setHeight(DimensionUtils.dpToPx(context, 75f)));

        //ratio 3:4
        list.add(new CropItem().setItemType(1)
                .setRatio(0.75f)
                .setRatioType(6)
                .setRatioSize(3, 4)
                .setLabel(context.getResources().getString(R.string.crop_3_4))
                .setWidth(DimensionUtils.dpToPx(context, 45f))
                .setHeight(DimensionUtils.dpToPx(context, 57f)));

        //ratio 4:3
        list.add(new CropItem().setItemType(1)
                .setRatio(4f / 3f)
                .setRatioType(7)
                .setRatioSize(4, 3)
                .setLabel(context.getResources().getString(R.string.crop_4_3))
                .setWidth(DimensionUtils.dpToPx(context, 57f))
                .setHeight(DimensionUtils.dpToPx(context, 45f)));

        //ratio 2:3
        list.add(new CropItem().setItemType(1)
                .setRatio(0.6666667f)
                .setRatioType(4)
                .setRatioSize(2, 3)
                .setLabel(context.getResources().getString(R.string.crop_2_3))
                .setWidth(DimensionUtils.dpToPx(context, 40f))
                .setHeight(DimensionUtils.dpToPx(context, 60f)));

        //ratio 3:2
        list.add(new CropItem().setItemType(1)
                .setRatio(1.5f)
                .setRatioSize(3, 2)
                .setRatioType(5)
                .setLabel(context.getResources().getString(R.string.crop_3_2))
                .setWidth(DimensionUtils.dpToPx(context, 60f))
                .setHeight(DimensionUtils.dpToPx(context, 40f)));

        //ratio 2:1
        list.add(new CropItem().setItemType(1)
                .setRatio(2.0f)
                .setRatioType(9)
                .setRatioSize(2, 1)
                .setLabel(context.getResources().getString(R.string.crop_2_1))
                .setWidth(DimensionUtils.dpToPx(context, 72f))
                .setHeight(DimensionUtils.dpToPx(context, 36f)));

        //ratio 1:2
        list.add(new CropItem().setItemType(1)
                .setRatio(0.5f)
                .setRatioType(8)
                .setRatioSize(1, 2)
                .setLabel(context.getResources().getString(R.string.crop_1_2))
                .setWidth(DimensionUtils.dpToPx(context, 36f))
                .setHeight(DimensionUtils.dpToPx(context, 72f)));

        // Free crop stays at index 0, the same index findRatioIndex returns when nothing matches.
        return list;
    }

    /**
     * Returns -1 for a null or empty list and the first index whose ratio lies within 0.001 of the
     * given one. When nothing matches it returns 0, which is free crop in the built list. Example:
     * 1.7777 is within 0.0001 of 16/9 and gives index 3, while 1.6 matches nothing and gives 0.
     */
    public static int findRatioIndex(List<CropItem> cropItemList, float ratio) {
        if (cropItemList == null || cropItemList.size() <= 0) {
            return -1;
        }

        for (int i = 0; i < cropItemList.size(); i++) {
            CropItem item = cropItemList.get(i);
            // The tolerance absorbs float rounding, so both 0.6666667 and 2f/3f match the 2:3
            // item.
            if (Math.abs(item.getRatio() - ratio) < 0.001f) {
                return i;
            }
        }

        return 0;
    }
}
