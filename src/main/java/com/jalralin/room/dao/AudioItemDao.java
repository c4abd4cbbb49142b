/*
 * Declares inserting, updating, deleting, clearing and listing operations over AudioItem3 records.
 */
package com.jalralin.room.dao;

import com.jalralin.room.entity.AudioItem3;

import java.util.List;

public interface AudioItemDao {

    long insert(AudioItem3 audioItem);

    void deleteAll();

    int delete(AudioItem3 audioItem);

    List<AudioItem3> getAll();

    int update(AudioItem3 audioItem);
}
