/*
 * Gathers diagnostics and posts them as a form-encoded body to the configured log server.
 * sendErrorLogAsync drives the main path on a worker thread: it finds the existing xlog files,
 * adds any extra files, and zips them. It then builds either a plain payload with the zip attached
 * or, when there is nothing to zip, an encrypted report of the stack trace alone. Both payloads
 * start with the same "to", "version" and "data" fields and share one device-info text block.
 * uploadLogData posts a prepared byte body on the calling thread instead.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jalralin.baseutils.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ErrorLogReporter {

    /**
     * Returns at once when AppConfig disables log sending. With sync true the caller blocks on
     * join until the upload thread ends.
     */
    public static void sendErrorLogAsync(final Context context, final Throwable tr, final boolean isCrash, final List<String> cacheFiles, boolean sync) {
        Log.e("", "sendErrorLog");
        if (!AppConfig.getInstance().isSendLogEnabled()) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("", "sendErrorLog run");
                OutputStream outStream = null;
                InputStreamReader inStream = null;
                try {
                    // 日志文件和附加文件打包
                    String zipFile = AppConfig.getInstance().getLogDir(context) + "/log" + System.currentTimeMillis() + ".zip";
                    FileUtils.deleteFile(zipFile);
                    // 日志文件
                    List<String> xlogs = collectXlogFiles(context);
                    // 附加文件
                    if (cacheFiles != null && !cacheFiles.isEmpty()) {
                        // collectXlogFiles returns a new list, so adding the extra paths changes
                        // nothing the caller holds.
                        xlogs.addAll(cacheFiles);
                    }
                    String requestUrl = AppConfig.getInstance().getLogServerUrl();

                    String data = null;
                    // An empty file list makes zipLogFiles return false, so the encrypted path is
                    // used. That path calls printStackTrace on tr, so a null tr there throws, and
                    // the broad catch below drops the report.
                    if (zipLogFiles(xlogs, zipFile)) {
                        data = buildReportPayload(context, tr, zipFile, isCrash ? "JavaCrash" : "JavaHandledException", null);
                    } else {
                        data = buildEncryptedReport(context, tr, isCrash ? "JavaCrash" : "JavaHandledException");
                    }

                    // Either builder can return null, for example when encryption fails, and then
                    // no request is made.
                    if (data == null || data.equals("")) {
                        return;
                    }

                    URL url = new URL(requestUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setConnectTimeout(60000);
                    con.setReadTimeout(60000);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setRequestProperty("Charset", "utf-8");
                    con.connect();
                    outStream = con.getOutputStream();
                    // The body is already URL-encoded ASCII text apart from the encrypted part,
                    // and getBytes uses the platform default charset.
                    outStream.write(data.getBytes());
                    int statusCode = con.getResponseCode();
                    android.util.Log.e("LogUtils", "ResponseCode :" + statusCode);
                    // The response body is read only for HTTP 200 and is only logged. Other status
                    // codes end the upload without a retry.
                    if (HttpURLConnection.HTTP_OK == statusCode) {
                        inStream = new InputStreamReader(con.getInputStream());
                        char[] readBytes = new char[1024];
                        StringBuffer sb = new StringBuffer();
                        int readValue = -1;
                        while ((readValue = inStream.read(readBytes)) != -1) {
                            sb.append(readBytes, 0, readValue);
                        }
                        android.util.Log.e("LogUtils", "Response:" + sb.toString());
                    }
                    con.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                } finally {
                    // The streams are closed here on success and failure alike. The output stream
                    // is flushed before it is closed.
                    try {
                        if (outStream != null) {
                            outStream.flush();
                            outStream.close();
                        }
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
        if (sync) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    // 收集存在的日志文件路径
    public static List<String> collectXlogFiles(Context context) {
        // Passes true to appenderFlush so buffered entries reach the .xlog files before they are
        // checked and zipped.
        AppLog.setLogEnabled(true);
        String logPath = AppConfig.getInstance().getLogDir(context);
        // log路径的所有日志文件名
        List<String> xlogs = new ArrayList<>();
        List<String> list = AppConfig.getInstance().getLogFileNames();
        if (list != null && list.size() > 0) {
            for (String item : list) {
                // Each configured name becomes "<logDir>/<name>.xlog". For example, "main" gives
                // "<logDir>/main.xlog".
                xlogs.add(logPath + File.separator + item + ".xlog");
            }
        }
        // 过滤存在的log文件
        List<String> validXLogList = new ArrayList<>();
        for (String item : xlogs) {
            File f = new File(item);
            // Names whose file does not exist yet are dropped. An empty result then leads
            // sendErrorLogAsync to the encrypted fallback.
            if (f.exists()) {
                validXLogList.add(f.getAbsolutePath());
            }
        }
        return validXLogList;
    }

    // 日志打包，列表为空时返回 false
    public static boolean zipLogFiles(List<String> xlogPathList, String outLogZipFile) {
        // Returns false without creating an archive when there is nothing to zip.
        if (xlogPathList.isEmpty()) {
            return false;
        }
        return ZipUtils.zipFiles(xlogPathList, outLogZipFile);
    }

    /**
     * Runs on the calling thread with 10-second timeouts and posts data unchanged. Every Throwable
     * is caught, so failures show only as a printed stack trace. A success event is tracked only
     * for HTTP 200, and its action name depends on isNativeCrash.
     */
    public static void uploadLogData(final Context context, byte[] data, boolean isNativeCrash) {
        OutputStream outStream = null;
        InputStreamReader inStream = null;
        try {
            String requestUrl = AppConfig.getInstance().getLogServerUrl();
            URL url = new URL(requestUrl);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Charset", "utf-8");
            con.connect();
            outStream = con.getOutputStream();
            outStream.write(data);
            int statusCode = con.getResponseCode();
            AppLog.logError("LogUtils", "ResponseCode :" + statusCode);
            if (HttpURLConnection.HTTP_OK == statusCode) {
                inStream = new InputStreamReader(con.getInputStream());
                char[] readBytes = new char[1024];
                StringBuffer sb = new StringBuffer();
                int readValue = -1;
                while ((readValue = inStream.read(readBytes)) != -1) {
                    sb.append(readBytes, 0, readValue);
                }
                android.util.Log.e("LogUtils", "Response:" + statusCode);
                if (isNativeCrash) {
                    EventTracker.trackEvent(context, "LogUtils", "SendNativeCrashLog", "Success");
                } else {
                    EventTracker.trackEvent(context, "LogUtils", "SendLog", "Success");
                }
            }
            con.disconnect();
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private static String buildRequestPrefix(Context context) {
        StringBuffer sbPost = new StringBuffer();
        // The "data=" field is left open at the end; each caller appends its encoded value right
        // after it.
        sbPost.append("to=").append(URLEncoder.encode(AppConfig.getInstance().getFeedbackEmail()))
                .append("&version=").append(AppVersionInfo.getVersionCode(context))
                .append("&data=");
        return sbPost.toString();
    }

    private static String buildDeviceInfo(Context context, String logPre) {
        StringBuffer sb = new StringBuffer();
        // The first line is "inShot_<logPre> V<name>_<code>", followed by a blank line and then
        // comma-separated device, storage and memory fields.
        sb.append("inShot_").append(logPre).append(" V").
                append(AppVersionInfo.getVersionName(context))
                .append("_" + AppVersionInfo.getVersionCode(context))
                .append("\n\n")
                .append("Model:").append(Build.MODEL)
                .append(",OS:v").append(Build.VERSION.RELEASE)
                .append(",ScreenSize:").append(context.getResources().getDisplayMetrics().widthPixels)
                .append("x").append(context.getResources().getDisplayMetrics().heightPixels)
                .append(",Screen density:").append(context.getResources().getDisplayMetrics().densityDpi)
                .append(",Total Internal Space:").append(StorageInfo.getTotalInternalSpace() + "M")
                .append(",Total External Space:").append(StorageInfo.getTotalExternalSpace() + "M")
                .append(",Free Internal Space:").append(StorageInfo.getFreeInternalSpace() + "M")
                .append(",Free External Space:").append(StorageInfo.getFreeExternalSpace() + "M")
                .append(",Free Space For Saving:").append(
                        StorageInfo.getFreeSpace(AppConfig.getInstance().getSaveDir(context))
                                / 1024f / 1024f + "M")
                .append(",Total Memory:").append(MemoryInfo.getTotalMemory())
                .append(",Max Memory:").append(MemoryInfo.getMaxMemory())
                .append(",Free Memory:").append(MemoryInfo.getFreeMemory())
                .append("M,")
                .append(TimeZone.getDefault().getDisplayName(false, 0))
                .append(",ID:").append(AppConfig.getInstance().getDeviceId())
                .append("\n\n");
        return sb.toString();
    }

    private static String buildEncryptedReport(Context context, Throwable tr, String logPre) {
        StringBuffer sbPost = new StringBuffer();
        sbPost.append(buildRequestPrefix(context));
        // The AES key comes from the feedback email: the MD5 hex of "email=<address>", cut to its
        // first 16 characters. md5Hex returns "" when MD5 is unavailable, and the length check
        // then makes the method return null.
        String key = "email=" + AppConfig.getInstance().getFeedbackEmail();
        Md5Utils md5 = new Md5Utils();
        String aeKey = md5.md5Hex(key);
        if (aeKey == null || aeKey.equals("") || aeKey.length() < 16) {
            return null;
        }
        aeKey = aeKey.substring(0, 16);
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));

        StringBuffer sb = new StringBuffer();
        sb.append(buildDeviceInfo(context, logPre));
        // This fallback sends no files. Its body is the device info, the stack trace and the
        // tracker text, all encrypted together.
        sb.append("\n\n").append(sw.getBuffer()).append("\n\nTracker:" + TrackerInfo.getTrackerInfo() + "\n");
        String dataStr = sb.toString();
        byte[] encrtpData = CryptoUtils.encrypt(aeKey, dataStr);
        if (encrtpData == null) {
            return null;
        }
        String enCrypted = CryptoUtils.encodeToString(encrtpData);
        sbPost.append(enCrypted);

        return sbPost.toString();
    }

    /**
     * tr and crashLogMessage may each be null, and their sections are then left out;
     * sendErrorLogAsync always passes null for crashLogMessage. The text block is URL-encoded into
     * "data", and the zip goes into a separate "zip" field.
     */
    public static String buildReportPayload(Context context, Throwable tr, String zipFile, String logPre, String crashLogMessage) {
        StringBuffer strPost = new StringBuffer();
        strPost.append(buildRequestPrefix(context));

        StringBuffer sb = new StringBuffer();
        sb.append(buildDeviceInfo(context, logPre));
        sb.append("\n\n");
        if (null != tr) {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            sb.append(sw.getBuffer());
        }
        if (null != crashLogMessage) {
            sb.append("\n\nTracker:" + crashLogMessage + "\n");
        }

        strPost.append(URLEncoder.encode(sb.toString()));

        // zip file
        strPost.append("&zip=");
        try {
            File file = new File(zipFile);
            // The first pass only counts bytes so the second pass can allocate a buffer of exactly
            // the file's size.
            FileInputStream input = new FileInputStream(file);
            byte[] tempBuffer = new byte[8196];
            int length = 0;
            int read;
            while ((read = input.read(tempBuffer)) != -1) {
                length += read;
            }
            input.close();

            File file1 = new File(zipFile);
            input = new FileInputStream(file1);
            byte[] buffer = new byte[length];
            input.read(buffer);
            input.close();
            // The archive bytes are Base64-encoded and then URL-encoded so they fit in the form
            // body. The zip is deleted once it has been appended.
            String zip = Base64Encoder.encode(buffer, 0);
            zip = URLEncoder.encode(zip, "UTF-8");
            strPost.append(zip);
            FileUtils.deleteFile(zipFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strPost.toString();
    }
}
