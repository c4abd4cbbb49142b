/*
 * An OpenFragmentEvent under another name; the three-argument form leaves replace false, and
 * neither form animates the opened fragment.
 */
package com.jalralin.event;

import android.os.Bundle;

/**
 * The editor's name for {@link OpenFragmentEvent}.
 */
public class ShowFragmentEvent extends OpenFragmentEvent {

    public ShowFragmentEvent(Class fragmentClass, Bundle args, boolean addToBackStack) {
        super(fragmentClass, args, addToBackStack);
    }

    public ShowFragmentEvent(Class fragmentClass, Bundle args, boolean addToBackStack, boolean replace) {
        super(fragmentClass, args, addToBackStack, replace);
    }
}
