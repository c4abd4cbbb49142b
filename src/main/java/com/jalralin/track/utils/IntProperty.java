package com.jalralin.track.utils;

import android.util.Property;

/**
 * An integer {@link Property} that forwards values to {@link #setIntValue(Object, int)}.
 *
 * @param <T> the object holding the property
 */
public abstract class IntProperty<T> extends Property<T, Integer> {

  public IntProperty(String name) {
    super(Integer.class, name);
  }

  @Override
  public void set(T host, Integer value) {
    setValue(host, value);
  }

  /**
   * Applies the unboxed value to the host.
   */
  public abstract void setIntValue(T host, int value);

  public final void setValue(T host, Integer value) {
    // Unboxing makes a null value throw NullPointerException, so set(host, null) is not supported.
    setIntValue(host, value.intValue());
  }

}
