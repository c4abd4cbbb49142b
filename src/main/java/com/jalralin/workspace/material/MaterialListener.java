/*
 * Callbacks for changes to the stored material list and the selection; list callbacks receive the
 * full current path list together with the changed paths.
 */
package com.jalralin.workspace.material;

import java.util.List;

public interface MaterialListener {
    void onItemAdded(List<String> pathList, String addedPath);

    void onItemsRemoved(List<String> pathList, List<String> removedPathList);

    void onItemsLoaded(List<String> pathList);

    void onItemSelected(String selectedPath, int index);

    void onItemDeselected(String selectedPath, int index);

    void onSelectionSet();

    void onSelectionCleared();
}
