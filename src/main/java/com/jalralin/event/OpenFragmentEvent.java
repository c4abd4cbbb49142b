package com.jalralin.event;

import android.os.Bundle;

/**
 * Asks the host screen to open a fragment of the given class with these arguments; the flags say
 * whether it goes on the back stack, replaces what is shown and is animated.
 */
public class OpenFragmentEvent {
    public final Class fragmentClass;
    public final Bundle args;
    public final boolean addToBackStack;
    public final boolean replace;
    public final boolean animated;

    public OpenFragmentEvent(Class fragmentClass, Bundle args, boolean addToBackStack, boolean replace,
                             boolean animated) {
        this.fragmentClass = fragmentClass;
        this.args = args;
        this.addToBackStack = addToBackStack;
        this.replace = replace;
        this.animated = animated;
    }

    public OpenFragmentEvent(Class fragmentClass, Bundle args, boolean addToBackStack, boolean replace) {
        this(fragmentClass, args, addToBackStack, replace, false);
    }

    public OpenFragmentEvent(Class fragmentClass, Bundle args, Boolean addToBackStack) {
        this(fragmentClass, args, addToBackStack, false, false);
    }
}
