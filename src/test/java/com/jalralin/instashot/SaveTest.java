package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.bindableService;
import static com.jalralin.instashot.TestSupport.confirmSave;
import static com.jalralin.instashot.TestSupport.copy;
import static com.jalralin.instashot.TestSupport.copyRawVideo;
import static com.jalralin.instashot.TestSupport.editorController;
import static com.jalralin.instashot.TestSupport.idle;
import static com.jalralin.instashot.TestSupport.probe;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.ServicePreferences;
import com.jalralin.instashot.data.VideoServicePreferences;
import com.jalralin.instashot.save.VideoSaveParamBuilder;
import com.jalralin.instashot.service.VideoProcessService;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.resultpage.SaveProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The editor's save opens the result page, which starts and binds the save service; the
 * service's task encodes the two clips' frames and writes the file, the page shows the progress
 * and the result. Then the rules the save rests on: cancel, the failure dialogs (a source gone
 * during the run, no space), and a save that goes on from its encoded frames after the service
 * was killed. The clips are small MP4s (res/raw, and one with an AAC sound track) decoded and
 * encoded by the engine shim, which mixes the project's sound into the file.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    private Context context;
    private File clip1;
    private File clip2;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<VideoProcessService>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ServicePreferences.instance = null;
        // As on a device with animations off (Robolectric cannot run the page's completion animation).
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        File root = new File(context.getCacheDir(), "save-test");
        root.mkdirs();
        clip1 = copyRawVideo(context, new File(root, "clip1.mp4"));
        // The second clip has a sound track (AAC).
        clip2 = copy(SaveTest.class.getResourceAsStream("/music/video_with_audio.mp4"), new File(root, "clip2.mp4"));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        MediaClipManager manager = MediaClipManager.getInstance(context);
        manager.reset();
        manager.insertClip(0, probe(context, clip1));
        manager.insertClip(1, probe(context, clip2));
    }

    @After
    public void tearDown() throws Exception {
        awaitWorkers();
        Collections.reverse(activities);
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<VideoProcessService> service : services) {
            service.destroy();
        }
        MediaClipManager.getInstance(context).reset();
        AudioClipManager.getInstance(context).cleanClips();
        ShadowStatFs.reset();
    }

    @Test
    public void saveFromEditorWritesTheProject() throws Exception {
        // A music track of 0.5 s from 0.5 s on, faded in over it; the second clip at half volume.
        AudioClip music = new AudioClip(null);
        music.path = clip2.getPath();
        music.startTime = 500_000;
        music.trimStart = 1_000_000;
        music.trimEnd = 1_500_000;
        music.fadeInDuration = 500_000;
        AudioClipManager.getInstance(context).addClip(music);
        MediaClipManager.getInstance(context).getClip(1).setVolume(0.5f);
        VideoResultActivity page = saveFromEditor();
        VideoProject project = AppPreferences.getVideoTransCodeInfo(context);
        assertNotNull(project);
        ServiceController<VideoProcessService> service = startService();

        // The progress ring only goes forward until the page shows the saved video.
        SaveProgressView progressView = page.findViewById(R.id.results_page_progress_view);
        List<Float> progress = new ArrayList<>();
        waitUntil(() -> {
            progress.add(progressView.getProgress());
            return page.findViewById(R.id.results_page_result_layout).getVisibility() == View.VISIBLE;
        });
        for (int i = 1; i < progress.size(); i++) {
            assertTrue("progress " + progress, progress.get(i) >= progress.get(i - 1));
        }
        assertEquals(context.getString(R.string.results_page_save_complete), text(page, R.id.results_page_title));
        assertTrue(page.findViewById(R.id.results_page_share_other).isEnabled());

        // The file holds the project's frames: its duration, its size.
        VideoFileInfo info = new VideoFileInfo();
        assertEquals(1, VideoEditor.getVideoInfo(context, project.savePath, info));
        assertEquals(project.totalDuration / 1e6, info.getDuration(), 0.1);
        assertEquals(project.width, info.getWidth());
        assertEquals(project.height, info.getHeight());
        assertEquals(MediaClipManager.getInstance(context).getTotalDuration(), project.totalDuration);
        // Beside the frames, the sound: silence, the music fading in, silence, the second clip's own
        // sound at half its level.
        byte[] levels = assertSoundTrack(project);
        byte[] source = VideoEditor.nativeGenerateWaveformData(clip2.getPath(), 0, 2_000_000, 8);
        assertEquals(0, levels[0] + levels[1] + levels[4] + levels[5] + levels[6] + levels[7]);
        assertTrue(levels[2] < levels[3]);
        assertEquals(source[5], levels[3], 1);
        for (int i = 0; i < 8; i++) {
            assertEquals(source[i] / 2.0, levels[8 + i], 1);
        }
        // The encoded-frame files are gone once the file is written.
        assertFalse(new File(project.outputPath + ".h264").exists());
        assertEquals(1, ServicePreferences.getConvertResult(context));

        // Back to the editor and save again: the new save runs and writes its own file.
        page.findViewById(R.id.results_page_btn_back).performClick();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), back.getComponent().getClassName());
        VideoResultActivity second = saveFromEditor(back);
        assertNotNull(drainStartedServices());
        assertEquals(context.getString(R.string.video_sharing_progress_title1), text(second, R.id.results_page_title));
        VideoProject again = AppPreferences.getVideoTransCodeInfo(context);
        assertNotEquals(project.savePath, again.savePath);
        services.get(services.size() - 1).startCommand(0, 2);
        waitUntil(() -> second.findViewById(R.id.results_page_result_layout).getVisibility() == View.VISIBLE);
        assertTrue(new File(again.savePath).length() > 0);

        // Home after the finished save: the next start offers no save to redo.
        second.findViewById(R.id.results_page_btn_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        StartTest.launch();
        idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer == null || !offer.isShowing());
    }

    @Test
    public void cancelStopsTheSave() {
        VideoResultActivity page = saveFromEditor();
        VideoProject project = AppPreferences.getVideoTransCodeInfo(context);
        startService();
        SaveProgressView progressView = page.findViewById(R.id.results_page_progress_view);
        waitUntil(() -> progressView.getProgress() > 0);

        page.onBackPressed();
        Dialog cancelDialog = ShadowDialog.getLatestDialog();
        cancelDialog.findViewById(R.id.btn_yes).performClick();
        // The page waits 2 s for the service, deletes the files and goes back to the editor.
        waitUntil(() -> page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNeed2Save", false));
        assertFalse(new File(project.savePath).exists());
        assertFalse(new File(project.outputPath + ".h264").exists());
        // The cancelled save leaves no result.
        assertEquals(-100, ServicePreferences.getConvertResult(context));
    }

    @Test
    public void failedSavesShowTheirDialogs() throws Exception {
        // A source removed while the service saves: the run fails with 6403, the page says the
        // draft is damaged.
        storeProject();
        VideoResultActivity page = openResultPage(new Intent(context, VideoResultActivity.class));
        assertTrue(clip2.delete());
        startService();
        waitUntil(() -> ServicePreferences.getConvertResult(context) != -100 || latestMessage() != null);
        assertEquals(context.getString(R.string.draft_corrupted), latestMessage());
        assertEquals(context.getString(R.string.video_conversion_failure), text(page, R.id.results_page_title));

        // Not enough space for the save: the page says how much is needed and starts no save.
        clip2 = copyRawVideo(context, clip2);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 10, 10);
        drainStartedServices();
        storeProject();
        VideoResultActivity second = openResultPage(new Intent(context, VideoResultActivity.class));
        String message = latestMessage();
        assertNotNull(message);
        assertTrue(message, message.startsWith(context.getString(R.string.sd_card_full_tip)));
        assertEquals(context.getString(R.string.video_conversion_failure), text(second, R.id.results_page_title));
        assertEquals(null, drainStartedServices());
    }

    @Test
    public void killedSaveGoesOnFromItsEncodedFrames() {
        MediaClipManager.getInstance(context).getClip(0).setVolume(0);
        MediaClipManager.getInstance(context).getClip(1).setVolume(0);
        VideoProject project = storeProject();
        ServiceController<VideoProcessService> first = startService();
        waitUntil(() -> VideoServicePreferences.getLastProgress(context) >= 30);
        int progressAtKill = VideoServicePreferences.getLastProgress(context);
        // With no page bound, the save runs in the foreground with a progress notification.
        assertNotNull(shadowOf(first.get()).getLastForegroundNotification());
        // The system kills the service; the started save stays recorded with its frames.
        first.destroy();
        services.remove(first);
        assertTrue(new File(project.outputPath + ".h").length() > 0);
        assertTrue(ServicePreferences.isSaveStarted(context));

        // Started again, it counts a retry and encodes only the rest.
        startService();
        waitUntil(() -> ServicePreferences.getConvertResult(context) != -100);
        assertEquals(1, ServicePreferences.getConvertResult(context));
        assertEquals(1, VideoServicePreferences.getSaveRetryTimes(context));
        // The result is kept for the page and told by a notification.
        Notification done = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10000);
        assertEquals(context.getString(R.string.video_saving_notification_done),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(VideoServicePreferences.getLastProgress(context) >= progressAtKill);
        // No frame was encoded twice: the codec configuration, one frame per 33 ms step, the end.
        long frames = (project.totalDuration + 32_999) / 33_000;
        assertEquals(1 + frames + 1, new File(project.outputPath + ".h").length() / 24);
        VideoFileInfo info = new VideoFileInfo();
        assertEquals(1, VideoEditor.getVideoInfo(context, project.savePath, info));
        assertEquals(project.totalDuration / 1e6, info.getDuration(), 0.1);
        // The clips were muted: the sound track is silent.
        for (byte level : assertSoundTrack(project)) {
            assertEquals(0, level);
        }
    }

    /**
     * The saved file's sound track: AAC, as long as the project; its peak levels in 0.25 s slices.
     */
    private byte[] assertSoundTrack(VideoProject project) {
        VideoFileInfo info = new VideoFileInfo();
        assertEquals(1, VideoEditor.getVideoInfo(context, project.savePath, info));
        assertTrue(info.hasAudio());
        assertEquals("aac", info.getAudioCodec());
        assertEquals(project.totalDuration, VideoEditor.getAudioInfo(context, project.savePath).getDuration(), 50_000);
        return VideoEditor.nativeGenerateWaveformData(project.savePath, 0, project.totalDuration,
                (int) (project.totalDuration / 250_000));
    }

    /**
     * The editor as home opens it for the project; its save (dialog, OK) opens the result page
     * with the intent the editor starts.
     */
    private VideoResultActivity saveFromEditor() {
        return saveFromEditor(null);
    }

    /**
     * The same from the editor that the given intent starts (the result page's way back), when
     * there is one.
     */
    private VideoResultActivity saveFromEditor(Intent intent) {
        ActivityController<VideoEditActivity> editController = intent == null ? editorController(context)
                : Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        activities.add(editController);
        VideoEditActivity editor = editController.get();
        idle();
        confirmSave(editor);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(VideoResultActivity.class.getName(), started[0].getComponent().getClassName());
        return openResultPage(started[0]);
    }

    /**
     * The page with the service bound to it (Robolectric hands the service's binder to bindService).
     */
    private VideoResultActivity openResultPage(Intent intent) {
        ServiceController<VideoProcessService> service = bindableService(context);
        services.add(service);
        ActivityController<VideoResultActivity> controller = Robolectric.buildActivity(VideoResultActivity.class, intent).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    /**
     * The start the page (or a restart by the system) gives the service.
     */
    private ServiceController<VideoProcessService> startService() {
        Intent started = drainStartedServices();
        ServiceController<VideoProcessService> service;
        if (started != null && !services.isEmpty()) {
            assertEquals(VideoProcessService.class.getName(), started.getComponent().getClassName());
            service = services.get(services.size() - 1);
        } else {
            service = Robolectric.buildService(VideoProcessService.class).create();
            services.add(service);
        }
        service.startCommand(0, 1);
        idle();
        return service;
    }

    private Intent drainStartedServices() {
        Intent last = null;
        for (Intent next; (next = shadowOf((Application) context).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    /**
     * The project as the editor's save stores it.
     */
    private VideoProject storeProject() {
        VideoSaveParamBuilder builder = new VideoSaveParamBuilder(context, MediaClipManager.getInstance(context),
                AudioClipManager.getInstance(context), new ArrayList<>(), new ArrayList<>(), 128);
        builder.setOutputPath(new File(AppPreferences.getSavePath(context), "saved-" + System.nanoTime() + ".mp4").getPath());
        builder.setWidth(320);
        builder.setHeight(180);
        builder.setBitRate(1000);
        VideoProject project = builder.build();
        ServicePreferences.setSaveParamInfo(context, project);
        ServicePreferences.setSaveStarted(context, false);
        ServicePreferences.clearConvertResult(context);
        VideoServicePreferences.clearLastProgress(context);
        return project;
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds; the save runs on its own threads.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
