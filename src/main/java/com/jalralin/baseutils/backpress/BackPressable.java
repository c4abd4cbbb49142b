package com.jalralin.baseutils.backpress;

/**
 * The editor fragments' name for {@link BackPressHandler2}.
 */
public interface BackPressable extends BackPressHandler2 {
}
