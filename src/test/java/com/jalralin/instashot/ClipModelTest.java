package com.jalralin.instashot;

import static com.jalralin.instashot.TestSupport.awaitWorkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipTrimUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.TransitionManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.workspace.VideoWorkspace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The clip model the jobs rest on: a clip's length from its trim and speed, where each clip sits
 * on the timeline around its transitions, the transitions kept in bounds as clips are added,
 * removed and moved, audio clips' trim, and a project saved as JSON and opened again. Times in µs.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipModelTest {
    private Context context;
    private File root;
    private MediaClipManager clips;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        root = new File(context.getCacheDir(), "clip-model");
        root.mkdirs();
        AppPreferences.setSavePath(context, root.getPath());
        clips = MediaClipManager.getInstance(context);
        clips.reset();
        AudioClipManager.getInstance(context).cleanClips();
    }

    @After
    public void tearDown() throws Exception {
        awaitWorkers();
        clips.reset();
        AudioClipManager.getInstance(context).cleanClips();
    }

    /**
     * A 320x180 video of the given length, as the probe describes a file.
     */
    private MediaClip video(String name, double seconds) {
        File file = new File(root, name);
        FileUtils.writeText(file.getPath(), "video");
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(file.getPath());
        info.setWidth(320);
        info.setHeight(180);
        info.setDuration(seconds);
        MediaClip clip = new MediaClip();
        clip.setFileInfo(info);
        return clip;
    }

    /**
     * A transition of the given length (mode 101, "mix") out of the clip.
     */
    private static void transition(MediaClip clip, long duration) {
        OverlapInfo info = new OverlapInfo();
        info.setDuration(duration);
        info.setModeAndNoTrackCross(101, false);
        clip.setOverlapInfo(info);
    }

    private void add(MediaClip... list) {
        for (MediaClip clip : list) {
            clips.insertClip(clips.getClipCount(), clip);
        }
    }

    @Test
    public void trimmedLengthFollowsSpeedAndKeepsTheTransitionInBounds() {
        MediaClip a = video("a.mp4", 6);
        MediaClip b = video("b.mp4", 6);
        add(a, b);

        assertTrue(clips.trimClip(a, 1_000_000, 5_000_000));
        assertEquals(4_000_000, a.getDuration());
        assertEquals(10_000_000, clips.getTotalDuration());
        // Shorter than the shortest clip (0.2 s), before the file or past its end: refused.
        assertFalse(clips.trimClip(a, 1_000_000, 1_100_000));
        assertFalse(clips.trimClip(a, -1, 2_000_000));
        assertFalse(clips.trimClip(a, 1_000_000, 6_500_000));
        assertEquals(1_000_000, a.getStartTime());
        assertEquals(5_000_000, a.getEndTime());

        // 4 s allow a transition of (4 - 0.5) / 2 s, in 0.1 s steps: 1.7 s.
        transition(a, 1_500_000);
        clips.updateTotalDuration();
        assertEquals(8_500_000, clips.getTotalDuration());

        // Twice as fast: 2 s on the timeline, which allow only 0.7 s of transition.
        clips.setClipSpeed(a, 2f);
        assertEquals(2_000_000, a.getDuration());
        assertEquals(700_000, a.getOverlapInfo().getDuration());
        assertEquals(2_000_000 + 6_000_000 - 700_000, clips.getTotalDuration());
    }

    @Test
    public void clipsMeetHalfwayThroughTheirTransitions() {
        MediaClip a = video("a.mp4", 6);
        MediaClip b = video("b.mp4", 6);
        MediaClip c = video("c.mp4", 4);
        add(a, b, c);
        transition(a, 1_000_000);
        transition(b, 500_000);
        clips.updateTotalDuration();
        TransitionManager transitions = TransitionManager.getInstance();
        transitions.init(context);

        assertEquals(16_000_000 - 1_500_000, clips.getTotalDuration());
        // Each transition is shared half and half by its two clips.
        assertEquals(0, clips.getClipStartTime(0));
        assertEquals(5_500_000, clips.getClipStartTime(1));
        assertEquals(10_750_000, clips.getClipStartTime(2));
        assertEquals(clips.getTotalDuration(), clips.getClipEndTime(2));
        assertEquals(0, clips.getClipIndexAt(5_499_999));
        assertEquals(1, clips.getClipIndexAt(5_500_000));
        assertEquals(2, clips.getClipIndexAt(14_500_000));
        assertEquals(-1, clips.getClipIndexAt(14_500_001));

        // A clip starts playing where the transition into it begins, and that transition ends
        // where the clip before it ends.
        assertEquals(5_000_000, b.getTimestamp());
        assertEquals(10_500_000, c.getTimestamp());
        assertEquals(b.getTimestamp(), transitions.getStartTime(0));
        assertEquals(a.getTimestamp() + a.getDuration(), transitions.getEndTime(0));
        assertEquals(c.getTimestamp(), transitions.getStartTime(1));
        assertEquals(b.getTimestamp() + b.getDuration(), transitions.getEndTime(1));
    }

    @Test
    public void addingRemovingAndMovingClipsKeepTransitionsWithinTheirNeighbours() {
        MediaClip a = video("a.mp4", 6);
        MediaClip b = video("b.mp4", 6);
        MediaClip c = video("c.mp4", 3);
        add(a, b, c);
        transition(a, 2_500_000);
        transition(b, 1_000_000);
        clips.updateTotalDuration();

        // Without b, a leads into c, whose 3 s allow 1.2 s.
        clips.removeClip(1);
        assertEquals(2, clips.getClipCount());
        assertEquals(1_200_000, a.getOverlapInfo().getDuration());
        assertEquals(6_000_000 + 3_000_000 - 1_200_000, clips.getTotalDuration());

        // A 2 s clip put between them allows 0.7 s.
        MediaClip d = video("d.mp4", 2);
        clips.insertClip(1, d);
        assertSame(d, clips.getClip(1));
        assertEquals(700_000, a.getOverlapInfo().getDuration());
        assertEquals(11_000_000 - 700_000, clips.getTotalDuration());

        // Moved to the end, a is the last clip: it leads into nothing.
        clips.moveClip(0, 2);
        assertSame(d, clips.getClip(0));
        assertSame(c, clips.getClip(1));
        assertSame(a, clips.getClip(2));
        assertEquals(0, a.getOverlapInfo().getDuration());
        assertEquals(11_000_000, clips.getTotalDuration());
        assertEquals(5_000_000, clips.getClipStartTime(2));
    }

    @Test
    public void movingAClipOnLetsItsNeighbourLeadIntoTheNextClip() {
        MediaClip a = video("a.mp4", 6);
        MediaClip b = video("b.mp4", 6);
        MediaClip c = video("c.mp4", 2);
        MediaClip d = video("d.mp4", 6);
        add(a, b, c, d);
        transition(a, 1_500_000);
        clips.updateTotalDuration();

        // b moves to the end; a now leads into the 2 s clip c, which allows 0.7 s.
        clips.moveClip(1, 3);
        assertSame(c, clips.getClip(1));
        assertEquals(700_000, a.getOverlapInfo().getDuration());
        assertEquals(20_000_000 - 700_000, clips.getTotalDuration());
    }

    /**
     * A music clip placed at start, playing from trimStart to trimEnd of a 4 s file.
     */
    private AudioClip music(String name, long start, long trimStart, long trimEnd, int row) {
        AudioClip clip = new AudioClip(null);
        clip.path = new File(root, name).getPath();
        FileUtils.writeText(clip.path, "audio");
        clip.duration = 4_000_000;
        clip.startTime = start;
        clip.trimStart = trimStart;
        clip.trimEnd = trimEnd;
        clip.row = row;
        return clip;
    }

    @Test
    public void audioClipsPlayTheirTrimmedPartAtTheirSpeed() {
        AudioClip tune = music("tune.wav", 2_000_000, 1_000_000, 3_000_000, 0);
        tune.speed = 2f;
        assertEquals(1_000_000, tune.getDuration());
        assertEquals(3_000_000, tune.getEndTime());

        AudioClip intro = music("intro.wav", 0, 0, 1_000_000, 0);
        AudioClip voice = music("voice.wav", 500_000, 0, 2_000_000, 1);
        AudioClipManager audio = AudioClipManager.getInstance(context);
        audio.addClip(tune);
        audio.addClip(intro);
        audio.addClip(voice);
        // Track by track, each track in time order; at 2.5 s one clip plays on each track.
        assertEquals(Arrays.asList(intro, tune, voice), audio.getSortedClips());
        List<com.jalralin.instashot.common.AudioClip> playing = audio.getClipsAt(2_500_000);
        assertEquals(Arrays.asList(tune, voice), playing);

        // Trimmed down to its 1 s, the clip keeps the fade of the trimmed side and gives the
        // other the rest.
        tune.fadeInDuration = 800_000;
        tune.fadeOutDuration = 600_000;
        assertTrue(ClipTrimUtils.clampClipDuration(true, tune, Long.MAX_VALUE));
        assertEquals(800_000, tune.fadeInDuration);
        assertEquals(200_000, tune.fadeOutDuration);
        tune.fadeOutDuration = 600_000;
        assertTrue(ClipTrimUtils.clampClipDuration(false, tune, Long.MAX_VALUE));
        assertEquals(400_000, tune.fadeInDuration);
        assertEquals(600_000, tune.fadeOutDuration);
    }

    @Test
    public void projectComesBackFromItsSavedJson() {
        MediaClip a = video("a.mp4", 6);
        MediaClip b = video("b.mp4", 4);
        add(a, b);
        clips.trimClip(a, 1_000_000, 5_000_000);
        clips.setClipSpeed(b, 2f);
        transition(a, 600_000);
        clips.updateTotalDuration();
        long total = clips.getTotalDuration();
        assertEquals(4_000_000 + 2_000_000 - 600_000, total);
        AudioClip tune = music("tune.wav", 1_000_000, 500_000, 2_500_000, 0);
        tune.fadeInDuration = 300_000;
        tune.volume = 0.5f;
        AudioClipManager.getInstance(context).addClip(tune);

        assertTrue(new VideoWorkspace(context).saveWorkspace());
        clips.reset();
        AudioClipManager.getInstance(context).cleanClips();
        assertEquals(1, new VideoWorkspace(context).openWorkspace());

        assertEquals(2, clips.getClipCount());
        MediaClip first = clips.getClip(0);
        MediaClip second = clips.getClip(1);
        assertEquals(a.getFilePath(), first.getFilePath());
        assertEquals(1_000_000, first.getStartTime());
        assertEquals(5_000_000, first.getEndTime());
        assertEquals(101, first.getOverlapInfo().getMode());
        assertEquals(600_000, first.getOverlapInfo().getDuration());
        assertEquals(2f, second.getSpeed(), 0f);
        assertEquals(2_000_000, second.getDuration());
        assertEquals(total, clips.getTotalDuration());
        assertEquals(3_700_000, clips.getClipStartTime(1));

        AudioClipManager audio = AudioClipManager.getInstance(context);
        assertEquals(1, audio.getClipCount());
        AudioClip back = audio.getClip(0);
        assertEquals(tune.path, back.path);
        assertEquals(1_000_000, back.startTime);
        assertEquals(500_000, back.trimStart);
        assertEquals(2_500_000, back.trimEnd);
        assertEquals(300_000, back.fadeInDuration);
        assertEquals(0.5f, back.volume, 0f);
    }
}
