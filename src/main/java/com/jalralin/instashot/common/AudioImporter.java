package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoFileInfo2;

/**
 * Imports a music file into the editor: probes it and hands its info back. The work is done by
 * AudioConverter.
 */
public class AudioImporter {

    public interface Callback {
        void onLoadStart();

        /**
         * info is null when the file could not be read.
         */
        void onAudioLoaded(VideoFileInfo2 info, int importPosition);
    }

    private final AudioConverter converter = new AudioConverter();

    /**
     * Probes path off the main thread; the callback runs on the main thread.
     */
    public void importAudio(Context context, int importPosition, String path, final Callback callback) {
        converter.probeAudioInfo(context, importPosition, path, new AudioConverter.AudioInfoCallback() {
            @Override
            public void onStart() {
                callback.onLoadStart();
            }

            @Override
            public void onResult(VideoFileInfo2 info, int result) {
                callback.onAudioLoaded(info, result);
            }
        });
    }

    public static VideoFileInfo2 getAudioInfo(Context context, String path) {
        return AudioConverter.loadAudioInfo(context, path);
    }

    public static String convertAudio(Context context, String source, String ext) {
        return AudioConverter.convertAudio(context, source, ext);
    }

    /**
     * Copies the audio stream into a new container without re-encoding it.
     */
    public static String remuxAudio(Context context, String source, String ext) {
        return AudioConverter.convertAudio(context, source, ext);
    }

    /**
     * The name a picked cloud file is cached under: the MD5 of its Uri.
     */
    public static String getCloudFileName(String uri) {
        return AudioConverter.md5(uri);
    }
}
