/*
 * Steps a rotation code through the cycle 3, 4, 5, 6 and back to 3; any other value is returned
 * unchanged.
 */
package com.jalralin.instashot.videoengine;

public class RotationMapper {
    public static int nextRotation(int rotation) {
        switch (rotation) {
            case 3:
                return 4;

            case 4:
                return 5;

            case 5:
                return 6;

            case 6:
                return 3;

            default:
                return rotation;
        }
    }
}
