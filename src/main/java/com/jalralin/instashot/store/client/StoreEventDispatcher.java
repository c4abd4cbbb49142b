/*
 * Sends store events out to three listener lists. List loads go to list listeners; list and
 * element updates go to element listeners; element add, progress, removal and error events go to
 * state listeners. The state events also maintain elementIndexMap, which maps an element to its
 * last progress value and is read by getElementIndex. Listeners are registered and removed through
 * the add and remove pairs.
 */
package com.jalralin.instashot.store.client;

import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StoreEventDispatcher {
    private List<StoreListListener> listListeners;
    private List<StoreElementListener> elementListeners;
    private List<StoreStateListener> stateListeners;
    /**
     * Holds 0 after an add and the latest progress after that; removal and error drop the entry.
     */
    private Map<StoreElement, Integer> elementIndexMap = new HashMap<>();
    private List<com.android.billingclient.api.Purchase> purchaseList = new ArrayList<>();

    StoreEventDispatcher() {
        stateListeners = new ArrayList<>();
        elementListeners = new ArrayList<>();
        listListeners = new ArrayList<>();
    }

    int getElementIndex(StoreElement element) {
        Integer integer = elementIndexMap.get(element);
        // -1 means the element has no entry: it was never added, or it was already removed or
        // failed.
        return integer == null ? -1 : integer;
    }

    void notifyListLoaded(int storeItemType, List<StoreElement> result) {
        // Iterates from the last listener down, so later registrations are called first. A
        // listener that removes itself during its callback does not make the loop skip another
        // one.
        for (int i = listListeners.size() - 1; i >= 0; i--) {
            StoreListListener storeListListener = listListeners.get(i);
            if (storeListListener != null) {
                storeListListener.onListLoaded(storeItemType, result);
            }
        }
    }

    void notifyElementChanged(StoreElement result) {
        for (int i = elementListeners.size() - 1; i >= 0; i--) {
            StoreElementListener storeElementListener = elementListeners.get(i);
            if (storeElementListener != null) {
                storeElementListener.onElementUpdated(result);
            }
        }
    }

    /**
     * Despite the list argument, these updates go to element listeners, not list listeners.
     */
    void notifyListChanged(int storeItemType, List<StoreElement> result) {
        for (int i = elementListeners.size() - 1; i >= 0; i--) {
            StoreElementListener storeElementListener = elementListeners.get(i);
            if (storeElementListener != null) {
                storeElementListener.onListUpdated(storeItemType, result);
            }
        }
    }

    void onElementAdded(StoreElement element) {
        if (stateListeners == null) {
            return;
        }
        // Progress starts at 0 when an element is added.
        elementIndexMap.put(element, 0);
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            StoreStateListener stateListener = stateListeners.get(i);
            if (stateListener != null) {
                stateListener.onElementAdded(element);
            }
        }
    }

    void onElementProgress(StoreElement element, int progress) {
        if (stateListeners == null) {
            return;
        }
        elementIndexMap.put(element, progress);
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            StoreStateListener stateListener = stateListeners.get(i);
            if (stateListener != null) {
                stateListener.onElementProgress(element, progress);
            }
        }
    }

    void onElementRemoved(StoreElement element) {
        if (stateListeners == null) {
            return;
        }
        // The entry is dropped before notifying, so getElementIndex gives -1 inside
        // onElementStatus.
        elementIndexMap.remove(element);
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            StoreStateListener stateListener = stateListeners.get(i);
            if (stateListener != null) {
                // Removal is reported as a status change carrying the element's current local
                // path.
                stateListener.onElementStatus(element, element.getLocalPath());
            }
        }
    }

    void onElementError(StoreElement element, int errorCode) {
        if (stateListeners == null) {
            return;
        }
        // The error clears the progress entry before listeners are told, so getElementIndex
        // returns -1 inside onElementError.
        elementIndexMap.remove(element);
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            StoreStateListener stateListener = stateListeners.get(i);
            if (stateListener != null) {
                stateListener.onElementError(element, errorCode);
            }
        }
    }

    void addListListener(StoreListListener listener) {
        listListeners.add(listener);
    }

    void removeListListener(StoreListListener listener) {
        listListeners.remove(listener);
    }

    void addElementListener(StoreElementListener listener) {
        elementListeners.add(listener);
    }

    void removeElementListener(StoreElementListener listener) {
        elementListeners.remove(listener);
    }

    void addStateListener(StoreStateListener listener) {
        stateListeners.add(listener);
    }

    void removeStateListener(StoreStateListener listener) {
        stateListeners.remove(listener);
    }
}
