package com.jalralin.instashot.data;

import android.support.v4.util.Consumer;

import com.jalralin.baseutils.cache.TaskExecutors;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.videoengine.VideoEditor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Waveforms of audio files, made once and kept in memory. A request for a waveform not made yet
 * returns null and starts making it in the background; when it is ready every listener gets a
 * record named by the file path (its data null when the file has no decodable audio), on the
 * worker thread.
 */
public class AudioDataStore {
    public static final AudioDataStore INSTANCE = new AudioDataStore();

    /**
     * One waveform byte per this many microseconds of audio.
     */
    private static final long US_PER_SAMPLE = 20000L;

    private final Map<String, byte[]> waveforms = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    private final CopyOnWriteArrayList<Consumer<ByteDataRecord>> listeners = new CopyOnWriteArrayList<>();

    private AudioDataStore() {
    }

    public void addListener(Consumer<ByteDataRecord> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Consumer<ByteDataRecord> listener) {
        listeners.remove(listener);
    }

    /**
     * The waveform of path between startUs and endUs, or null while it is being made.
     */
    public byte[] getWaveform(final String path, final long startUs, final long endUs, long durationUs) {
        final String key = path + "|" + startUs + "|" + endUs;
        synchronized (this) {
            if (waveforms.containsKey(key)) {
                return waveforms.get(key);
            }
            if (!pending.add(key)) {
                return null;
            }
        }
        TaskExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try {
                    int size = (int) Math.max(1L, (endUs - startUs) / US_PER_SAMPLE);
                    data = VideoEditor.nativeGenerateWaveformData(path, startUs, endUs, size);
                } catch (Throwable e) {
                    AppLog.logError("AudioDataStore", "waveform of " + path + " failed, " + e);
                }
                synchronized (AudioDataStore.this) {
                    pending.remove(key);
                    if (data != null) {
                        waveforms.put(key, data);
                    }
                }
                ByteDataRecord record = new ByteDataRecord();
                record.name = path;
                record.data = data;
                record.createTime = record.modifyTime = record.lastAccessTime = System.currentTimeMillis();
                for (Consumer<ByteDataRecord> listener : listeners) {
                    listener.accept(record);
                }
            }
        });
        return null;
    }

    public byte[] getWaveformData(String path, long startUs, long endUs, long durationUs) {
        return getWaveform(path, startUs, endUs, durationUs);
    }

    public byte[] loadWaveform(String path, long startUs, long endUs, long durationUs) {
        return getWaveform(path, startUs, endUs, durationUs);
    }

    public byte[] getWaveData(String path, long startUs, long endUs, long durationUs) {
        return getWaveform(path, startUs, endUs, durationUs);
    }
}
