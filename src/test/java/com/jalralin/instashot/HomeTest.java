/*
 * Drives the home activity under Robolectric and checks where each action sends the user: the
 * editor with the file-selection extra for a new project, the editor with the restore extra for a
 * draft, or the result screen for an interrupted save. The clip manager singleton and
 * AppPreferences are state shared between the helpers, the app and the assertions.
 * saveOneClipProject fills the manager and saves a workspace, so the manager is reset before each
 * launch to make the clip counts reflect only what home loaded. After each click the main looper
 * is idled and the next started activity is taken from the activity's shadow.
 */
package com.jalralin.instashot;

import static com.jalralin.instashot.TestSupport.awaitWorkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.workspace.VideoWorkspace;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * From the home screen: new project, drafts (list, open, delete, continue the last one), redo
 * of an interrupted save, autosave and restore after the program was killed in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Context context;
    /**
     * The video the drafts point at; only its path and its existence on disk matter here, since
     * its contents are plain text.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File root = new File(context.getCacheDir(), "home-test");
        root.mkdirs();
        // Drafts and the profile are written under this folder, so every file the tests check
        // lives in the cache.
        AppPreferences.setSavePath(context, root.getPath());
        video = new File(root, "clip.mp4");
        FileUtils.writeText(video.getPath(), "a video the drafts point at");
        // The manager is one per process, so clips left by an earlier test would otherwise be
        // saved into this test's drafts.
        MediaClipManager.getInstance(context).reset();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test so background work started by the activities ends before the next
        // test sets up the same folder and preferences.
        awaitWorkers();
    }

    /**
     * The draft file of a one-clip project, as the editor's autosave writes it.
     */
    private File saveOneClipProject(File file) {
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(file.getPath());
        // The clip's info is set by hand (2 s, 320x180) and the file is never probed, so any
        // existing file works.
        info.setDuration(2.0);
        info.setWidth(320);
        info.setHeight(180);
        MediaClip clip = new MediaClip();
        clip.setFileInfo(info);
        clip.setPath(file.getPath());
        // Index 0 of the shared manager; callers reset the manager between projects they do not
        // mean to merge.
        MediaClipManager.getInstance(context).insertClip(0, clip);
        // Saving writes whatever the manager holds now and records the workspace in preferences,
        // which the next assert checks.
        assertTrue(new VideoWorkspace(context).saveWorkspace());
        assertNotNull(AppPreferences.getVideoWorkspace(context));
        // The returned file is the profile that preferences name after this save, so two saves
        // with a New project between them give two different files.
        return new File(AppPreferences.getProfilePath(context));
    }

    private Activity launchHome() throws Exception {
        Activity home = StartTest.launch();
        // Idling lets home run the work it posted on start, such as listing drafts or restoring,
        // before any assert looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void assertOpensEditor(Activity home, String extra) {
        // The shadow hands out each started intent once, so a second call gives the next intent or
        // null.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
        // A missing extra reads as false, so the intent must carry it explicitly set to true.
        assertTrue(next.getBooleanExtra(extra, false));
        assertTrue(home.isFinishing());
    }

    private static View rowNamed(RecyclerView list, String name) {
        // Only rows the list has laid out are searched; a name that matches no laid-out row gives
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Draft rows are matched by the draft file's name, such as broken.getName().
            if (name.equals(((TextView) row.findViewById(R.id.draft_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void newProjectOpensEditorWithGallery() throws Exception {
        Activity home = launchHome();
        home.findViewById(R.id.new_project).performClick();
        assertOpensEditor(home, "Key.Show.File.Selection");
    }

    @Test
    public void draftsListOpenDeleteAndContinue() throws Exception {
        // Two projects, the second started by home's New project; its video is then deleted.
        File good = saveOneClipProject(video);
        Activity first = launchHome();
        // Starting a new project between the two saves makes the second save go to its own draft
        // file.
        first.findViewById(R.id.new_project).performClick();
        assertOpensEditor(first, "Key.Show.File.Selection");
        File deleted = new File(video.getParent(), "deleted.mp4");
        // The video exists while the project is saved, so the draft is written, and is deleted
        // right after to leave a draft whose video is missing.
        FileUtils.writeText(deleted.getPath(), "a video deleted after its draft was saved");
        File broken = saveOneClipProject(deleted);
        assertTrue(deleted.delete());
        assertNotEquals(good, broken);
        // Cleared so the clip count after a tap tells whether opening the draft loaded anything.
        MediaClipManager.getInstance(context).reset();

        // The list shows both; the one whose video is gone is reported and not opened.
        Activity home = launchHome();
        RecyclerView list = home.findViewById(R.id.workspace_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        rowNamed(list, broken.getName()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.original_video_not_found), ShadowToast.getTextOfLatestToast());
        // Nothing started and home keeps running, so the refused draft left the user on the list.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        assertEquals(0, MediaClipManager.getInstance(context).getClipCount());

        // The good one opens into the editor with its clip.
        rowNamed(list, good.getName()).performClick();
        // The refused tap started no activity, so this is the first intent since the list opened.
        assertOpensEditor(home, "Key.From.Restore.Action");
        assertEquals(1, MediaClipManager.getInstance(context).getClipCount());
        assertEquals(video.getPath(), MediaClipManager.getInstance(context).getClip(0).getFileInfo().getPath());

        // Delete removes the file and the row.
        MediaClipManager.getInstance(context).reset();
        // A fresh home, since the one before finished when it opened the editor.
        home = launchHome();
        list = home.findViewById(R.id.workspace_recycler_view);
        rowNamed(list, broken.getName()).findViewById(R.id.draft_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(broken.exists());
        assertTrue(good.exists());
        // Only the good draft's row remains.
        assertEquals(1, list.getAdapter().getItemCount());

        // The draft opened last is continued from its card.
        home.findViewById(R.id.video_draft_layout).performClick();
        assertOpensEditor(home, "Key.From.Restore.Action");
        assertEquals(1, MediaClipManager.getInstance(context).getClipCount());
    }

    @Test
    public void interruptedSaveIsOfferedAndResumed() throws Exception {
        VideoProject project = new VideoProject();
        project.clips = new ArrayList<>();
        project.clips.add(new VideoClip());
        project.savePath = new File(context.getCacheDir(), "out.mp4").getPath();
        // A stored transcode record with one clip and an output path stands for a save that did
        // not finish.
        AppPreferences.setVideoTransCodeInfo(context, project);

        Activity home = launchHome();
        // Home shows this dialog on start when such a record is stored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VideoResultActivity.class.getName(), next.getComponent().getClassName());
        // The redo flag is set and the record keeps its output path, so the result screen can
        // start the save again.
        assertTrue(AppPreferences.isSendSaveRedoEvent(context));
        assertEquals(project.savePath, AppPreferences.getVideoTransCodeInfo(context).savePath);
    }

    @Test
    public void draftIsRestoredAfterKillInEditor() throws Exception {
        saveOneClipProject(video);
        // The editor is in front (it records itself) when the process dies with everything held
        // in memory.
        Robolectric.buildActivity(VideoEditActivity.class).setup();
        // The reset models the in-memory clips lost with the process.
        MediaClipManager.getInstance(context).reset();

        Activity home = launchHome();
        // Home finds the draft left by the editor and opens it, and the clip comes back from the
        // saved file.
        assertOpensEditor(home, "Key.From.Restore.Action");
        assertEquals(1, MediaClipManager.getInstance(context).getClipCount());
        assertEquals(video.getPath(), MediaClipManager.getInstance(context).getClip(0).getFileInfo().getPath());
    }
}
