package com.jalralin.instashot.videoengine;

/**
 * Receives the encoder's log lines by level; the results are the log calls' own.
 */
public interface EncoderLogListener {

    int onDebug(String tag, String message);

    int onInfo(String tag, String message);

    int onError(String tag, String message);
}
