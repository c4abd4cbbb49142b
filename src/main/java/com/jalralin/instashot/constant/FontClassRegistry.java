package com.jalralin.instashot.constant;

/**
 * The fonts that ship with the app, by the asset names the font list stores for them: they are
 * always available, with no file on the device.
 */
public class FontClassRegistry {
    public static final String[] SUPPORTED_FONTS = {"Roboto-Medium.ttf", "RobotoCondensed-Regular.ttf"};
}
