package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.copyRawVideo;
import static com.jalralin.instashot.TestSupport.dragAt;
import static com.jalralin.instashot.TestSupport.editorController;
import static com.jalralin.instashot.TestSupport.idle;
import static com.jalralin.instashot.TestSupport.presenter;
import static com.jalralin.instashot.TestSupport.probe;
import static com.jalralin.instashot.TestSupport.resetTapGuard;
import static com.jalralin.instashot.TestSupport.tapAt;
import static com.jalralin.instashot.TestSupport.tapClipTool;
import static com.jalralin.instashot.TestSupport.trackItem;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.event.SwitchMenuEvent;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.QAndAFragment;
import com.jalralin.instashot.fragment.video.AudioSelectionFragment;
import com.jalralin.instashot.fragment.video.VideoCropFragment;
import com.jalralin.instashot.fragment.video.VideoEditPreviewFragment;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.fragment.video.VideoRatioFragment;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoStickerFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.instashot.widget.ClipAdapter;
import com.jalralin.instashot.widget.PictureClip;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.utils.EventBusUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The editor with a project of two clips (as the gallery or a draft leaves it): both on
 * the timeline, play and pause, scrubbing, the tool menu, the clip menu (copy, delete, split), the
 * music track's item selected and trimmed, a clip trimmed by its border, the full-screen preview.
 * The clips are a small MP4 probed by the engine shim; the player is the clock stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {
    private Context context;
    private File clip1;
    private File clip2;
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File root = new File(context.getCacheDir(), "edit-test");
        root.mkdirs();
        clip1 = copyRawVideo(context, new File(root, "clip1.mp4"));
        clip2 = copyRawVideo(context, new File(root, "clip2.mp4"));
        MediaClipManager.getInstance(context).reset();
        com.jalralin.instashot.common.AudioClipManager.getInstance(context).cleanClips();
        // The tap guard keeps its last tap in a static; the clock starts again in each test.
        resetTapGuard();
        // An editor another test left open keeps no layout listener on the preview's viewport
        // (a singleton).
        com.jalralin.instashot.common.RenderViewport.getInstance(context).release();
        // No track item is left selected from another test (the panels' manager is a singleton).
        com.jalralin.track.utils.TrackClipManager.getInstance(context).setSelectedIndex(-1);
        // The project the gallery or a draft leaves: two probed clips.
        MediaClipManager manager = MediaClipManager.getInstance(context);
        manager.insertClip(0, probe(context, clip1));
        manager.insertClip(1, probe(context, clip2));
    }

    @After
    public void tearDown() throws Exception {
        awaitWorkers();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MediaClipManager.getInstance(context).reset();
    }

    /**
     * The editor as home opens it for the project (a draft continued).
     */
    private VideoEditActivity openEditor() {
        controller = editorController(context);
        editor = controller.get();
        idle(200);
        return editor;
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static long position() {
        return VideoPlayerPresenter.getInstance().getCurrentPosition();
    }

    @Test
    public void bothClipsOnTimelineAndPlayPauseScrub() {
        openEditor();
        MediaClipManager manager = MediaClipManager.getInstance(context);
        assertEquals(2, manager.getClipCount());
        assertEquals(2, MediaClipItemManager.getInstance().getClipItems().size());
        assertTrue(text(R.id.total_clips_duration).length() > 0);

        // Play advances the time display, pause stops it.
        editor.findViewById(R.id.video_edit_play).performClick();
        idle(1000);
        assertTrue(VideoPlayerPresenter.getInstance().isPlaying());
        long playing = position();
        assertTrue("position " + playing, playing > 500_000);
        String shown = text(R.id.current_position);
        assertNotEquals("", shown);

        editor.findViewById(R.id.video_edit_play).performClick();
        idle(300);
        assertFalse(VideoPlayerPresenter.getInstance().isPlaying());
        long paused = position();
        String pausedText = text(R.id.current_position);
        idle(1000);
        assertEquals(paused, position());
        assertEquals(pausedText, text(R.id.current_position));

        // Scrubbing the clip seek bar to 0.5 s into the second clip moves the player there.
        View seekBar = editor.findViewById(R.id.horizontal_clips_seekbar);
        presenter(editor).getSeekBarListener().onScrollIdle(seekBar, 1, 500_000);
        idle(600);
        long expected = manager.getClipStartTime(1) + 500_000;
        assertTrue("scrubbed to " + position(), Math.abs(position() - expected) < 50_000);
    }

    @Test
    public void eachToolOpensItsScreen() {
        shadowOf((Application) context).grantPermissions("android.permission.RECORD_AUDIO");
        openEditor();
        Map<Integer, Class<? extends Fragment>> tools = new LinkedHashMap<>();
        tools.put(3, VideoFilterFragment.class);
        tools.put(6, VideoTextFragment.class);
        tools.put(9, VideoCropFragment.class);
        tools.put(10, VideoTrimFragment.class);
        tools.put(13, AudioSelectionFragment.class);
        tools.put(16, VideoRatioFragment.class);
        tools.put(18, VideoSpeedFragment.class);
        tools.put(19, VideoStickerFragment.class);
        tools.put(21, QAndAFragment.class);
        tools.put(22, VideoVolumeFragment.class);
        tools.put(23, VideoRecordFragment.class);
        tools.put(24, VideoEffectFragment.class);
        for (Map.Entry<Integer, Class<? extends Fragment>> tool : tools.entrySet()) {
            EventBusUtils.getDefault().post(new SwitchMenuEvent(tool.getKey()));
            idle(600);
            assertTrue("tool " + tool.getKey() + " opens " + tool.getValue().getSimpleName(),
                    editor.hasFragment(tool.getValue()));
            editor.onBackPressed();
            idle(600);
            assertFalse(editor.hasFragment(tool.getValue()));
        }

        // Rotate acts on the clip under the playhead.
        MediaClip clip = MediaClipManager.getInstance(context).getClip(0);
        int rotation = clip.getRotation();
        EventBusUtils.getDefault().post(new SwitchMenuEvent(17));
        idle(600);
        assertEquals((rotation + 90) % 360, clip.getRotation());

        // A tap on the menu itself posts its tool's event.
        ViewGroup menu = editor.findViewById(R.id.video_tools_menu);
        menu.getChildAt(0).performClick();
        idle(600);
        assertTrue(editor.hasFragment(VideoTrimFragment.class));
    }

    @Test
    public void clipMenuCopiesDeletesAndSplits() {
        openEditor();
        MediaClipManager manager = MediaClipManager.getInstance(context);
        View seekBar = editor.findViewById(R.id.horizontal_clips_seekbar);

        // Selecting the first clip shows its menu.
        presenter(editor).getSeekBarListener().onClipSelected(seekBar, 0, 0);
        idle(300);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.clip_menu_layout).getVisibility());

        // The copy keeps the clip's store filter table.
        String lut = new File(context.getFilesDir(), "filters/film.png").getPath();
        manager.getClip(0).getFilterProperty().setLookupPath(lut);
        tapClipTool(editor, R.string.copy);
        assertEquals(3, manager.getClipCount());
        assertEquals(lut, manager.getClip(1).getFilterProperty().getLookupPath());
        assertEquals(3, MediaClipItemManager.getInstance().getClipItems().size());
        assertPlayerSpans(manager.getTotalDuration());

        presenter(editor).getSeekBarListener().onClipSelected(seekBar, 2, 0);
        tapClipTool(editor, R.string.delete);
        assertEquals(2, manager.getClipCount());

        // The last clip deleted with the playhead in it: the player keeps to the shorter project,
        // and the crop screen opens and closes on the clip under the playhead.
        presenter(editor).getSeekBarListener().onScrollIdle(seekBar, 1, 1_500_000);
        idle(600);
        presenter(editor).getSeekBarListener().onClipSelected(seekBar, 1, 0);
        tapClipTool(editor, R.string.delete);
        assertEquals(1, manager.getClipCount());
        presenter(editor).getSeekBarListener().onClipSelected(seekBar, 0, 0);
        tapClipTool(editor, R.string.fragment_crop_title);
        assertTrue(editor.hasFragment(VideoCropFragment.class));
        editor.onBackPressed();
        idle(600);
        assertFalse(editor.hasFragment(VideoCropFragment.class));
        assertTrue(position() <= manager.getTotalDuration());

        // Split a 4 s picture at the timeline's position, 1.5 s into it: each part keeps 1 s or more.
        controller.pause().stop().destroy();
        manager.reset();
        manager.insertClip(0, picture(4.0));
        manager.insertClip(1, probe(context, clip2));
        openEditor();
        seekBar = editor.findViewById(R.id.horizontal_clips_seekbar);
        presenter(editor).getSeekBarListener().onClipSelected(seekBar, 0, 0);
        idle(300);
        editor.setTrackPosition(0, 1_500_000);
        idle(600);
        long[] times = editor.getClipTimes();
        assertEquals(0, times[0]);
        long before = manager.getClip(0).getDuration();
        tapClipTool(editor, R.string.split);
        assertEquals(3, manager.getClipCount());
        assertEquals(times[1], manager.getClip(0).getDuration(), 20_000);
        assertEquals(before, manager.getClip(0).getDuration() + manager.getClip(1).getDuration(), 20_000);
        assertPlayerSpans(manager.getTotalDuration());
    }

    /**
     * The player holds the whole project after a copy or split: a seek just before its end lands
     * there.
     */
    private void assertPlayerSpans(long total) {
        idle(600);
        VideoPlayerPresenter.getInstance().seek(-1, total - 100_000, true);
        idle(600);
        assertEquals(total - 100_000, position());
    }

    /**
     * A picture clip of the given length in seconds.
     */
    private MediaClip picture(double seconds) {
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(new File(context.getCacheDir(), "picture.png").getPath());
        info.setImage(true);
        info.setWidth(320);
        info.setHeight(180);
        info.setDuration(seconds);
        MediaClip clip = new MediaClip();
        clip.setFileInfo(info);
        clip.updateDuration();
        return clip;
    }

    @Test
    public void borderDragTrimsTheClip() {
        openEditor();
        MediaClipManager manager = MediaClipManager.getInstance(context);
        MediaClip clip = manager.getClip(0);
        View strip = editor.findViewById(R.id.horizontal_clips_seekbar);
        float playhead = strip.getWidth() / 2f;
        float y = strip.getHeight() / 2f;

        // A tap on the first clip (it starts at the playhead) shows its border; its left handle,
        // just left of the playhead, is dragged 40 px (0.8 s) right.
        tapAt(strip, playhead + 40, y);
        assertEquals(0, editor.getSelectBorderDecoration().getSelectedIndex());
        dragAt(strip, playhead - 10, y, playhead + 30, false);
        assertEquals(800_000, clip.getStartTime());
        assertEquals(2_000_000, clip.getEndTime());
        assertEquals("Total 0:03.2", text(R.id.total_clips_duration));

        // The next drag is not blocked: the right handle (the clip now ends 1.2 s, 60 px, after
        // the playhead) 10 px left.
        dragAt(strip, playhead + 65, y, playhead + 55, false);
        assertEquals(1_800_000, clip.getEndTime());
        assertEquals("Total 0:03.0", text(R.id.total_clips_duration));

        // The strip, dragged 30 px back by a finger, shows the second clip's right border near its
        // right edge: dragged 20 px left, its end moves 0.4 s, the distance counted once.
        MediaClip second = manager.getClip(1);
        dragAt(strip, 40, y, 70, false);
        tapAt(strip, playhead + 100, y);
        assertEquals(1, editor.getSelectBorderDecoration().getSelectedIndex());
        float[] shown = clipTiles(strip, 1);
        assertTrue(shown[1] > strip.getWidth() * 0.85f);
        dragAt(strip, shown[1] + 4, y, shown[1] - 16, false);
        assertEquals(1_600_000, second.getEndTime());

        // The strip has scrolled with that drag. Tapped, the clip's left handle, where the clip's
        // left edge shows, is dragged 20 px (0.4 s) right.
        shown = clipTiles(strip, 1);
        tapAt(strip, shown[0] + 20, y);
        dragAt(strip, shown[0] - 4, y, shown[0] + 16, false);
        assertEquals(400_000, second.getStartTime());
    }

    /** Where the tiles of clip index show on the clip strip: the left of the first, the right of the last. */
    private static float[] clipTiles(View strip, int index) {
        RecyclerView tiles = (RecyclerView) strip;
        float[] shown = {Float.MAX_VALUE, 0};
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            TimestampClip item = ((ClipAdapter) tiles.getAdapter()).getItemAt(tiles.getChildAdapterPosition(tile));
            if (item != null && !(item instanceof PictureClip) && item.getTrackType() == index) {
                shown[0] = Math.min(shown[0], tile.getLeft());
                shown[1] = Math.max(shown[1], tile.getRight());
            }
        }
        return shown;
    }

    /**
     * A music clip on its track, selected by a tap, its end trimmed by its handle and moved by
     * a long press, each with a finger.
     */
    @Test
    public void musicTrackItemIsSelectedAndTrimmed() {
        openEditor();
        com.jalralin.instashot.common.AudioClip music = new com.jalralin.instashot.common.AudioClip(null);
        music.path = clip1.getPath();
        music.duration = 2_000_000;
        music.trimStart = 0;
        music.trimEnd = 2_000_000;
        music.startTime = 0;
        com.jalralin.event.AudioSelectedEvent event = new com.jalralin.event.AudioSelectedEvent(null, "");
        event.audioClip = music;
        // What the editor does with the music picker's event (posted on the bus).
        presenter(editor).onAudioAdded(event);
        idle(600);
        assertEquals(1, com.jalralin.instashot.common.AudioClipManager.getInstance(context).getClipCount());

        // A tap selects it on its track; from the playhead its start handle is dragged 40 px
        // (0.8 s) right, then 30 px (0.6 s) back out (to a µs), each time away from the middle.
        View panel = editor.findViewById(R.id.audio_track_panel);
        float[] item = trackItem(panel, 0, 0);
        tapAt(panel, (item[0] + item[1]) / 2, item[2]);
        assertEquals(0, com.jalralin.track.utils.TrackClipManager.getInstance(context).getSelectedIndex());
        item = trackItem(panel, 0, 0);
        dragAt(panel, item[0] + 2, item[2], item[0] + 42, false);
        assertEquals(800_000, music.startTime);
        assertEquals(1_200_000, music.getEndTime() - music.startTime);
        item = trackItem(panel, 0, 0);
        dragAt(panel, item[0] - 2, item[2], item[0] - 32, false);
        assertEquals(200_000, music.startTime, 1);
        assertEquals(1_800_000, music.getEndTime() - music.startTime, 1);

        // Held and dragged 20 px (0.4 s) right, it starts later and keeps its length.
        item = trackItem(panel, 0, 0);
        dragAt(panel, item[0] + 10, item[2], item[0] + 30, true);
        assertEquals(600_000, music.startTime, 1);
        assertEquals(1_800_000, music.getEndTime() - music.startTime, 1);
    }

    @Test
    public void fullScreenPreviewOpensAndCloses() {
        openEditor();
        editor.findViewById(R.id.preview_zoom_in).performClick();
        idle(300);
        assertTrue(editor.hasFragment(VideoEditPreviewFragment.class));
        editor.onBackPressed();
        idle(300);
        assertFalse(editor.hasFragment(VideoEditPreviewFragment.class));
    }

    @Test
    public void newProjectShowsTheGallery() {
        MediaClipManager.getInstance(context).reset();
        Intent intent = new Intent(context, VideoEditActivity.class)
                .putExtra("Key.Show.File.Selection", true);
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        editor = controller.get();
        idle(200);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(VideoSelectionFragment.class.getName()));
    }
}
