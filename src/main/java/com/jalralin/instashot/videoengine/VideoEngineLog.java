package com.jalralin.instashot.videoengine;

/**
 * Where the video engine sends its log lines.
 */
public class VideoEngineLog {
    private static EncoderLogListener listener;

    public static void setListener(EncoderLogListener listener) {
        VideoEngineLog.listener = listener;
    }
}
