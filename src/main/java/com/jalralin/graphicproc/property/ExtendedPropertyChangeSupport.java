package com.jalralin.graphicproc.property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * PropertyChangeSupport that also fires float and int-array changes. As for other values,
 * nothing is fired when the old and new value are equal (arrays: equal contents).
 */
public class ExtendedPropertyChangeSupport extends PropertyChangeSupport {
    private final Object source;

    public ExtendedPropertyChangeSupport(Object source) {
        super(source);
        this.source = source;
    }

    public void fireFloatChange(String propertyName, float oldValue, float newValue) {
        firePropertyChange(propertyName, Float.valueOf(oldValue), Float.valueOf(newValue));
    }

    public void fireArrayChange(String propertyName, int[] oldValue, int[] newValue) {
        if (Arrays.equals(oldValue, newValue)) {
            return;
        }
        firePropertyChange(new PropertyChangeEvent(source, propertyName, oldValue, newValue));
    }
}
