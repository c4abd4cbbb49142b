/*
 * Base selection callback that the image, video and mixed listeners extend: item list,
 * multi-select mode, directory choice and current selection state.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.Directory;

import java.util.List;

public interface SelectListener {

    void setItems(List<?> files);

    void setMultiSelect(boolean multiSelect);

    void onDirectorySelected(Directory directory);

    boolean isMultiSelect();

    boolean hasSelection();
}
