package com.jalralin.track.clip;

/**
 * A free place on a track: the row and the column (index in that row) where an item fits.
 */
public class ClipLocation {

    public final int row;

    public final int column;

    public ClipLocation(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
