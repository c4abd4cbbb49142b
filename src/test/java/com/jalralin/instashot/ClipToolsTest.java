package com.jalralin.instashot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.copy;
import static com.jalralin.instashot.TestSupport.editorController;
import static com.jalralin.instashot.TestSupport.idle;
import static com.jalralin.instashot.TestSupport.presenter;
import static com.jalralin.instashot.TestSupport.resetTapGuard;
import static com.jalralin.instashot.TestSupport.tapClipTool;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.jalralin.event.SwitchMenuEvent;
import com.jalralin.instashot.adapter.DragThumbnailAdapter;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.dialog.AccurateCutDialogFragment;
import com.jalralin.instashot.fragment.video.ImageTrimFragment;
import com.jalralin.instashot.fragment.video.VideoCropFragment;
import com.jalralin.instashot.fragment.video.VideoRatioFragment;
import com.jalralin.instashot.fragment.video.VideoRotateFragment;
import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.widget.VideoTimeSeekBar;
import com.jalralin.utils.EventBusUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The clip tools opened from the editor's clip menu (and the canvas tool from the tool
 * menu) on a project of probed clips: trim by the exact-time dialog, cut the middle, split; the
 * clip volume, rotate, crop; canvas ratio, position and background; reorder; photo duration for
 * one or all. Then the rules they rest on: cancel keeps the clip, out-of-range values are clamped
 * or refused, Pro backgrounds stay checked.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipToolsTest {
    private Context context;
    private File root;
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        root = new File(context.getCacheDir(), "clip-tools-test");
        root.mkdirs();
        MediaClipManager.getInstance(context).reset();
        // The tap guards keep their last taps in static fields: times from an earlier test (whose
        // clock ran further) would drop this test's taps.
        resetTapGuard();
    }

    @After
    public void tearDown() throws Exception {
        awaitWorkers();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MediaClipManager.getInstance(context).reset();
    }

    private File copyResource(String name, String target) throws Exception {
        return copy(getClass().getResourceAsStream("/cliptools/" + name), new File(root, target));
    }

    /**
     * A 6 s video clip as the engine probes it.
     */
    private MediaClip addVideo(String target) throws Exception {
        File file = copyResource("six_seconds.mp4", target);
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(file.getPath());
        assertEquals(1, VideoEditor.getVideoInfo(context, file.getPath(), info));
        return add(info);
    }

    /**
     * A photo clip as the loader's still-image route builds it: 4 s, the image's size.
     */
    private MediaClip addPhoto(String target) throws Exception {
        File file = copyResource("photo.png", target);
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(file.getPath());
        info.setBasicInfoOnly(true);
        info.setDuration(4.0);
        info.setWidth(48);
        info.setHeight(32);
        return add(info);
    }

    private MediaClip add(VideoFileInfo info) {
        MediaClip clip = new MediaClip();
        clip.setFileInfo(info);
        clip.updateDuration();
        MediaClipManager manager = MediaClipManager.getInstance(context);
        manager.insertClip(manager.getClipCount(), clip);
        return clip;
    }

    /**
     * The store catalogue as the app's start loads it (the canvas screen's colours come from it).
     */
    private void loadCatalogue() throws InterruptedException {
        com.jalralin.instashot.store.client.OnlineStoreClient.getInstance().updateConfigInBackground();
        for (int i = 0; i < 100; i++) {
            idle(50);
            java.util.List<?> colors = com.jalralin.instashot.store.client.OnlineStoreClient.getInstance().getAllElements(8);
            if (colors != null && !colors.isEmpty()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("catalogue not loaded");
    }

    private void openEditor() {
        controller = editorController(context);
        editor = controller.get();
        idle(300);
    }

    /**
     * Selects the clip on the timeline and taps the clip menu's entry of the tool (its name).
     */
    private void openClipTool(int clipIndex, int toolTitle) {
        View seekBar = editor.findViewById(R.id.horizontal_clips_seekbar);
        // A user's taps are more than the editor's tap guard (500 ms) apart.
        idle(600);
        presenter(editor).getSeekBarListener().onClipSelected(seekBar, clipIndex, 0);
        idle(300);
        tapClipTool(editor, toolTitle);
    }

    /**
     * The tool menu's canvas tool (ratio, position, background).
     */
    private void openCanvasTool() {
        idle(600);
        EventBusUtils.getDefault().post(new SwitchMenuEvent(16));
        idle(600);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(Class<T> cls) {
        return (T) editor.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    private void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle(600);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps a time of the trim screen and confirms the value typed into the exact-time dialog.
     */
    private void typeTime(VideoTrimFragment trim, int timeId, String value) {
        click(trim, timeId);
        AccurateCutDialogFragment dialog = shown(AccurateCutDialogFragment.class);
        assertNotNull(dialog);
        findEditText(dialog.getView().findViewById(R.id.at_select)).setText(value);
        click(dialog, R.id.tv_confirm);
        assertNull(shown(AccurateCutDialogFragment.class));
    }

    private static void assertNear(long expected, long actual) {
        assertTrue("expected " + expected + " but was " + actual, Math.abs(expected - actual) <= 1000);
    }

    @Test
    public void trimCutAndSplitAClip() throws Exception {
        MediaClip first = addVideo("a.mp4");
        addVideo("b.mp4");
        openEditor();
        MediaClipManager manager = MediaClipManager.getInstance(context);
        long total = manager.getTotalDuration();

        // Trim: the start time opens the exact-time dialog; 1.0 s moves the start handle there.
        openClipTool(0, R.string.trim);
        VideoTrimFragment trim = shown(VideoTrimFragment.class);
        assertNotNull(trim);
        typeTime(trim, R.id.text_start_time, "1.0");
        click(trim, R.id.btn_apply);
        assertNull(shown(VideoTrimFragment.class));
        assertNear(1_000_000, first.getStartTime());
        assertEquals(6_000_000, first.getEndTime());
        assertNear(total - 1_000_000, manager.getTotalDuration());

        // Cut the middle of the second clip: it keeps 0..1.5 s and 4.5..6 s as two clips.
        openClipTool(1, R.string.trim);
        trim = shown(VideoTrimFragment.class);
        click(trim, R.id.btn_cut);
        click(trim, R.id.btn_apply);
        assertEquals(3, manager.getClipCount());
        assertEquals(0, manager.getClip(1).getStartTime());
        assertNear(1_500_000, manager.getClip(1).getEndTime());
        assertNear(4_500_000, manager.getClip(2).getStartTime());
        assertEquals(6_000_000, manager.getClip(2).getEndTime());

        // Split the trimmed first clip in the middle of what it plays (1..6 s).
        openClipTool(0, R.string.trim);
        trim = shown(VideoTrimFragment.class);
        click(trim, R.id.btn_split);
        click(trim, R.id.btn_apply);
        assertEquals(4, manager.getClipCount());
        assertNear(1_000_000, manager.getClip(0).getStartTime());
        assertNear(3_500_000, manager.getClip(0).getEndTime());
        assertNear(3_500_000, manager.getClip(1).getStartTime());
        assertEquals(6_000_000, manager.getClip(1).getEndTime());
    }

    @Test
    public void exactTimeOnATrimmedClipAndCancel() throws Exception {
        MediaClip first = addVideo("a.mp4");
        MediaClip second = addVideo("b.mp4");
        openEditor();

        // The first clip trimmed to 0..3.97 s, then its start typed as 1.0 s: the typed time counts
        // from the start of the span the trim bar shows, as on an untrimmed clip.
        openClipTool(0, R.string.trim);
        typeTime(shown(VideoTrimFragment.class), R.id.text_end_time, "3.97");
        click(shown(VideoTrimFragment.class), R.id.btn_apply);
        openClipTool(0, R.string.trim);
        typeTime(shown(VideoTrimFragment.class), R.id.text_start_time, "1.0");
        click(shown(VideoTrimFragment.class), R.id.btn_apply);
        assertNear(1_000_000, first.getStartTime());

        // The second clip now starts mid-pixel on the timeline (about 2.97 s); Trim and cancel
        // leave it as it was.
        long end = second.getEndTime();
        openClipTool(1, R.string.trim);
        click(shown(VideoTrimFragment.class), R.id.btn_cancel);
        assertNull(shown(VideoTrimFragment.class));
        assertEquals(0, second.getStartTime());
        assertEquals(end, second.getEndTime());
    }

    @Test
    public void cutRulesClampRefuseAndCancel() throws Exception {
        MediaClip clip = addVideo("a.mp4");
        openEditor();
        MediaClipManager manager = MediaClipManager.getInstance(context);

        // A trim handle cannot leave less than 1 s between the handles.
        openClipTool(0, R.string.trim);
        VideoTrimFragment trim = shown(VideoTrimFragment.class);
        VideoTimeSeekBar bar = trim.getView().findViewById(R.id.time_seek_bar);
        trim.onDragStart(bar, 2);
        float end = trim.adjustProgress(bar, 2, 0.05f);
        trim.onDragEnd(bar, 2, end);
        idle(600);
        assertEquals(1f / 6f, end, 0.001f);

        // Back gives the clip back as it was, although the preview already played the trimmed part.
        editor.onBackPressed();
        idle(600);
        assertNull(shown(VideoTrimFragment.class));
        assertEquals(0, clip.getStartTime());
        assertEquals(6_000_000, clip.getEndTime());

        // Cutting the middle keeps at least 1 s on each side.
        openClipTool(0, R.string.trim);
        trim = shown(VideoTrimFragment.class);
        click(trim, R.id.btn_cut);
        trim.onDragStart(bar = trim.getView().findViewById(R.id.time_seek_bar), 0);
        float start = trim.adjustProgress(bar, 0, 0.05f);
        trim.onDragEnd(bar, 0, start);
        idle(600);
        assertEquals(1f / 6f, start, 0.001f);
        click(trim, R.id.btn_apply);
        assertEquals(2, manager.getClipCount());
        assertEquals(1_000_000, manager.getClip(0).getEndTime());

        // The 1.5 s second part cannot be split (each piece needs 1 s): apply refuses it.
        openClipTool(1, R.string.trim);
        trim = shown(VideoTrimFragment.class);
        click(trim, R.id.btn_split);
        click(trim, R.id.btn_apply);
        assertNull(shown(VideoTrimFragment.class));
        assertEquals(2, manager.getClipCount());
    }

    @Test
    public void volumeRotateAndCrop() throws Exception {
        MediaClip clip = addVideo("a.mp4");
        addVideo("b.mp4");
        openEditor();

        // Volume: the slider at 50 % sets the clip's volume.
        openClipTool(0, R.string.volume);
        VideoVolumeFragment volume = shown(VideoVolumeFragment.class);
        assertNotNull(volume);
        SeekBar slider = volume.getView().findViewById(R.id.volume_seek_bar);
        assertEquals(100, slider.getProgress());
        volume.onStartTrackingTouch(slider);
        slider.setProgress(50);
        volume.onProgressChanged(slider, 50, true);
        volume.onStopTrackingTouch(slider);
        click(volume, R.id.btn_apply);
        assertEquals(0.5f, clip.getVolume(), 0.001f);
        assertNull(shown(VideoVolumeFragment.class));

        // Rotate: a quarter turn clockwise, kept on apply.
        int rotation = clip.getRotation();
        openClipTool(0, R.string.rotate);
        VideoRotateFragment rotate = shown(VideoRotateFragment.class);
        assertNotNull(rotate);
        click(rotate, R.id.btn_rotate);
        click(rotate, R.id.btn_apply);
        assertEquals((rotation + 90) % 360, clip.getRotation());
        assertNull(shown(VideoRotateFragment.class));

        // Crop: the 1:1 ratio gives the (second, unturned) clip a square crop box.
        clip = MediaClipManager.getInstance(context).getClip(1);
        openClipTool(1, R.string.fragment_crop_title);
        VideoCropFragment crop = shown(VideoCropFragment.class);
        assertNotNull(crop);
        RecyclerView ratios = crop.getView().findViewById(R.id.crop_ratio_list);
        ratios.getChildAt(1).performClick();
        idle(300);
        click(crop, R.id.btn_apply);
        assertNull(shown(VideoCropFragment.class));
        assertTrue(clip.getCropInfo().isCropped());
        assertEquals(1f, clip.getCropInfo().getCropRatio(), 0.001f);
        assertEquals(1f, clip.getCropInfo().getAspectRatio(clip.getWidth(), clip.getHeight()), 0.01f);
    }

    @Test
    public void cropCancelKeepsTheClipAndMuteSilencesIt() throws Exception {
        MediaClip clip = addVideo("a.mp4");
        openEditor();

        openClipTool(0, R.string.fragment_crop_title);
        VideoCropFragment crop = shown(VideoCropFragment.class);
        ((RecyclerView) crop.getView().findViewById(R.id.crop_ratio_list)).getChildAt(3).performClick();
        idle(300);
        click(crop, R.id.btn_cancel);
        assertNull(shown(VideoCropFragment.class));
        assertFalse(clip.getCropInfo().isCropped());

        openClipTool(0, R.string.volume);
        VideoVolumeFragment volume = shown(VideoVolumeFragment.class);
        click(volume, R.id.btn_mute);
        editor.onBackPressed();
        idle(600);
        assertEquals(0f, clip.getVolume(), 0.001f);
    }

    @Test
    public void canvasRatioPositionAndBackground() throws Exception {
        MediaClip clip = addVideo("a.mp4");
        addVideo("b.mp4");
        loadCatalogue();
        openEditor();
        MediaClipManager manager = MediaClipManager.getInstance(context);

        openCanvasTool();
        VideoRatioFragment ratio = shown(VideoRatioFragment.class);
        assertNotNull(ratio);

        // The 1:1 canvas, the clip filling it, a colour behind it.
        ((RecyclerView) ratio.getView().findViewById(R.id.ratio_list)).getChildAt(1).performClick();
        idle(300);
        assertEquals(1.0, manager.getRatio(), 0.001);
        assertFalse(manager.isOriginalRatio());
        click(ratio, R.id.btn_fill);
        assertEquals(2, clip.getPositionMode());
        RecyclerView colors = ratio.getView().findViewById(R.id.color_list);
        assertTrue(colors.getAdapter().getItemCount() > 0);
        colors.getChildAt(3).performClick();
        idle(300);
        int[] chosen = clip.getBackgroundColors();
        assertEquals(-1, clip.getBlurLevel());
        for (int i = 0; i < manager.getClipCount(); i++) {
            assertArrayEquals(chosen, manager.getClip(i).getBackgroundColors());
        }
        click(ratio, R.id.btn_apply);
        assertNull(shown(VideoRatioFragment.class));
        assertArrayEquals(chosen, AppPreferences.getLastBackgroundColors(context));

        // The first item keeps the clip's own ratio.
        openCanvasTool();
        ratio = shown(VideoRatioFragment.class);
        ((RecyclerView) ratio.getView().findViewById(R.id.ratio_list)).getChildAt(0).performClick();
        idle(300);
        assertTrue(manager.isOriginalRatio());
        assertEquals(7, clip.getPositionMode());
        editor.onBackPressed();
        idle(600);
        assertNull(shown(VideoRatioFragment.class));
    }

    @Test
    public void proBackgroundStaysCheckedWithoutPro() throws Exception {
        MediaClip clip = addVideo("a.mp4");
        AppPreferences.setSelectedNormalColor(context, "com.jalralin.instashot.color.2.pro");
        loadCatalogue();
        openEditor();

        openCanvasTool();
        VideoRatioFragment ratio = shown(VideoRatioFragment.class);
        RecyclerView colors = ratio.getView().findViewById(R.id.color_list);
        colors.getChildAt(0).performClick();
        idle(300);

        // Apply and back keep the screen: only the colours give way to the Pro hint.
        click(ratio, R.id.btn_apply);
        editor.onBackPressed();
        idle(600);
        assertSame(ratio, shown(VideoRatioFragment.class));
        assertEquals(View.GONE, ratio.getView().findViewById(R.id.background_layout).getVisibility());
        assertEquals(View.VISIBLE, ratio.getView().findViewById(R.id.text_pro_hint).getVisibility());
        assertNotNull(clip);
    }

    @Test
    public void reorderClips() throws Exception {
        MediaClip first = addVideo("a.mp4");
        MediaClip second = addVideo("b.mp4");
        openEditor();
        MediaClipManager manager = MediaClipManager.getInstance(context);

        openClipTool(0, R.string.reorder);
        VideoSortFragment sort = shown(VideoSortFragment.class);
        assertNotNull(sort);
        RecyclerView list = sort.getView().findViewById(R.id.sort_list);
        DragThumbnailAdapter adapter = (DragThumbnailAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());

        // The enlarged first thumbnail is dragged one place to the right and dropped there.
        adapter.moveItem(0, 1);
        adapter.notifyDrop(0, 1);
        click(sort, R.id.btn_apply);
        assertNull(shown(VideoSortFragment.class));
        assertSame(second, manager.getClip(0));
        assertSame(first, manager.getClip(1));
    }

    @Test
    public void photoDurationForOneOrAll() throws Exception {
        MediaClip photo1 = addPhoto("p1.png");
        MediaClip photo2 = addPhoto("p2.png");
        openEditor();

        // One photo: index 15 is 2 s.
        openClipTool(0, R.string.duration);
        ImageTrimFragment duration = shown(ImageTrimFragment.class);
        assertNotNull(duration);
        SeekBar slider = duration.getView().findViewById(R.id.duration_seek_bar);
        assertEquals(295, slider.getMax());
        slider.setProgress(15);
        duration.onProgressChanged(slider, 15, true);
        click(duration, R.id.btn_apply);
        assertNull(shown(ImageTrimFragment.class));
        assertEquals(2_000_000, photo1.getDuration());
        assertEquals(4_000_000, photo2.getDuration());

        // All photos: the last step is 30 s.
        openClipTool(1, R.string.duration);
        duration = shown(ImageTrimFragment.class);
        slider = duration.getView().findViewById(R.id.duration_seek_bar);
        slider.setProgress(295);
        duration.onProgressChanged(slider, 295, true);
        click(duration, R.id.btn_apply_all);
        assertNull(shown(ImageTrimFragment.class));
        assertEquals(30_000_000, photo1.getDuration());
        assertEquals(30_000_000, photo2.getDuration());
    }

    @Test
    public void photoDurationCancelAndLimits() throws Exception {
        MediaClip photo = addPhoto("p.png");
        openEditor();

        openClipTool(0, R.string.duration);
        ImageTrimFragment duration = shown(ImageTrimFragment.class);
        SeekBar slider = duration.getView().findViewById(R.id.duration_seek_bar);
        slider.setProgress(100);
        duration.onProgressChanged(slider, 100, true);
        click(duration, R.id.btn_cancel);
        assertNull(shown(ImageTrimFragment.class));
        assertEquals(4_000_000, photo.getDuration());

        // Indexes outside 0..295 stay at 0.5 s and 30 s.
        openClipTool(0, R.string.duration);
        duration = shown(ImageTrimFragment.class);
        duration.onProgressChanged(slider = duration.getView().findViewById(R.id.duration_seek_bar), 400, true);
        click(duration, R.id.btn_apply);
        assertEquals(30_000_000, photo.getDuration());
        openClipTool(0, R.string.duration);
        duration = shown(ImageTrimFragment.class);
        duration.onProgressChanged(duration.getView().findViewById(R.id.duration_seek_bar), -3, true);
        click(duration, R.id.btn_apply);
        assertEquals(500_000, photo.getDuration());
    }
}
