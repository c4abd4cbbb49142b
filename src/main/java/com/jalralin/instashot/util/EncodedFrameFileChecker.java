/*
 * Repairs a pair of files written side by side, a .h264 media file and a .h header file of
 * fixed-size records, so that they agree again after an interrupted write. truncateToValidFrames
 * walks the header records from the start and adds up each record's frame size while the running
 * total still fits in the media file. It then cuts both files down to the last record whose frame
 * fits. readLastTimestamp reads the first field of the final record, which relies on the header
 * length being a whole number of records. The constructor opens both files read-write, creating
 * them if absent, and close releases them.
 */
package com.jalralin.instashot.util;

import android.util.Log;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncodedFrameFileChecker {
    private RandomAccessFile headerFile;
    private RandomAccessFile mediaFile;

    public EncodedFrameFileChecker(String path) throws FileNotFoundException {
        this.mediaFile = new RandomAccessFile(path + ".h264", "rw");
        this.headerFile = new RandomAccessFile(path + ".h", "rw");
    }

    /**
     * The save task's name for truncateToValidFrames.
     */
    public void open() throws IOException, Exception {
        truncateToValidFrames();
    }

    /**
     * Throws if either file is empty, leaving both untouched. Reading starts at the header file's
     * current position, which is its start on a newly constructed checker. The stored offset field
     * is ignored, so frames are taken to lie back to back in record order.
     */
    public void truncateToValidFrames() throws IOException, Exception {
        long mainFileLength = this.mediaFile.length();
        long headerFileLength = this.headerFile.length();
        long headerOffset = 0;
        if (mainFileLength <= 0) {
            throw new Exception("media file length is 0");
        } else if (this.headerFile.length() <= 0) {
            throw new Exception("header file length is 0");
        } else {
            long validMediaLength = 0;
            // Each header record is 24 bytes: timestamp, size, flags, offset
            while (true) {
                // A record counts only if all of its bytes lie inside the header file, so a
                // trailing partial record is dropped by the truncation below.
                long nextHeaderOffset = headerOffset + 24;
                if (nextHeaderOffset > headerFileLength) {
                    break;
                }
                long frameEnd;
                try {
                    this.headerFile.skipBytes(8);
                    long frameSize = this.headerFile.readInt();
                    Log.e("EncodedFrameFileChecker", "FileLength=" + validMediaLength);
                    // Example: records with sizes 100 and 200 and a 250-byte media file. The first
                    // gives frameEnd 100 and is kept, with headerOffset 24. The second gives 300,
                    // which is past 250, so the loop stops and the media file is cut to 100 and
                    // the header to 24.
                    frameEnd = frameSize + validMediaLength;
                    if (frameEnd > mainFileLength) {
                        break;
                    }
                } catch (EOFException e) {
                    break;
                }
                try {
                    this.headerFile.skipBytes(12);
                    headerOffset = nextHeaderOffset;
                    validMediaLength = frameEnd;
                    continue;
                } catch (EOFException e) {
                    validMediaLength = frameEnd;
                }
                break;
            }
            // Truncation happens only when the valid length is shorter, since setLength with a
            // larger value would extend the file.
            if (validMediaLength < mainFileLength) {
                this.mediaFile.setLength(validMediaLength);
            }
            long fileLength2 = this.headerFile.length();
            // headerOffset is the end of the last accepted record, so the header keeps exactly one
            // record per kept frame. If no record was accepted, both files become empty.
            if (headerOffset < fileLength2) {
                this.headerFile.setLength(headerOffset);
            }
        }
    }

    public long getLastTimestamp() {
        return readLastTimestamp();
    }

    /**
     * Seeks 24 bytes before the end and reads that record's leading long, its timestamp. Returns 0
     * when fewer than 24 bytes exist or any exception occurs, so 0 can't be told apart from a real
     * zero timestamp.
     */
    public long readLastTimestamp() {
        try {
            if (this.headerFile.length() >= 24) {
                this.headerFile.seek(this.headerFile.length() - 24);
                return this.headerFile.readLong();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Each file is closed in its own try, so a failure on the media file does not stop the header
     * file from being closed.
     */
    public void close() {
        if (this.mediaFile != null) {
            try {
                this.mediaFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.headerFile != null) {
            try {
                this.headerFile.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
