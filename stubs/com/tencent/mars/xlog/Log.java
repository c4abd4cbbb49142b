/* Stand-in for mars xlog's com.tencent.mars.xlog.Log: the static log front that hands each line to
   the installed LogImp (Xlog); with none installed the lines are dropped. */
package com.tencent.mars.xlog;

/** Static logging calls, passed to the installed LogImp. */
public class Log {
    private static LogImp logImp;

    /** The writer behind Log. */
    public interface LogImp {
        void logV(String tag, String log);

        void logD(String tag, String log);

        void logI(String tag, String log);

        void logW(String tag, String log);

        void logE(String tag, String log);

        void appenderFlush(boolean isSync);

        void appenderClose();
    }

    private Log() {
    }

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void v(String tag, String msg) {
        if (logImp != null) {
            logImp.logV(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logImp != null) {
            logImp.logD(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logImp != null) {
            logImp.logI(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logImp != null) {
            logImp.logW(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logImp != null) {
            logImp.logE(tag, msg);
        }
    }

    /** Writes out buffered lines. */
    public static void appenderFlush(boolean isSync) {
        if (logImp != null) {
            logImp.appenderFlush(isSync);
        }
    }

    /** Closes the log. */
    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }
}
