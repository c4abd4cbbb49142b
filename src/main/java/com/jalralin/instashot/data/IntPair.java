/*
 * Mutable holder for two int values, with public fields and no logic.
 */
package com.jalralin.instashot.data;

public class IntPair {
    public int firstValue;

    public int secondValue;
}
