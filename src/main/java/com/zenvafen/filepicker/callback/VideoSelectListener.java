/*
 * Video-file selection callback reporting select, long-press select, single deselect and clear, on
 * top of the base listener.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.VideoFile;

public interface VideoSelectListener extends SelectListener {
    void onSelected(VideoFile file);

    void onSelected(VideoFile file, boolean isLongPress);

    void onDeselected(VideoFile file);

    void clearSelection();
}
