package com.jalralin.instashot;

import static com.jalralin.instashot.TestSupport.awaitWorkers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.Looper;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.remote.AppRemoteConfig;
import com.jalralin.instashot.udpate.RateHelper;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ConfigUtils;
import com.jalralin.utils.CrashHandler;
import com.jalralin.utils.DialogUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The crash handler installed at start records and reports an uncaught exception to the log
 * server its setting names; the cloud config is fetched at start from the server its setting
 * names; an upgrade is reported; the feedback mail carries the log files. Servers run on
 * 127.0.0.1 inside the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * The log server. Only some tests create it, so tearDown checks it for null.
     */
    private HttpServer server;
    /**
     * Request bodies received by the log server, in order of arrival. Tests poll it with a timeout
     * because reports are sent from other threads.
     */
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    /** A screen of the program to send the mail from. */
    public static class Host extends BaseActivity {
    }

    /** The application with the system's last-chance handler (which would end the process) in place first. */
    public static class CrashApp extends InstashotApplication {
        /**
         * Copy-on-write because the crashing thread adds to it while the test thread reads it. It
         * is static, so onCreate clears it for each new application.
         */
        static final List<Throwable> passedOn = new CopyOnWriteArrayList<>();

        @Override
        public void onCreate() {
            passedOn.clear();
            // This recording handler stands where the handler that ends the process would be, so a
            // crash that is passed on can be observed.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
            // super.onCreate runs only after the recording handler is set. The crash test asserts
            // that the handler installed during start passes crashes on to this one.
            super.onCreate();
        }
    }

    /** The application on a machine whose settings name a cloud-config server before the start. */
    public static class ConfigApp extends InstashotApplication {
        /**
         * Static so that tearDown can stop it and reset it to null.
         */
        static HttpServer configServer;

        @Override
        public void onCreate() {
            try {
                // The served config holds two string values and one int array.
                configServer = serve("/config.json",
                        "{\"rateControl\":\"3\",\"rate_after_save_count\":[2,4],\"rateBlockIndonesiaRegion\":\"true\"}", null);
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so the failure to start a server is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
            // commit writes synchronously, so the URL is stored before super.onCreate starts the
            // fetch.
            getSharedPreferences("AppConfig", MODE_PRIVATE).edit()
                    .putString("cloudConfigUrl", "http://127.0.0.1:" + configServer.getAddress().getPort() + "/config.json")
                    .commit();
            super.onCreate();
        }
    }

    /**
     * Binding to port 0 lets the system choose a free port, which callers read back through
     * getAddress. For each request the whole body is read and added to requests when a queue is
     * given, then the fixed answer is sent with status 200. A backlog of 0 leaves the queue length
     * to the system.
     */
    static HttpServer serve(String path, String answer, BlockingQueue<String> requests) throws Exception {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext(path, exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the body, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            if (requests != null) {
                requests.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is given, so the response is sent with a fixed length rather
            // than chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // The server is started before it is returned, so the caller's first request is accepted.
        httpServer.start();
        return httpServer;
    }

    @After
    public void tearDown() throws Exception {
        awaitWorkers();
        if (server != null) {
            server.stop(0);
        }
        if (ConfigApp.configServer != null) {
            ConfigApp.configServer.stop(0);
            ConfigApp.configServer = null;
        }
    }

    private void setLogServer(Context context) throws Exception {
        // The URL is stored under "logServerUrl" and points at the "/log" context of the new
        // server.
        server = serve("/log", "ok", bodies);
        context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit()
                .putString("logServerUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/log").commit();
    }

    private static File writeLogFile(Context context) throws Exception {
        // The file is placed in the program's log directory, where the crash report zips it and
        // the feedback mail attaches it.
        File log = new File(AppUtils.getLogDirectory(context), "app.xlog");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("VideoEdit/SaveResult/Success\n".getBytes(StandardCharsets.UTF_8));
        }
        return log;
    }

    /**
     * Searches the messages captured by ShadowLog for a substring; items with a null message are
     * skipped.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The exception is thrown on a new thread named "render-worker", so it goes uncaught to the
     * default handler. A checked throwable is first wrapped in a RuntimeException. join waits for
     * the handler to finish on that thread, but a report it sends may still arrive later.
     */
    private static void crashInThread(Throwable throwable) throws InterruptedException {
        Thread thread = new Thread(() -> {
            if (throwable instanceof RuntimeException) {
                throw (RuntimeException) throwable;
            }
            throw new RuntimeException(throwable);
        }, "render-worker");
        thread.start();
        thread.join();
    }

    @Test
    public void crashHandlerIsInstalledAtStart() {
        // With the default application, start has already replaced the default handler with a
        // CrashHandler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    @Config(application = CrashApp.class)
    public void uncaughtExceptionIsRecordedReportedAndPassedOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        setLogServer(context);
        writeLogFile(context);

        IllegalStateException crash = new IllegalStateException("boom in a run");
        crashInThread(crash);

        // Waits up to 20 seconds for a report. A null result means none arrived and fails the next
        // assertion.
        String body = bodies.poll(20, TimeUnit.SECONDS);
        assertNotNull("no report reached the log server", body);
        // The body is form-encoded, begins with a "to" field and names the report kind
        // "JavaCrash".
        assertTrue(body.startsWith("to="));
        assertTrue(body.contains("JavaCrash"));
        assertTrue(URLDecoder.decode(body, "UTF-8").contains("IllegalStateException: boom in a run"));
        // The log files go along, zipped.
        String zip = body.substring(body.indexOf("&zip=") + 5);
        assertTrue(URLDecoder.decode(zip, "UTF-8").length() > 20);
        // Recorded: the crash event and the crash report with the thread's name.
        assertTrue(logged("category=Crash action=Captured label=boom in a run"));
        assertTrue(logged("action=SDK/render-worker"));
        // A real crash still reaches the handler that was there before (the one that ends the process).
        assertEquals(1, CrashApp.passedOn.size());
        // The very same exception object reached the earlier handler, not a copy or a wrapper.
        assertTrue(CrashApp.passedOn.get(0) == crash);
    }

    @Test
    @Config(application = CrashApp.class)
    public void ignorableCrashIsReportedButNotPassedOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        setLogServer(context);
        writeLogFile(context);

        // An exception caused by DeadObjectException is reported as "JavaHandledException" and is
        // not passed to the earlier handler.
        crashInThread(new RuntimeException(new DeadObjectException()));

        String body = bodies.poll(20, TimeUnit.SECONDS);
        assertNotNull(body);
        assertTrue(body.contains("JavaHandledException"));
        assertTrue(CrashApp.passedOn.isEmpty());
    }

    @Test
    @Config(application = CrashApp.class)
    public void nothingIsSentWithoutALogServerSetting() throws Exception {
        // The server runs but no "logServerUrl" is stored. One second with no body shows nothing
        // was sent, while the crash is still passed on.
        server = serve("/log", "ok", bodies);
        crashInThread(new IllegalStateException("offline"));
        assertNull(bodies.poll(1, TimeUnit.SECONDS));
        assertEquals(1, CrashApp.passedOn.size());
    }

    @Test
    @Config(application = ConfigApp.class)
    public void cloudConfigIsFetchedAtStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The worker thread fills the three values one by one; the test waits until all three are
        // present or 20 seconds pass.
        long end = System.currentTimeMillis() + 20000;
        // The fetch runs on a worker thread and stores the values one by one.
        while ((ConfigUtils.getStringValue(context, "rateControl", null) == null
                || ConfigUtils.getStringValue(context, "rate_after_save_count", null) == null
                || ConfigUtils.getStringValue(context, "rateBlockIndonesiaRegion", null) == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("3", ConfigUtils.getStringValue(context, "rateControl", null));
        assertTrue(RateHelper.isRateControlThree(context));
        assertTrue(ConfigUtils.isIndonesiaRegion(context));
        assertArrayEquals(new int[]{2, 4}, AppRemoteConfig.getInstance(context).getIntArray("rate_after_save_count"));
        // The rate rules take the remote thresholds and keep them.
        assertArrayEquals(new int[]{2, 4}, RateHelper.getRateCounts(context));
        assertEquals(2, AppPreferences.getFirstRateAfterSaveCount(context));
        assertEquals(4, AppPreferences.getSecondRateAfterSaveCount(context));
    }

    @Test
    public void withoutRemoteValuesTheDefaultsHold() {
        Context context = RuntimeEnvironment.getApplication();
        // With no remote array, the thresholds fall back to 3 and 6 and the rate control is in
        // mode two.
        assertNull(AppRemoteConfig.getInstance(context).getIntArray("rate_after_save_count"));
        assertArrayEquals(new int[]{3, 6}, RateHelper.getRateCounts(context));
        assertTrue(RateHelper.isRateControlTwo(context));
    }

    @Test
    public void upgradeIsReported() {
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the program's own package; idling the main looper delivers
        // it before the log is checked.
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("category=UpdateManager action=Upgrade label=Success"));
    }

    @Test
    public void feedbackMailCarriesTheLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File log = writeLogFile(context);
        BaseActivity activity = Robolectric.buildActivity(Host.class).setup().get();

        // The third argument is null in this call.
        DialogUtils.sendFeedback(activity, "It stopped while saving", null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("It stopped while saving"));
        // Device details such as the model follow the user's text in the mail body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model:"));
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertNotNull(streams);
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).toString().endsWith(log.getName()));
        // The one attachment is the log file, shared through a content URI whose authority is the
        // package name plus ".fileprovider".
        assertEquals(context.getPackageName() + ".fileprovider", streams.get(0).getAuthority());
    }
}
