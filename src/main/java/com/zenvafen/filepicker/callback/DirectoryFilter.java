/*
 * Generic callback over media-file types that decides, per list position, whether a directory is
 * accepted, and supplies a title.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

public interface DirectoryFilter<T extends MediaFile> {
    boolean acceptDirectory(List<Directory<T>> directories, int position);

    String getTitle();
}
