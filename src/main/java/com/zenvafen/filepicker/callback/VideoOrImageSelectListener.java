/*
 * Selection callback for mixed video-or-image items; unlike the image listener, it also reports
 * the deselection of a single file.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.VideoOrImageFile;

public interface VideoOrImageSelectListener extends SelectListener {
    void onSelected(VideoOrImageFile file);

    void onSelected(VideoOrImageFile file, boolean isLongPress);

    void onDeselected(VideoOrImageFile file);

    void clearSelection();
}
