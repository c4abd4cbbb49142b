/*
 * Mutable int holder starting at zero that callers can share.
 */
package com.jalralin.instashot.data;

public class Counter {
    public int value = 0;
}
