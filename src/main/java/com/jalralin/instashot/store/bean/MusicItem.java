package com.jalralin.instashot.store.bean;

/**
 * A track of the music list: its display name, its file name (without extension) and whether it
 * ships with the app.
 */
public class MusicItem {
    private String name;
    private String fileName;
    private boolean bundled;

    public MusicItem setName(String name) {
        this.name = name;
        return this;
    }

    public MusicItem setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public MusicItem setBundled(boolean bundled) {
        this.bundled = bundled;
        return this;
    }

    public boolean isBundled() {
        return bundled;
    }

    public String getFileName() {
        return fileName;
    }
}
