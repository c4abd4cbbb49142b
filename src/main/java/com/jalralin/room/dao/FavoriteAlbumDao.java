/*
 * Declares storage for AudioItem records: insert, delete, update, lookups by file path or source,
 * listing and counting.
 */
package com.jalralin.room.dao;

import com.jalralin.room.entity.AudioItem;

import java.util.List;

public interface FavoriteAlbumDao {

    long insert(AudioItem audioItem);

    int delete(AudioItem audioItem);

    int update(AudioItem audioItem);

    AudioItem getByFilePath(String filePath);

    AudioItem getBySource(String source);

    List<AudioItem> getAll();

    int countFilePaths();
}
