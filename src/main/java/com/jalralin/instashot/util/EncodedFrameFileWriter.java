/*
 * Writes encoded frames to a .h264 media file and a matching .h file of 24-byte records. Each
 * record holds the timestamp, length, flags and the frame's byte offset in the media file.
 * bytesWritten tracks that offset across calls, so each record points at where its frame begins.
 * In header-only mode the media file is not opened, but offsets still advance as if the data had
 * been written. Call writeFrame repeatedly, then close.
 */
package com.jalralin.instashot.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EncodedFrameFileWriter {
    private DataOutputStream headerStream;
    private FileOutputStream mediaStream;
    private long bytesWritten = 0;
    private long lastTimestamp = 0;
    private boolean headerNotEmpty = false;
    private boolean headerOnly = false;

    public EncodedFrameFileWriter(String path, boolean append, boolean onlyMode) throws FileNotFoundException {
        File mediaFile = new File(path + ".h264");
        File headerFile = new File(path + ".h");
        // Decided once at construction. A non-empty existing header causes later flags-2 frames to
        // be skipped.
        this.headerNotEmpty = headerFile.length() > 0;
        this.headerOnly = onlyMode;
        // When appending, offsets continue after the existing media data. Example: with 1000 bytes
        // already present, the first new frame records offset 1000, and bytesWritten becomes 1300
        // after a 300-byte frame.
        this.bytesWritten = append ? mediaFile.length() : 0;
        if (!this.headerOnly) {
            this.mediaStream = new FileOutputStream(mediaFile, append);
        }
        this.headerStream = new DataOutputStream(new FileOutputStream(headerFile, append));
    }

    public boolean writeFrame(long timestamp, byte[] data, int offset, int length, int flags) throws IOException {
        // Rejects a missing stream, null data, a negative offset, a non-positive length and a
        // range past the end of data, writing nothing in each case.
        if (this.headerStream == null || data == null || offset < 0 || length <= 0 || data.length < offset + length) {
            return false;
        }
        // A frame with flags 2 is written only as the first record. Once any record exists, such a
        // frame is dropped but still reported as success.
        if (flags == 2 && this.headerNotEmpty) {
            return true;
        }
        this.headerStream.writeLong(timestamp);
        this.headerStream.writeInt(length);
        this.headerStream.writeInt(flags);
        this.headerStream.writeLong(this.bytesWritten);
        if (!this.headerOnly) {
            if (this.mediaStream == null) {
                return false;
            }
            this.mediaStream.write(data, offset, length);
        }
        this.bytesWritten += (long) length;
        this.lastTimestamp = timestamp;
        this.headerNotEmpty = true;
        return true;
    }

    public void close() {
        if (this.headerStream != null) {
            try {
                this.headerStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.mediaStream != null) {
            try {
                this.mediaStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
