/*
 * Integer image resource ids that SplitTransition decodes as its split panels.
 */
package com.jalralin.res;

public final class Res {
    public static final class ImageIds {
        public static final int splitBottom = 0x7f080127;
        public static final int splitLeft = 0x7f080409;
        public static final int splitRight = 0x7f08047d;
        public static final int splitTop = 0x7f0804d0;
    }
}
