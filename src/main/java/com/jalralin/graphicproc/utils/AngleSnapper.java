/*
 * The snapper keeps aligned, locked and accumulated across calls, so one instance must see every
 * step of a rotation in order. The starting state lets rotation pass freely until the item moves
 * more than 8 degrees from a right angle. After that, the item snaps whenever it comes within 5
 * degrees of a right angle.
 */
package com.jalralin.graphicproc.utils;

import com.jalralin.graphicproc.graphicsitems.BaseItem;

// Snaps an item's rotation to right angles while it is being rotated
public class AngleSnapper {

    private boolean aligned = true;

    private boolean locked = true;

    private float accumulated = 0.0f;

    // Returns the rotation to apply; holds the item on a right angle until the rotation accumulated there exceeds 24 degrees
    public float snapRotation(BaseItem item, float dAngle) {
        // The incoming delta is negated before use, so the returned value is in the item's
        // rotation sense.
        float angle = -dAngle;
        float itemAngle = item.getRotateAngle();

        if (!aligned) {
            // Snapping only begins within 5 degrees; for example, an item at 87 degrees gets 3
            // back and lands exactly on 90.
            int alignedAngle = findStrictAngle(itemAngle);
            if (alignedAngle != -1) {
                aligned = true;
                locked = false;
                accumulated = 0.0f;

                angle = alignedAngle - itemAngle;
            } else {
                locked = true;
            }
        } else {
            // While within 8 degrees of a right angle, steps are summed, and leaving that window
            // clears the sum and re-enables snapping. For example, five steps of 5 degrees reach
            // 25, which exceeds 24, so the fifth step is the first one let through.
            int oldAngle = findSnapAngle(itemAngle);
            if (oldAngle == -1)  {
                aligned = false;
                accumulated = 0.0f;
            } else {
                accumulated += angle;
            }

            if (Math.abs(accumulated) > 24) {
                locked = true;
            }

            if (!locked) {
                angle = 0;
            }
        }

        return angle;
    }

    public boolean isSnapped() {
        return !locked;
    }

    /**
     * Angles are tested in list order and the first within maxDistance is returned, so 360 lets
     * angles just under 360 snap as well; -1 means none.
     */
    private int findCardinalAngle(float itemAngle, float maxDistance) {
        int[] angles = new int[]{0, 90, 180, 270, 360};

        for (int value : angles) {
            if (Math.abs(value - itemAngle) <= maxDistance) {
                return value;
            }
        }

        return -1;
    }

    private int findSnapAngle(float itemAngle) {
        return findCardinalAngle(itemAngle, 8.0f);
    }

    private int findStrictAngle(float itemAngle) {
        return findCardinalAngle(itemAngle, 5.0f);
    }
}
