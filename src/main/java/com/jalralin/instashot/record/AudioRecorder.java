/*
 * Records the microphone into a WAV file on a background thread. start opens an AudioRecord and
 * starts a thread that writes a zeroed header, appends PCM chunks while the volatile recording
 * flag holds, then seeks back to write the real header once the data size is known. stop clears
 * the flag, stops the AudioRecord and joins the thread, so the file is complete when it returns.
 * release also frees the AudioRecord.
 */
package com.jalralin.instashot.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jalralin.baseutils.utils.AppLog;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (16-bit mono PCM, 44.1 kHz) on its own thread.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    private static final int SAMPLE_RATE = 44100;
    /**
     * Size of a RIFF/WAVE header whose fmt chunk is 16 bytes long.
     */
    private static final int HEADER_SIZE = 44;

    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts writing the microphone to path, replacing any file there.
     */
    public synchronized void start(final String path) {
        if (recording) {
            return;
        }
        // The 4096-byte floor also covers a negative error code from getMinBufferSize.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        // stop keeps the AudioRecord, so one left from an earlier recording is freed here.
        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        recording = true;
        // The thread reads from this local reference, not from the field.
        final AudioRecord record = audioRecord;
        final byte[] buffer = new byte[bufferSize];
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeWave(record, buffer, path);
            }
        }, TAG);
        thread.start();
    }

    private void writeWave(AudioRecord record, byte[] buffer, String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Any longer file already at path is cut off first.
            file.setLength(0);
            // Placeholder zeros, overwritten at the end once the data size is known.
            file.write(new byte[HEADER_SIZE]);
            long dataSize = 0;
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0) {
                    file.write(buffer, 0, read);
                    dataSize += read;
                } else if (read < 0) {
                    break;
                }
            }
            file.seek(0);
            file.write(waveHeader(dataSize));
        } catch (IOException e) {
            AppLog.logErrorWithThrowable(TAG, "write record file failed", e);
        }
    }

    private static byte[] waveHeader(long dataSize) {
        // Mono 16-bit means 2 bytes per sample: 44100 × 2 = 88200 bytes per second.
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[HEADER_SIZE];
        putText(h, 0, "RIFF");
        // The RIFF size counts the bytes after this field: data plus the 36 remaining header
        // bytes. One second gives 88200 + 36 = 88236.
        putInt(h, 4, (int) (dataSize + 36));
        putText(h, 8, "WAVE");
        putText(h, 12, "fmt ");
        putInt(h, 16, 16);
        // Format 1 (PCM), 1 channel, then a block align of 2 bytes and 16 bits per sample.
        putShort(h, 20, 1);
        putShort(h, 22, 1);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, 2);
        putShort(h, 34, 16);
        putText(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putText(byte[] b, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            b[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int value) {
        // Little-endian, lowest byte first, as WAV requires.
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    /**
     * Ends the recording and waits until the file is complete.
     */
    public synchronized void stop() {
        if (!recording) {
            return;
        }
        // The flag is cleared before stopping, so the writer loop ends and writes the header.
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            AppLog.logErrorWithThrowable(TAG, "stop failed", e);
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    public synchronized void release() {
        stop();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
