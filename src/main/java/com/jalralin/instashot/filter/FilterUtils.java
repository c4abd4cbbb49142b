package com.jalralin.instashot.filter;

import com.jalralin.instashot.filter.info.ImageFilterInfo;

import java.util.List;

/**
 * Lookups in the filter list by filter type (the type of each item's FilterProperty).
 */
public class FilterUtils {
    private FilterUtils() {
    }

    /**
     * Position of the first item of that type, or -1.
     */
    public static int indexOfType(List<ImageFilterInfo> filters, int type) {
        if (filters == null) {
            return -1;
        }
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getFilterProperty().getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first item of that type, or null.
     */
    public static ImageFilterInfo findByType(List<ImageFilterInfo> filters, int type) {
        int index = indexOfType(filters, type);
        return index < 0 ? null : filters.get(index);
    }
}
