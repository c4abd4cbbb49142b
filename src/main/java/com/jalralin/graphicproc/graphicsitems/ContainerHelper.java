/*
 * Stateless static helpers for the grid container code: a hit test that walks grid images in list
 * order, updates their selection and highlight flags for a touch point and reports the last hit, a
 * transform that centres a path in the view and scales it about the view centre, and a collector
 * of every image's file path in list order.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Matrix;
import android.graphics.Path;

import com.jalralin.baseutils.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

class ContainerHelper {


    /**
     * select GridImageItem from list according to pointing location (x, y)
     * @return {是否选中, 选中的位置}
     */
    static int[] selectGridImageAt(List<GridImageItem> imageItems, float x, float y) {
        GridImageItem currItem = null;
        // The result is {1, index of the last item containing the point} on a hit and {0, 0} on a
        // miss, so read the first element before trusting the index.
        int isSelected = 0, currIndex = 0;
        /*获取当前被选中的Item*/
        for (int i = 0; i < imageItems.size(); i++) {
            GridImageItem item = imageItems.get(i);
            if (item.contains(x, y)) {
                item.setSelected(true);
                currIndex = i;
                isSelected = 1;
                if (currItem == null) {
                    currItem = item;
                } else if (currItem.overlaps(item)) {
                    currItem.setSelected(false);
                    currItem.setHighlighted(false);
                    currItem = item;
                } else {
                    currItem = item;
                }
            } else {
                item.setSelected(false);
                item.setHighlighted(false);
            }
        }

        return new int[]{isSelected, currIndex};
    }

    /**
     * Scale the Path Size to view
     *
     * @param path 需要缩放的Path
     * @param scaleSize 缩放比例
     */
    static Path fitPathToView(Path path, float width, float height, float scaleSize) {
        float xOffset = 0, yOffset = 0;

        // The shorter side is centred: for width 800 and height 600 the path moves right by 100,
        // so a 600-pixel square at the origin ends up in the middle before the scale about (400,
        // 300).
        if (width >= height) {
            xOffset = (width - height) / 2;
        } else {
            yOffset = (height - width) / 2;
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(xOffset, yOffset);
        matrix.postScale(scaleSize, scaleSize, width / 2, height / 2);
        path.transform(matrix);

        return path;
    }

    static ArrayList<String> getFilePaths(List<GridImageItem> imageItems) {
        ArrayList<String> filePaths = new ArrayList<>();
        for (int i = 0; i < imageItems.size(); i++) {
            filePaths.add(imageItems.get(i).getFilePath());
        }

        AppLog.logError("InternalContainerHelper", "filePaths = " + filePaths.size());
        return filePaths;
    }
}
