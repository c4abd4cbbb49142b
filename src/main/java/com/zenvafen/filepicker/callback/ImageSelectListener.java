/*
 * Image-file selection callback adding select, long-press select and clear-selection to the base
 * selection listener.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.ImageFile;

public interface ImageSelectListener extends SelectListener {

    void onSelected(ImageFile file);

    void onSelected(ImageFile file, boolean isLongPress);

    void clearSelection();
}
