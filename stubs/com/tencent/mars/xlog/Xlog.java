/* Stand-in for mars xlog's com.tencent.mars.xlog.Xlog (a native file logger): writes each line at or
   above the opened level to the device log (android.util.Log); it keeps no log files. */
package com.tencent.mars.xlog;

/** LogImp writing to android.util.Log. */
public class Xlog implements Log.LogImp {
    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARNING = 3;
    private static final int LEVEL_ERROR = 4;

    private static int level = LEVEL_VERBOSE;

    /** Opens the log: lines below level are dropped from now on. */
    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix,
                                    int cacheDays, String pubKey) {
        Xlog.level = level;
    }

    /** Lines always go to the device log here, so there is no separate console echo to switch. */
    public static void setConsoleLogOpen(boolean isOpen) {
    }

    private static void write(int lineLevel, int priority, String tag, String log) {
        if (lineLevel >= level) {
            android.util.Log.println(priority, String.valueOf(tag), String.valueOf(log));
        }
    }

    @Override
    public void logV(String tag, String log) {
        write(LEVEL_VERBOSE, android.util.Log.VERBOSE, tag, log);
    }

    @Override
    public void logD(String tag, String log) {
        write(LEVEL_DEBUG, android.util.Log.DEBUG, tag, log);
    }

    @Override
    public void logI(String tag, String log) {
        write(LEVEL_INFO, android.util.Log.INFO, tag, log);
    }

    @Override
    public void logW(String tag, String log) {
        write(LEVEL_WARNING, android.util.Log.WARN, tag, log);
    }

    @Override
    public void logE(String tag, String log) {
        write(LEVEL_ERROR, android.util.Log.ERROR, tag, log);
    }

    /** Nothing is buffered. */
    @Override
    public void appenderFlush(boolean isSync) {
    }

    /** Nothing is held open. */
    @Override
    public void appenderClose() {
    }
}
