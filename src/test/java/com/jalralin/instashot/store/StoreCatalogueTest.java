/*
 * Tests the online store client against a LocalStoreServer whose base URL is written to the
 * "StoreServerUrl" setting before any client is made. Each test fills the server with paths and
 * bodies, calls the client, then polls with waitFor, which runs the main looper until the
 * callbacks from the download threads have arrived. The catalogue test checks the saved config
 * file, the stored version and the parsed elements of each category. The download tests record
 * store callbacks in a StateRecorder and check the file, the temporary file, the progress and the
 * error. The client's static instance is cleared before and after each test, so every test builds
 * a new client.
 */
package com.jalralin.instashot.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.idle;
import static com.jalralin.instashot.TestSupport.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreListListener;
import com.jalralin.instashot.store.client.StoreStateListener;
import com.jalralin.instashot.store.element.EffectStoreElement;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.GuideElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The store catalogue comes from the server named by the "StoreServerUrl" setting (a local
 * server here) and fills its categories; a store item downloads with progress into its folder,
 * and a failing download reports its error.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogueTest {
    /**
     * Version 7 is checked after loading; the first entry of "font", "music" and "video_effect"
     * holds only version data, and the font's relative sourceURL is fetched from the server's base
     * URL as "/fonts/ServerFont.ttf".
     */
    private static final String CONFIG = "{\"version\": 7, \"category\": {"
            + "\"filter\": [],"
            + "\"font\": [{\"version\": 1, \"classMap\": [\"English\"]},"
            + "  {\"sourceType\": 3, \"type\": 3, \"activeType\": 0, \"fontId\": \"server_font\","
            + "   \"title\": \"Server Font\", \"fontName\": \"ServerFont.ttf\","
            + "   \"sourceURL\": \"fonts/ServerFont.ttf\", \"class\": [\"English\"]}],"
            + "\"music\": [{\"version\": 1}],"
            + "\"music_effect\": [], \"color\": [],"
            + "\"help\": [{\"type\": 11, \"title\": \"Where do my downloads go?\", \"guides\": []}],"
            + "\"video_effect\": [{\"version\": 1}, {\"category\": \"Glitch\", \"effects\": ["
            + "  {\"id\": 501, \"name\": \"Shake\", \"className\": \"GPUGlitchFilter\", \"itemType\": 3, \"proType\": 2}]}],"
            + "\"transition\": []}}";

    private Application context;
    private LocalStoreServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Downloads go below the application's cache directory, so no test writes outside it.
        File root = new File(context.getCacheDir(), "store-test");
        root.mkdirs();
        AppPreferences.setSavePath(context, root.getPath());
        // The storage permission is granted so the store can write into the save path.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new LocalStoreServer();
        // commit writes the setting at once, before resetStoreClient lets a new client be made
        // that reads it.
        AppPreferences.getPreferences(context).edit().putString("StoreServerUrl", server.getBaseUrl()).commit();
        resetStoreClient();
    }

    @After
    public void tearDown() throws Exception {
        // Download threads must finish before the server stops, or they would fail against a
        // closed port.
        awaitWorkers();
        server.stop();
        resetStoreClient();
    }

    /** The store client is one per process; each test starts it again for its own application. */
    private static void resetStoreClient() throws Exception {
        // Called in setUp after the server setting is written and again in tearDown, so no client
        // holds a stopped server's address.
        setStatic(OnlineStoreClient.class, "instance", null);
    }

    /** Runs the main looper until the condition holds (work arrives from the download threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 15 seconds, polling every 20 ms; a condition that already holds returns without
        // sleeping, and a timeout fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Main-thread callbacks queued by the download threads run only when the looper is
            // idled here.
            idle();
        }
    }

    /**
     * Returns the first element of the given class; a null list or no match gives null.
     */
    private static StoreElement find(List<StoreElement> elements, Class<?> type) {
        if (elements != null) {
            for (StoreElement element : elements) {
                if (type.isInstance(element)) {
                    return element;
                }
            }
        }
        return null;
    }

    @Test
    public void catalogueLoadsFromTheServerAndShowsItsCategories() throws Exception {
        server.put("/store_config_android.json", CONFIG.getBytes(StandardCharsets.UTF_8));
        final OnlineStoreClient store = OnlineStoreClient.getInstance();
        final Map<Integer, List<StoreElement>> loaded = Collections.synchronizedMap(new HashMap<Integer, List<StoreElement>>());
        store.addStoreListener(new StoreListListener() {
            @Override
            public void onListLoaded(int storeItemType, List<StoreElement> result) {
                // Copied so later changes to the list passed in cannot alter what the test checks.
                loaded.put(storeItemType, new ArrayList<>(result));
            }
        });

        // What the program's start asks for.
        store.updateConfigInBackground();
        // The server's effect pack (the bundled one is loaded first).
        waitFor(() -> {
            // A list loaded under type 9 first holds the bundled pack, so the wait lasts until a
            // pack whose first effect has id 501, the id in CONFIG, appears.
            EffectStoreElement pack = (EffectStoreElement) find(loaded.get(9), EffectStoreElement.class);
            return pack != null && pack.effectItems.get(0).getFilterId() == 501;
        });

        assertTrue(server.requests.contains("/store_config_android.json"));
        File config = new File(AppUtils.getStoreDirectory(context), "store_config_android.json");
        assertTrue(config.isFile());
        // The version comes from the "version" field of CONFIG.
        assertEquals(7, AppPreferences.getLocalStoreVersion(context));

        FontElement font = (FontElement) find(store.getElements(3), FontElement.class);
        assertNotNull(font);
        assertEquals("Server Font", font.title);
        // The local path is the font store directory joined with the element's fontName.
        assertEquals(new File(AppUtils.getFontStoreDirectory(context), "ServerFont.ttf").getPath(), font.getLocalPath());

        GuideElement guide = (GuideElement) find(store.getAllElements(6), GuideElement.class);
        assertEquals("Where do my downloads go?", guide.title);

        EffectStoreElement effects = (EffectStoreElement) find(store.getElements(9), EffectStoreElement.class);
        assertEquals("Glitch", effects.category);
        assertEquals(1, effects.effectItems.size());
        // The one effect in CONFIG has proType 2 and is expected to count as Pro.
        assertTrue(effects.effectItems.get(0).isPro());
    }

    @Test
    public void unreadableConfigKeepsTheBundledOne() throws Exception {
        server.put("/store_config_android.json", "not json".getBytes(StandardCharsets.UTF_8));
        OnlineStoreClient.getInstance().updateConfigInBackground();
        waitFor(() -> server.requests.contains("/store_config_android.json"));
        // Failure leaves no callback to wait on, so a fixed pause lets the parse attempt end
        // before the files are checked.
        Thread.sleep(300);
        idle();
        // Neither the final config nor the ".tmp" file may remain after content that is not JSON.
        assertFalse(new File(AppUtils.getStoreDirectory(context), "store_config_android.json").exists());
        assertFalse(new File(AppUtils.getStoreDirectory(context), "store_config_android.tmp").exists());
    }

    private FontElement storeFont(String source) throws Exception {
        // The same fields as the font in CONFIG, with only the source path changing, so each test
        // picks the server path to fetch.
        return new FontElement(context, new JSONObject()
                .put("sourceType", 3).put("type", 3).put("activeType", 0)
                .put("fontId", "server_font").put("title", "Server Font")
                .put("fontName", "ServerFont.ttf").put("sourceURL", source));
    }

    /** Records what the store tells about element downloads. */
    private static class StateRecorder implements StoreStateListener {
        /**
         * Download threads add to this list while waitFor reads it, hence the synchronized list
         * and the volatile fields below.
         */
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        volatile boolean added;
        volatile String donePath;
        volatile Integer error;

        @Override
        public void onElementAdded(StoreElement element) {
            added = true;
        }

        @Override
        public void onElementStatus(StoreElement element, String path) {
            donePath = path;
        }

        @Override
        public void onElementProgress(StoreElement element, int value) {
            progress.add(value);
        }

        @Override
        public void onElementError(StoreElement element, int errorCode) {
            error = errorCode;
        }
    }

    @Test
    public void anItemDownloadsWithProgressIntoItsFolder() throws Exception {
        // 200 KiB whose bytes repeat every 256, so the saved file is compared byte for byte with
        // what the server sent.
        byte[] fontBytes = new byte[200 * 1024];
        for (int i = 0; i < fontBytes.length; i++) {
            fontBytes[i] = (byte) i;
        }
        server.put("/fonts/ServerFont.ttf", fontBytes);
        final OnlineStoreClient store = OnlineStoreClient.getInstance();
        final StateRecorder recorder = new StateRecorder();
        store.addStateListener(recorder);
        final FontElement font = storeFont("fonts/ServerFont.ttf");

        store.download(font);
        waitFor(() -> recorder.donePath != null);

        assertTrue(recorder.added);
        assertFalse(recorder.progress.isEmpty());
        // The last progress value reported for a finished download must be 100.
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        File file = new File(AppUtils.getFontStoreDirectory(context), "ServerFont.ttf");
        assertEquals(file.getPath(), recorder.donePath);
        assertArrayEquals(fontBytes, Files.readAllBytes(file.toPath()));
        // The temporary file is gone once the data sits at the final path.
        assertFalse(new File(font.getTempVideoPath()).exists());
        // The client reports -1 for the font's state once the download is done.
        assertEquals(-1, store.getElementState(font));
        // The font joins the list by the message that follows the download's last one.
        waitFor(() -> store.getAllElements(3).contains(font));
    }

    @Test
    public void aFailingDownloadReportsItsError() throws Exception {
        final OnlineStoreClient store = OnlineStoreClient.getInstance();
        final StateRecorder recorder = new StateRecorder();
        store.addStateListener(recorder);
        FontElement font = storeFont("fonts/Missing.ttf");

        // The server has no "/fonts/Missing.ttf", so it answers 404.
        store.download(font);
        waitFor(() -> recorder.error != null);

        // The HTTP status reaches the listener as the error code.
        assertEquals(404, (int) recorder.error);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // A failed download leaves neither the final file nor the temporary one.
        assertFalse(new File(font.getLocalPath()).exists());
        assertFalse(new File(font.getTempVideoPath()).exists());
        assertTrue(server.requests.contains("/fonts/Missing.ttf"));
    }

    @Test
    public void withoutAServerSettingNothingIsFetched() throws Exception {
        // The setting is removed before getInstance creates the client.
        AppPreferences.getPreferences(context).edit().remove("StoreServerUrl").commit();
        final OnlineStoreClient store = OnlineStoreClient.getInstance();
        final StateRecorder recorder = new StateRecorder();
        store.addStateListener(recorder);

        store.download(storeFont("fonts/ServerFont.ttf"));
        // Without a server URL the download still ends in an error callback, and the server
        // receives no request.
        waitFor(() -> recorder.error != null);

        assertTrue(server.requests.isEmpty());
    }
}
