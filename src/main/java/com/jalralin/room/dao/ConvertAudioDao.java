/*
 * Declares storing a single AudioItem2 record and reading every stored one back.
 */
package com.jalralin.room.dao;

import com.jalralin.room.entity.AudioItem2;

import java.util.List;

public interface ConvertAudioDao {

    long insert(AudioItem2 audioItem);

    List<AudioItem2> getAll();
}
