/*
 * Empty interface that declares no methods or constants.
 */
package com.jalralin.instashot.common;

public interface MediaClipMarker {
}
