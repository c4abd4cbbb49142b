package com.jalralin.instashot.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrap a uri in inshot:// to a uri interface
 */
@SuppressWarnings("unused")
public class JNIUriInterface {

    private Uri uri;
    private long readCount;                         // read total count
    /**
     * -1000 marks the size as not yet looked up; -1 is cached when the provider cannot report it.
     */
    private long cachedSize = -1000;                // file total size
    private InputStream inputStream;
    private BufferedInputStream bufferedInput;

    public int open(final String uriString) {
        AppLog.logError("JNIUriInterface", "open uriString=" + uriString);
        if (!uriString.startsWith("inshot://")) {
            return -1;
        }

        // Everything after the prefix is parsed as the real uri.
        final Uri uri = Uri.parse(uriString.substring("inshot://".length()));
        if (null == uri) {
            return -1;
        }

        this.uri = uri;
        //noinspection RedundantIfStatement
        if (!openStream()) {
            return -1;
        }
        return 1;
    }

    private boolean reOpen() {
        AppLog.logError("JNIUriInterface", "reOpen");
        close();
        return openStream();
    }

    private boolean openStream() {
        // Each open starts again at position 0 with no cached size, which reOpen relies on before
        // it skips.
        cachedSize = -1000;
        readCount = 0;
        AppLog.logError("JNIUriInterface", "open");
        try {
            Context context = InstashotApplication.getAppContext();
            inputStream = context.getContentResolver().openInputStream(uri);
            bufferedInput = new BufferedInputStream(inputStream);
            return true;
        } catch (FileNotFoundException e) {
            AppLog.logError("JNIUriInterface", "Open FileNotFoundException=" + AppUtils.getStackTraceString(e));
            return false;
        } catch (Exception e) {
            AppLog.logError("JNIUriInterface", "Open Exception=" + AppUtils.getStackTraceString(e));
            e.printStackTrace();
            return false;
        }
    }

    public int read(byte[] out) {
        AppLog.logError("JNIUriInterface", "read");
        if (null == bufferedInput) {
            return -1;
        }

        try {
            int count = bufferedInput.read(out);
            // End of stream (-1) and zero-byte reads leave the position unchanged, and the count
            // is returned as is.
            if (count > 0) {
                readCount += count;
            }
            return count;
        } catch (IOException e) {
            AppLog.logError("JNIUriInterface", "Read IOException=" + AppUtils.getStackTraceString(e));
        } catch (Exception e) {
            AppLog.logError("JNIUriInterface", "Read Exception=" + AppUtils.getStackTraceString(e));
        }
        return -1;
    }

    public long seek(long pos, int whence) {
        AppLog.logError("JNIUriInterface", "seek");
        if (null == bufferedInput) {
            return -1;
        }

        long skip;
        switch (whence) {
            case 0: // SEEK_SET
                // For a forward target the gap is skipped: at 100, seeking to 160 skips 60. A
                // target at or before the current position reopens the stream and skips pos bytes,
                // for example 40. skip may move fewer bytes than asked, so the returned position
                // is the real one.
                if (pos > readCount) {
                    skip = pos - readCount;
                    try {
                        long skipped = bufferedInput.skip(skip);
                        readCount += skipped;
                        return readCount;
                    } catch (IOException e) {
                        AppLog.logError("JNIUriInterface", "SEEK_SET IOException1=" + AppUtils.getStackTraceString(e));
                        return -1;
                    }
                } else if (reOpen()) {
                    try {
                        long skipped = bufferedInput.skip(pos);
                        readCount += skipped;
                        return readCount;
                    } catch (IOException e) {
                        AppLog.logError("JNIUriInterface", "SEEK_SET IOException2=" + AppUtils.getStackTraceString(e));
                        return -1;
                    }
                }
                // Reached when reopening fails, giving -1.
                break;
            case 1: // SEEK_CUR
                long targetPos = readCount + pos;
                if (pos >= 0) {
                    skip = pos;
                    try {
                        long skipped = bufferedInput.skip(skip);
                        readCount += skipped;
                        return readCount;
                    } catch (IOException e) {
                        AppLog.logError("JNIUriInterface", "SEEK_CUR pos=" + pos + ", mReadCount=" + readCount);
                        AppLog.logError("JNIUriInterface", "SEEK_CUR IOException=" + AppUtils.getStackTraceString(e));
                        return -1;
                    }
                } else {
                    // A backward move reopens the stream and skips to readCount + pos, so 100 and
                    // -30 give 70. A target before 0 returns -1.
                    if (targetPos >= 0) {
                        if (reOpen()) {
                            try {
                                long skipped = bufferedInput.skip(targetPos);
                                readCount += skipped;
                                return readCount;
                            } catch (IOException e) {
                                AppLog.logError("JNIUriInterface", "SEEK_CUR targetPos=" + targetPos + ", pos=" + pos);
                                AppLog.logError("JNIUriInterface", "SEEK_CUR IOException=" + AppUtils.getStackTraceString(e));
                                return -1;
                            }
                        }
                    }
                }
                break;
            case 65536: // SEEK_SIZE
                Cursor cursor = null;
                try {
                    // The cached value, including a cached -1, is returned without another lookup.
                    if (cachedSize != -1000) {
                        return cachedSize;
                    }

                    if (uri.toString().startsWith("file:///")) {
                        // For file uris the decoded path's File.length is used. Other uris are
                        // queried for OpenableColumns.SIZE and need exactly one row.
                        String path = Uri.decode(uri.getEncodedPath());
                        File file = new File(path);
                        cachedSize = file.length();
                        return cachedSize;
                    }

                    ContentResolver contentResolver = InstashotApplication.getAppContext().getContentResolver();
                    String[] columns = new String[]{OpenableColumns.SIZE};
                    cursor = contentResolver.query(uri, columns, null, null, null);
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        cachedSize = cursor.getLong(0);
                        return cachedSize;
                    }
                    cachedSize = -1;
                    return -1;
                } catch (Exception e) {
                    // An exception leaves cachedSize unchanged, so the next size query tries
                    // again.
                    AppLog.logError("JNIUriInterface", "SEEK_SIZE Exception=" + AppUtils.getStackTraceString(e));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
        }
        return -1;
    }

    public int close() {
        AppLog.logError("JNIUriInterface", "close");
        try {
            // Closing the buffered stream also closes the input stream it wraps.
            if (null != bufferedInput) {
                bufferedInput.close();
            }
            return 0;
        } catch (IOException e) {
            AppLog.logError("JNIUriInterface", "close IOException=" + AppUtils.getStackTraceString(e));
            return -1;
        }
    }
}
