package com.jalralin.room.entity;

/**
 * An audio track taken out of a video: a row of CONVERT_AUDIO.
 */
public class AudioItem2 {

    public String filePath;

    public String fileName;

    /**
     * Length as shown, e.g. "00:42".
     */
    public String duration;

    public AudioItem2() {
    }

    public AudioItem2(String filePath, String fileName, String duration) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.duration = duration;
    }
}
