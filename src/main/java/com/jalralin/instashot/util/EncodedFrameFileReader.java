/*
 * Reads frames back from a .h header file and a .h264 media file laid out as the writer produces
 * them. Each readFrame call consumes one 24-byte header record and then exactly size bytes from
 * the media stream. It stores the timestamp, size, flags and frame bytes in fields that the
 * getters expose until the next call. Callers loop on readNextFrame until it returns non-zero,
 * then call close.
 */
package com.jalralin.instashot.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;


public class EncodedFrameFileReader {
    /**
     * Reused across frames and only ever grown. Only its first getSize() bytes belong to the
     * current frame, and the next read overwrites them.
     */
    private byte[] buffer;
    private int flags;
    private DataInputStream headerStream;
    private FileInputStream mediaStream;
    private int size;
    private long timestamp;

    public int getFlags() {
        return this.flags;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public int getSize() {
        return this.size;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public EncodedFrameFileReader(String path) throws FileNotFoundException {
        this.mediaStream = new FileInputStream(new File(path + ".h264"));
        try {
            // If the header file can't be opened, the media stream that is already open is closed
            // before rethrowing, so no descriptor is left open.
            this.headerStream = new DataInputStream(new FileInputStream(new File(path + ".h")));
        } catch (FileNotFoundException e) {
            try {
                this.mediaStream.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    public void close() {
        try {
            this.headerStream.close();
        } catch (IOException e) {
            MediaUtils.logError("EncodedFrameFileReader", "IOException:" + e.getMessage());
        }
        try {
            this.mediaStream.close();
        } catch (IOException e) {
            MediaUtils.logError("EncodedFrameFileReader", "IOException:" + e.getMessage());
        }
    }

    public int readNextFrame() {
        return readFrame(false);
    }

    /**
     * Returns 0 on success, 1 when the header stream ends, 3 when the media stream yields fewer
     * bytes than the record's size, and 4 on any other I/O error. The media file is read in
     * sequence, so the skipped 8-byte offset field is not used and frames must be stored in record
     * order.
     */
    public int readFrame(boolean flag) {
        try {
            this.timestamp = this.headerStream.readLong();
            this.size = this.headerStream.readInt();
            this.flags = this.headerStream.readInt();
            this.headerStream.skipBytes(8);
            ensureBufferCapacity(this.size);
            // A single read call may return fewer bytes than asked; that is reported as 3 rather
            // than retried.
            int read = this.mediaStream.read(this.buffer, 0, this.size);
            if (read != this.size) {
                return 3;
            }
            Log.e("", "encodedTimestamp = " + this.timestamp + ", flags=" + this.flags);
            return 0;
        } catch (EOFException unused) {
            return 1;
        } catch (IOException e) {
            MediaUtils.logError("EncodedFrameFileReader", "IOException:" + e.getMessage());
            e.printStackTrace();
            return 4;
        }
    }

    private void ensureBufferCapacity(int capacity) {
        byte[] current = this.buffer;
        // Example: frame sizes 500, 300 and 800 allocate at 500, reuse that buffer for 300, then
        // allocate again at 800.
        if (current == null || current.length < capacity) {
            this.buffer = new byte[capacity];
        }
    }
}
