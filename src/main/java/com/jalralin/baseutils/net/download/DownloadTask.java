package com.jalralin.baseutils.net.download;

import com.jalralin.baseutils.utils.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file over HTTP(S), reporting progress in percent (when the server
 * gives a length), then the file path, or the HTTP status and the error. A failed download
 * leaves no file behind.
 */
public class DownloadTask implements Runnable {

    /**
     * Told about one download; calls come on the download thread.
     */
    public interface DownloadCallback {
        void onProgress(int progress);

        void onComplete(String filePath);

        void onError(int responseCode, Exception exception);
    }

    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final String filePath;
    private final DownloadCallback callback;

    public DownloadTask(String url, String filePath, DownloadCallback callback) {
        this.url = url;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        int responseCode = -1;
        File file = new File(filePath);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " for " + url);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            callback.onProgress(progress);
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (total > 0 && file.length() != total) {
                throw new IOException("incomplete download, " + file.length() + " of " + total + " bytes");
            }
        } catch (Exception e) {
            AppLog.logError("DownloadTask", "download " + url + " failed, " + e);
            file.delete();
            callback.onError(responseCode, e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        callback.onComplete(filePath);
    }
}
