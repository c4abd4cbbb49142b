/*
 * Robolectric tests that drive the font store the way a user reaches it from the editor, with
 * native graphics, and check what each action leaves behind. setUp mounts the shadowed external
 * storage and makes a Fonts folder on it. It also clears the store client's singleton and
 * registers the test on the event bus, so each FontSelectedEvent and FontUnlockEvent lands in the
 * events list. openStore and openImport click through the editor to the store screens, and
 * clickRow picks a list row by its visible name. Each test then asserts on saved preferences,
 * recorded events, toasts, and which fragments are still found by their class-name tag.
 */
package com.jalralin.instashot.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.copy;
import static com.jalralin.instashot.TestSupport.copyRawVideo;
import static com.jalralin.instashot.TestSupport.editorController;
import static com.jalralin.instashot.TestSupport.idle;
import static com.jalralin.instashot.TestSupport.probe;
import static com.jalralin.instashot.TestSupport.setStatic;
import static com.jalralin.instashot.TestSupport.tapTool;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalralin.event.FontSelectedEvent;
import com.jalralin.event.FontUnlockEvent;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.TestSupport.Host;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.ImportFontFragment;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.UnlockFontDialogFragment;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.fragment.StoreFontListFragment;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The font store, opened from the text screen's font panel: a font file on the device is
 * imported through its folder browser (it must load as a font) and then offered in the font list;
 * the unlock-font dialog's choices.
 * Native graphics, so an unreadable font file is told apart as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontsTest {

    /**
     * Events are kept in posting order and the tests index into this list, so one extra post would
     * shift every later index.
     */
    private final List<Object> events = new ArrayList<>();
    private Application context;
    private File fontsDir;
    private ActivityController<VideoEditActivity> editor;

    /**
     * The bus calls this only between register in setUp and unregister in tearDown.
     */
    @Subscribe
    public void onEvent(FontSelectedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(FontUnlockEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File root = new File(context.getCacheDir(), "fonts-test");
        root.mkdirs();
        // The app's save path points into this test's cache folder, so the files a test makes stay
        // there.
        AppPreferences.setSavePath(context, root.getPath());
        // Clearing the singleton makes the next getInstance build a new client that uses this save
        // path, with no catalogue left over from an earlier test.
        setStatic(OnlineStoreClient.class, "instance", null);
        // Storage must report mounted before the Fonts folder is made, because the import browser
        // shows that folder as the "Fonts/" row.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        fontsDir = new File(Environment.getExternalStorageDirectory(), "Fonts");
        fontsDir.mkdirs();
        // Registration comes last, after the state the handlers depend on is ready.
        EventBusUtils.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Background work must finish before the editor is destroyed and the singletons are reset
        // below.
        awaitWorkers();
        if (editor != null) {
            // The editor is destroyed only when openStore ran; the dialog tests never open it.
            editor.pause().stop().destroy();
        }
        // The text the editor's text screen began stays in the process-wide managers.
        MediaClipManager.getInstance(context).reset();
        GraphicItemManager.getInstance(context).release();
        TrackClipManager.getInstance(context).clearTrack(1);
        // Without unregistering, the bus would keep posting into this instance during later tests.
        EventBusUtils.getDefault().unregister(this);
        // The client is cleared again so a profile applied by reflection in one test does not leak
        // into the next.
        setStatic(OnlineStoreClient.class, "instance", null);
    }

    /** A font file made by the test: a copy of a font the app ships. */
    private File writeFont(String name) throws Exception {
        // The file is a copy of the app's shipped Roboto asset, so it loads as a real font under
        // native graphics.
        return copy(context.getAssets().open("RobotoCondensed-Regular.ttf"), new File(fontsDir, name));
    }

    private static Fragment fragment(FragmentActivity host, Class<?> type) {
        // The result is null once the fragment is gone, and the tests use that null to assert a
        // screen or dialog has closed.
        return host.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** The font store as the user reaches it: the editor's text tool, its font panel, the store entry. */
    private VideoEditActivity openStore() throws Exception {
        // With exactly one probed clip in the project, the editor opens on that clip instead of
        // the gallery.
        MediaClipManager.getInstance(context).reset();
        MediaClipManager.getInstance(context).insertClip(0,
                probe(context, copyRawVideo(context, new File(context.getCacheDir(), "fonts-clip.mp4"))));
        editor = editorController(context);
        VideoEditActivity host = editor.get();
        idle(200);
        // Tool 6 is the id that opens the text screen, whose font panel holds the store entry.
        tapTool(host, 6);
        host.findViewById(R.id.text_font_btn).performClick();
        // Each idle lets the new panel inflate before the next findViewById looks for its button.
        idle();
        host.findViewById(R.id.font_store).performClick();
        idle();
        assertNotNull(fragment(host, StoreFontListFragment.class));
        return host;
    }

    /** Clicks the row of the list whose text is the given one. */
    private static void clickRow(RecyclerView list, String text) {
        // Without a measure and layout the RecyclerView binds no rows and getChildCount is 0. At
        // this fixed 1080x1920 size only rows that fit are bound, so a row further down is never
        // found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.font_name);
            if (text.equals(name.getText().toString())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // A missing row fails with its text rather than with a later null or assertion.
        throw new AssertionError("no row " + text);
    }

    private VideoEditActivity openImport() throws Exception {
        VideoEditActivity host = openStore();
        // Import is reached through the store list's own import entry, as a user would reach it.
        fragment(host, StoreFontListFragment.class).getView().findViewById(R.id.store_font_import).performClick();
        idle();
        assertNotNull(fragment(host, ImportFontFragment.class));
        return host;
    }

    @Test
    public void aFontFileIsImportedAndOfferedInTheFontList() throws Exception {
        File font = writeFont("MyFont.ttf");
        VideoEditActivity host = openImport();
        RecyclerView list = (RecyclerView) fragment(host, ImportFontFragment.class).getView().findViewById(R.id.import_font_list);

        // Folder rows end in a slash: this click enters Fonts, and the next click picks the file
        // inside it.
        clickRow(list, "Fonts/");
        clickRow(list, "MyFont.ttf");

        assertTrue(AppPreferences.getImportFontPaths(context).contains(font.getPath()));
        // A successful import posts exactly one selection event, and that event carries the
        // imported file's path.
        assertEquals(1, events.size());
        assertEquals(font.getPath(), ((FontSelectedEvent) events.get(0)).fontPath);
        assertNull(fragment(host, ImportFontFragment.class));
        boolean offered = false;
        // The imported font is found among the elements of type 3 by its local path.
        for (StoreElement element : OnlineStoreClient.getInstance().getAllElements(3)) {
            // The |= keeps the result true once any element matches, so the remaining elements
            // cannot reset it.
            offered |= font.getPath().equals(element.getLocalPath());
        }
        assertTrue(offered);
    }

    @Test
    public void aFileThatIsNoFontIsRefused() throws Exception {
        File broken = new File(fontsDir, "Broken.ttf");
        FileOutputStream out = new FileOutputStream(broken);
        // The file has a .ttf name but contains only text bytes, so loading it as a font fails.
        out.write("this is not a font".getBytes("UTF-8"));
        out.close();
        VideoEditActivity host = openImport();
        RecyclerView list = (RecyclerView) fragment(host, ImportFontFragment.class).getView().findViewById(R.id.import_font_list);

        clickRow(list, "Fonts/");
        clickRow(list, "Broken.ttf");

        // A refused file shows the toast, saves no path, posts no event, and leaves the import
        // screen open.
        assertEquals("Could not open this font", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getImportFontPaths(context).contains(broken.getPath()));
        assertTrue(events.isEmpty());
        assertNotNull(fragment(host, ImportFontFragment.class));
    }

    @Test
    public void backGoesUpToTheParentFolderFirst() throws Exception {
        writeFont("MyFont.ttf");
        VideoEditActivity host = openImport();
        RecyclerView list = (RecyclerView) fragment(host, ImportFontFragment.class).getView().findViewById(R.id.import_font_list);
        clickRow(list, "Fonts/");

        // Returning true means the fragment handled back itself. Finding "Fonts/" again afterwards
        // shows it went up to the parent folder instead of closing.
        assertTrue(((ImportFontFragment) fragment(host, ImportFontFragment.class)).onBackPressed());
        idle();
        clickRow(list, "Fonts/");
    }

    private DialogFragment showUnlockDialog(Host host) {
        Bundle args = new Bundle();
        // Index 2 is only a marker: it must come back unchanged in the posted event's index.
        args.putInt("Key.Selected.FONT.Index", 2);
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(host, UnlockFontDialogFragment.class.getName(), args);
        // The dialog is shown under its class name, so fragment() can find it or confirm it has
        // gone.
        dialog.show(host.getSupportFragmentManager(), UnlockFontDialogFragment.class.getName());
        idle();
        return dialog;
    }

    @Test
    public void unlockFontDialogPostsTheChoice() {
        // The dialog tests use the bare Host activity rather than the editor, and make it visible
        // so the dialog can show.
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        DialogFragment dialog = showUnlockDialog(host);
        dialog.getView().findViewById(R.id.cancel_btn).performClick();
        idle();
        // Cancel posts an event with cancel true, then dismisses the dialog.
        FontUnlockEvent pro = (FontUnlockEvent) events.get(0);
        assertEquals(2, pro.index);
        assertTrue(pro.cancel);
        assertNull(fragment(host, UnlockFontDialogFragment.class));

        dialog = showUnlockDialog(host);
        dialog.getView().findViewById(R.id.confirm_btn).performClick();
        idle();
        // Confirm posts a second event, this time with cancel false.
        assertFalse(((FontUnlockEvent) events.get(1)).cancel);

        dialog = showUnlockDialog(host);
        dialog.getView().findViewById(R.id.dismiss_btn).performClick();
        idle();
        // Dismiss closes the dialog without posting, so the count stays at the two earlier events.
        assertEquals(2, events.size());
        assertNull(fragment(host, UnlockFontDialogFragment.class));
    }

    @Test
    public void aLockedStoreFontOpensTheUnlockDialogAndProOpensTheProScreen() throws Exception {
        // A Pro font of the store profile, as the catalogue gives it.
        OnlineStoreClient store = OnlineStoreClient.getInstance();
        // The private font store inside the client receives a catalogue through its applyProfile
        // method, invoked by reflection: a header object followed by one entry titled Pro Font.
        Field fontStoreField = OnlineStoreClient.class.getDeclaredField("fontStore");
        fontStoreField.setAccessible(true);
        Object fontStore = fontStoreField.get(store);
        java.lang.reflect.Method apply = fontStore.getClass().getDeclaredMethod("applyProfile", org.json.JSONArray.class);
        apply.setAccessible(true);
        apply.invoke(fontStore, new org.json.JSONArray("[{\"version\": 1},"
                + "{\"sourceType\": 3, \"type\": 3, \"activeType\": 2, \"fontId\": \"pro_font\", \"title\": \"Pro Font\","
                + " \"fontName\": \"ProFont.ttf\", \"sourceURL\": \"fonts/ProFont.ttf\"}]"));
        // This idle lets the applied profile settle before the store list is built from it.
        idle();
        VideoEditActivity host = openStore();
        RecyclerView list = (RecyclerView) fragment(host, StoreFontListFragment.class).getView().findViewById(R.id.store_font_list);

        // A locked row opens the unlock dialog instead of selecting the font.
        clickRow(list, "Pro Font");
        DialogFragment dialog = (DialogFragment) fragment(host, UnlockFontDialogFragment.class);
        assertNotNull(dialog);
        // Unlocking with a video: the ad stand-in never rewards, so the font stays locked.
        dialog.getView().findViewById(R.id.confirm_btn).performClick();
        idle();
        // After confirm, the purchase flag for this fontId is still set and no Pro screen has
        // opened.
        assertTrue(PurchasePrefs.getFlag(context, "pro_font"));
        assertNull(fragment(host, SubscribeProFragment.class));

        clickRow(list, "Pro Font");
        dialog = (DialogFragment) fragment(host, UnlockFontDialogFragment.class);
        // Cancel on this dialog opens the Pro screen, and the locked font's id is passed under
        // "Key.Enter.Pro.From".
        dialog.getView().findViewById(R.id.cancel_btn).performClick();
        idle();
        Fragment pro = fragment(host, SubscribeProFragment.class);
        assertNotNull(pro);
        assertEquals("pro_font", pro.getArguments().getString("Key.Enter.Pro.From"));
    }
}
