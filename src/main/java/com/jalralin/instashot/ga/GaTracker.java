/*
 * Records facts about a loaded video under category "VideoLoad". Each method picks an action and
 * passes its argument as the label.
 */
package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Facts about a loaded video: source, codecs, duration range and load errors.
 */
public class GaTracker {

    public static void logVideoSource(String extension, String uri) {
        // The extension is built into the action, for example "mp4" gives "Source/mp4", with the
        // uri as label.
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoLoad", "Source/" + extension, uri);
    }

    public static void logVideoCodec(String codec) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoLoad", "VideoCodec", codec);
    }

    public static void logAudioCodec(String codec) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoLoad", "AudioCodec", codec);
    }

    public static void logVideoDuration(String durationRange) {
        // The range string is sent unchanged, so callers choose its buckets.
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoLoad", "Duration", durationRange);
    }

    public static void logLoadError(String message) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoLoad", "Error", message);
    }
}
