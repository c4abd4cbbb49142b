package com.zenvafen.filepicker.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A folder of the picker and the files in it. Two folders are the same folder when their paths
 * are equal (the loaders build a fresh Directory per row and look it up in the list they fill).
 */
public class Directory<T extends MediaFile> {
    private String id;
    private String name;
    private String path;
    private List<T> files = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<T> getFiles() {
        return files;
    }

    public void addFile(T file) {
        files.add(file);
    }

    public void addFiles(List<T> list) {
        files.addAll(list);
    }

    /**
     * The position of the file with the same path, or -1.
     */
    public int indexOfFile(T file) {
        return files.indexOf(file);
    }

    public int size() {
        return files.size();
    }

    /**
     * Newest first: by the file's last modification, then by the date MediaStore added it.
     */
    public void sortList() {
        Collections.sort(files, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                int result = Long.compare(o2.lastModified, o1.lastModified);
                return result != 0 ? result : Long.compare(o2.getDate(), o1.getDate());
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Directory)) {
            return false;
        }
        return TextUtils.equals(path, ((Directory) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
