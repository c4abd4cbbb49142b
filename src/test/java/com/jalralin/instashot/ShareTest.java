/*
 * Opens the result page in the state of a save that has already finished, then checks what the
 * page's buttons do. openFinishedSave builds a project for a video file already in the save
 * folder, records the convert result 1 and opens the page with the service bound. The share test
 * reads the chooser intents that Robolectric records for the page. The folder test lays out the
 * picker's list, chooses a folder, and then runs an editor save to see where it writes. The clip
 * manager is a shared singleton, so setUp and tearDown reset it around each test.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.bindableService;
import static com.jalralin.instashot.TestSupport.confirmSave;
import static com.jalralin.instashot.TestSupport.copyRawVideo;
import static com.jalralin.instashot.TestSupport.editorController;
import static com.jalralin.instashot.TestSupport.idle;
import static com.jalralin.instashot.TestSupport.probe;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.ServicePreferences;
import com.jalralin.instashot.fragment.FolderSelectorFragment;
import com.jalralin.instashot.fragment.ShareAppFragment;
import com.jalralin.instashot.save.VideoSaveParamBuilder;
import com.jalralin.instashot.service.VideoProcessService;
import com.jalralin.instashot.videoengine.VideoProject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The result page of a finished save shares the video (the system chooser, or an app that
 * is missing: the page offers another), and its save folder row opens the folder picker; the
 * folder chosen there is where the editor's next save goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Context context;
    private File clip;
    private File saved;
    /**
     * Every activity opened here, kept so tearDown can destroy them in reverse order of opening.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Set by openFinishedSave and destroyed in tearDown; stays null for a test that never opens
     * the page.
     */
    private ServiceController<VideoProcessService> service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears the static preferences instance, so a value cached by an earlier test in the same
        // run is not reused.
        ServicePreferences.instance = null;
        // As on a device with animations off (Robolectric cannot run the page's completion animation).
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        // Registers 500,000 free and available blocks for external storage, which is enough for
        // the save's space check to pass; with only 10 blocks the page refuses the save.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        // The save folder from preferences; the finished video must sit inside it for the page and
        // the file provider to serve it.
        File folder = new File(AppPreferences.getSavePath(context));
        folder.mkdirs();
        clip = copyRawVideo(context, new File(context.getCacheDir(), "clip.mp4"));
        // The same raw video copied twice: once as the editor's clip in the cache, and once as the
        // finished save's output in the save folder.
        saved = copyRawVideo(context, new File(folder, "Video.Guru_saved.mp4"));
        // Reset first so that the editor's project holds exactly this one clip.
        MediaClipManager.getInstance(context).reset();
        MediaClipManager.getInstance(context).insertClip(0, probe(context, clip));
    }

    @After
    public void tearDown() throws Exception {
        awaitWorkers();
        // Reversing the list tears down the most recently opened activity first, such as the
        // editor opened on top of the page.
        Collections.reverse(activities);
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        MediaClipManager.getInstance(context).reset();
        ShadowStatFs.reset();
    }

    @Test
    public void savedVideoIsShared() {
        VideoResultActivity page = openFinishedSave();
        ShadowActivity shadowPage = shadowOf(page);

        // "More": the system chooser with the video as a content Uri of the app's provider.
        page.findViewById(R.id.results_page_share_other).performClick();
        ShadowActivity.IntentForResult chooser = shadowPage.getNextStartedActivityForResult();
        assertNotNull(chooser);
        // The page's own request code, as the page passes it when it starts the chooser.
        assertEquals(20484, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri belongs to the app's file provider, whose authority is the package name
        // followed by ".fileprovider".
        assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
        // The provider hands out the saved file under that Uri.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(saved.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        // An app that is not installed: the page offers to get it or to share with another app.
        page.findViewById(R.id.results_page_share_whatsapp).performClick();
        idle();
        // The missing-app dialog is added under its class name as the tag.
        DialogFragment missingApp = (DialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag(ShareAppFragment.class.getName());
        assertNotNull(missingApp);
        TextView message = missingApp.getView().findViewById(R.id.share_app_message);
        // The dialog's message is the not-installed string with the app name "Whatsapp" filled in.
        assertEquals(context.getString(R.string.share_app_not_installed, "Whatsapp"), message.getText().toString());
        missingApp.getView().findViewById(R.id.share_app_other).performClick();
        ShadowActivity.IntentForResult other = shadowPage.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, other.intent.getAction());
    }

    @Test
    public void chosenFolderIsWhereTheNextSaveGoes() throws Exception {
        File exports = new File(AppPreferences.getSavePath(context), "Exports");
        assertTrue(exports.mkdirs());
        // A file of the user's own that happens to share the name of the writability probe.
        File own = new File(exports, "test.xml");
        assertTrue(own.createNewFile());
        VideoResultActivity page = openFinishedSave();

        page.findViewById(R.id.results_page_save_folder_layout).performClick();
        idle();
        FolderSelectorFragment picker = (FolderSelectorFragment) page.getSupportFragmentManager()
                .findFragmentByTag(FolderSelectorFragment.class.getName());
        assertNotNull(picker);
        RecyclerView list = picker.getView().findViewById(R.id.folder_selector_list);
        // Measure with unspecified specs, then lay out at 1000 by 2000 px; without a layout the
        // RecyclerView creates no child rows and getChildCount is 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Scans the laid-out rows for the "Exports" label; row stays -1 if that folder was not
        // listed or did not fit in the laid-out height.
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Exports".equals(((TextView) list.getChildAt(i)).getText().toString())) {
                row = i;
            }
        }
        assertTrue("Exports listed", row >= 0);
        list.getChildAt(row).performClick();
        // Tapping a row opens that folder, and the path label then shows its full path.
        assertEquals(exports.getPath(), ((TextView) picker.getView().findViewById(R.id.folder_selector_path)).getText().toString());
        // Choosing the folder writes it to the save-path preference and closes the picker; the
        // next three asserts check each of these effects.
        picker.getView().findViewById(R.id.folder_selector_choose).performClick();
        idle();
        assertEquals(exports.getPath(), AppPreferences.getSavePath(context));
        assertTrue("the folder's own test.xml is kept", own.exists());
        assertEquals(null, page.getSupportFragmentManager().findFragmentByTag(FolderSelectorFragment.class.getName()));
        assertEquals(exports.getPath(), ((TextView) page.findViewById(R.id.results_page_save_folder)).getText().toString());

        // The editor's next save writes into the chosen folder.
        ActivityController<VideoEditActivity> editController = editorController(context);
        activities.add(editController);
        VideoEditActivity editor = editController.get();
        idle();
        confirmSave(editor);
        // Polls for up to 30 s, running the main looper and sleeping 20 ms between checks, because
        // the editor starts the result page only after its save work is done.
        long end = System.currentTimeMillis() + 30_000;
        while (shadowOf(editor).getNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) {
                fail("the editor did not open the result page");
            }
            idle();
            sleep();
        }
        VideoProject project = AppPreferences.getVideoTransCodeInfo(context);
        // The project stored by this save writes its file directly into the chosen folder.
        assertEquals(exports.getPath(), new File(project.savePath).getParent());
    }

    /**
     * The result page of a save the service finished while the page was away (as when it is
     * opened again from the service's notification): the stored result is read and shown.
     */
    private VideoResultActivity openFinishedSave() {
        // Builds the project for the existing file at 320 by 180 with a bit rate of 1000; the
        // built project itself is not kept here.
        VideoSaveParamBuilder builder = new VideoSaveParamBuilder(context, MediaClipManager.getInstance(context),
                AudioClipManager.getInstance(context), new ArrayList<>(), new ArrayList<>(), 128);
        builder.setOutputPath(saved.getPath());
        builder.setWidth(320);
        builder.setHeight(180);
        builder.setBitRate(1000);
        builder.build();
        // A result of 1 records a successful save, so the page shows the saved video instead of
        // starting a new run.
        ServicePreferences.setConvertResult(context, 1);

        // The service is created bindable so that the page's bindService gets its binder; it is
        // kept in the field for tearDown.
        service = bindableService(context);
        ActivityController<VideoResultActivity> controller = Robolectric.buildActivity(VideoResultActivity.class,
                new Intent(context, VideoResultActivity.class)).setup();
        activities.add(controller);
        idle();
        VideoResultActivity page = controller.get();
        // Fails early if the page did not read the stored result as a completed save.
        assertEquals(context.getString(R.string.results_page_save_complete),
                ((TextView) page.findViewById(R.id.results_page_title)).getText().toString());
        return page;
    }

    /**
     * Wraps an interrupted sleep in an AssertionError, so the test fails instead of carrying on
     * with its wait.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
