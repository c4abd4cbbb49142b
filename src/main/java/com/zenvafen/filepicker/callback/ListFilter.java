/*
 * Callback that decides whether a whole list of media files is accepted.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

public interface ListFilter<T extends MediaFile> {
    boolean accept(List<T> files);
}
