/*
 * Sorts directory lists in place for the picker, with one method for video directories and one for
 * image directories that use identical comparison logic. The directory whose path equals
 * priorityPath sorts first. Other directories are ordered by their last path segment, ignoring
 * case. Names that differ only in case put the lexicographically greater spelling first, and
 * identical names fall back to comparing their parent paths. Null directories, null paths and
 * paths without a slash are sent toward the front.
 */
package com.zenvafen.filepicker.util;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.VideoFile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirectorySorter {

    /**
     * Uses Collections.sort, which is stable, so entries that compare as equal keep their input
     * order. Only two entries that both match priorityPath, or that have identical full paths,
     * compare as equal.
     */
    public static void sortVideoDirectories(List<Directory<VideoFile>> directories, final String priorityPath) {
        Collections.sort(directories, new Comparator<Directory<VideoFile>>() {
            @Override
            public int compare(Directory<VideoFile> o1, Directory<VideoFile> o2) {
                return compareDirectories(o1, o2);
            }

            // Applies the checks in a fixed order: nulls, then priorityPath, then slash presence,
            // then last segment, then parent path. Each earlier check decides the result before
            // any later one is reached.
            private int compareDirectories(Directory<VideoFile> o1, Directory<VideoFile> o2) {
                if (o1 == null || o2 == null) {
                    return -1;
                }
                String path1 = o1.getPath();
                String path2 = o2.getPath();
                if (path1 == null) {
                    return -1;
                }
                if (path2 == null) {
                    return 1;
                }
                // If priorityPath is null, equals never matches, so no directory is promoted and
                // these three checks fall through.
                if (path1.equals(priorityPath) && !path2.equals(priorityPath)) {
                    return -1;
                }
                if (!path1.equals(priorityPath) && path2.equals(priorityPath)) {
                    return 1;
                }
                if (path1.equals(priorityPath) && path2.equals(priorityPath)) {
                    return 0;
                }

                // A path with no slash has no segment to compare, so it is placed ahead of the
                // other path.
                if (path1.lastIndexOf("/") < 0) {
                    return -1;
                }
                if (path2.lastIndexOf("/") < 0) {
                    return 1;
                }
                // The segment keeps its leading slash, so "/sdcard/DCIM/Camera" gives "/Camera".
                // Both names carry the slash, so it does not change their relative order.
                String name1 = path1.substring(path1.lastIndexOf("/"));
                String name2 = path2.substring(path2.lastIndexOf("/"));

                // For names equal ignoring case, the case-sensitive result is inverted. For
                // "/Movies" against "/movies", compareTo is negative because 'M' (77) is less than
                // 'm' (109), so 1 is returned and "/movies" sorts first.
                if (name1.toLowerCase().equals(name2.toLowerCase())) {
                    int compare = name1.compareTo(name2);
                    if (compare > 0) {
                        return -1;
                    } else if (compare == 0) {
                        // For the same name in different folders, the parent paths decide:
                        // "/sdcard/a/Camera" against "/sdcard/b/Camera" compares "/sdcard/a" with
                        // "/sdcard/b", which puts the a folder first.
                        String newpath1 = path1.substring(0, path1.lastIndexOf("/"));
                        String newpath2 = path2.substring(0, path2.lastIndexOf("/"));
                        return newpath1.compareTo(newpath2);
                    } else {
                        return 1;
                    }
                } else {
                    // For different names, the order is plain case-insensitive: "/Alarms" comes
                    // before "/music".
                    return name1.compareToIgnoreCase(name2);
                }
            }
        });
    }

    /**
     * Gives image directories the same ordering as sortVideoDirectories. The two comparators are
     * separate copies, so a rule changed in one has to be changed in the other as well.
     */
    public static void sortImageDirectories(List<Directory<ImageFile>> directories, final String priorityPath) {
        Collections.sort(directories, new Comparator<Directory<ImageFile>>() {
            @Override
            public int compare(Directory<ImageFile> o1, Directory<ImageFile> o2) {
                return compareDirectories(o1, o2);
            }

            private int compareDirectories(Directory<ImageFile> o1, Directory<ImageFile> o2) {
                if (o1 == null || o2 == null) {
                    return -1;
                }
                String path1 = o1.getPath();
                String path2 = o2.getPath();
                if (path1 == null) {
                    return -1;
                }
                if (path2 == null) {
                    return 1;
                }
                if (path1.equals(priorityPath) && !path2.equals(priorityPath)) {
                    return -1;
                }
                if (!path1.equals(priorityPath) && path2.equals(priorityPath)) {
                    return 1;
                }
                if (path1.equals(priorityPath) && path2.equals(priorityPath)) {
                    return 0;
                }

                if (path1.lastIndexOf("/") < 0) {
                    return -1;
                }
                if (path2.lastIndexOf("/") < 0) {
                    return 1;
                }
                String name1 = path1.substring(path1.lastIndexOf("/"));
                String name2 = path2.substring(path2.lastIndexOf("/"));

                if (name1.toLowerCase().equals(name2.toLowerCase())) {
                    int compare = name1.compareTo(name2);
                    if (compare > 0) {
                        return -1;
                    } else if (compare == 0) {
                        String newpath1 = path1.substring(0, path1.lastIndexOf("/"));
                        String newpath2 = path2.substring(0, path2.lastIndexOf("/"));
                        return newpath1.compareTo(newpath2);
                    } else {
                        return 1;
                    }
                } else {
                    return name1.compareToIgnoreCase(name2);
                }
            }
        });
    }
}
