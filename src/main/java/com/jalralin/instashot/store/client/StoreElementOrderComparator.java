/*
 * Orders store elements by descending unlock time: for times 9 and 4, the element with 9 sorts
 * first. Equal times compare as 0, so a stable sort keeps their relative order.
 */
package com.jalralin.instashot.store.client;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.Comparator;

public class StoreElementOrderComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareByOrder((StoreElement) a, (StoreElement) b);
    }

    public int compareByOrder(StoreElement a, StoreElement b) {
        if (a.getUnlockTime() > b.getUnlockTime()) {
            return -1;
        } else if (a.getUnlockTime() < b.getUnlockTime()) {
            return 1;
        }
        return 0;
    }
}
