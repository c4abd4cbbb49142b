/*
 * Drives the video editor under Robolectric through its music features and checks the project's
 * audio clips and the audio databases afterwards. setUp points the save path at a cache folder,
 * clears the process-wide singletons and clip managers and puts one probed video clip into the
 * project so the editor opens with content. Store tests start an HttpServer on the loopback that
 * serves a config JSON and two generated WAVs, point the StoreServerUrl preference at it and wait
 * until the client lists the album. Taps, drags and slides go through helpers that idle the main
 * looper afterwards, and waitFor polls conditions that depend on other threads. tearDown waits for
 * workers, destroys the editor, stops the server and resets the singletons so the next test starts
 * fresh.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.copy;
import static com.jalralin.instashot.TestSupport.copyRawVideo;
import static com.jalralin.instashot.TestSupport.dragAt;
import static com.jalralin.instashot.TestSupport.editorController;
import static com.jalralin.instashot.TestSupport.idle;
import static com.jalralin.instashot.TestSupport.presenter;
import static com.jalralin.instashot.TestSupport.probe;
import static com.jalralin.instashot.TestSupport.resetTapGuard;
import static com.jalralin.instashot.TestSupport.setStatic;
import static com.jalralin.instashot.TestSupport.tapAt;
import static com.jalralin.instashot.TestSupport.tapTool;
import static com.jalralin.instashot.TestSupport.trackItem;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.event.SwitchMenuEvent;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.AudioFavoriteFragment;
import com.jalralin.instashot.fragment.video.AudioSelectionFragment;
import com.jalralin.instashot.fragment.video.VideoAudioFadeFragment;
import com.jalralin.instashot.fragment.video.VideoAudioMarkFragment;
import com.jalralin.instashot.fragment.video.VideoAudioTrimFragment;
import com.jalralin.instashot.fragment.video.VideoAudioVolumeFragment;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.widget.BaseAudioCutSeekBar;
import com.jalralin.mvp.presenter.ClipThumbnails;
import com.jalralin.mvp.presenter.MediaItemDbHelper;
import com.jalralin.mvp.presenter.SelectionPresenter;
import com.jalralin.mvp.view.ClipListView;
import com.jalralin.room.AudioDao;
import com.jalralin.room.FavoriteDatabase;
import com.jalralin.room.entity.AudioItem3;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * In the editor: the music screen with an album of a local store server (a track
 * previewed, trimmed and used; a locked one refused without Pro; favourites; recent audio), a
 * video's audio extracted into the extracted list, the music clip tools (volume, fades, beat
 * marks, trim) and a voice-over recording. Tracks are small WAV files the test writes (the video
 * with a sound track is a 9 KB MP4 among the test resources); the engine shim probes them, the
 * player is the clock stand-in, the microphone Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * The store config the server returns: one music album, id fixture, after an entry that holds
     * only a version; its two tracks name source paths that the server maps in served.
     */
    private static final String CONFIG = "{\"version\": 3, \"category\": {"
            + "\"filter\": [], \"font\": [],"
            + "\"music\": [{\"version\": 1}, {\"sourceType\": 0, \"id\": \"fixture\", \"album\": \"Fixture\","
            + "  \"title\": \"Fixture Album\", \"artist\": \"Test Band\", \"cover\": \"album_cover_calm\","
            + "  \"site\": \"\", \"startVersion\": 1, \"nameFormat\": \"%s\", \"musics\": ["
            // The default album's tracks (album.instashot.N) are free; any other track is locked.
            + "  {\"musicId\": \"album.instashot.0\", \"source\": \"albums/fixture/first_tone.wav\","
            + "   \"name\": \"First Tone\", \"duration\": \"00:02\", \"drawableImage\": \"album_cover_calm\"},"
            + "  {\"musicId\": \"fixture_locked\", \"source\": \"albums/fixture/second_tone.wav\","
            + "   \"name\": \"Second Tone\", \"duration\": \"00:02\", \"drawableImage\": \"album_cover_calm\"}]}],"
            + "\"music_effect\": [], \"color\": [], \"help\": [], \"video_effect\": [], \"transition\": []}}";

    private Application context;
    private File root;
    private HttpServer server;
    /**
     * Synchronized because the server's handler reads it on the server's threads while the test
     * thread fills it.
     */
    private final Map<String, byte[]> served = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /**
     * Kept so tearDown can take the editor down; it stays null in a test that never opens the
     * editor.
     */
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        root = new File(context.getCacheDir(), "music-test");
        root.mkdirs();
        AppPreferences.setSavePath(context, root.getPath());
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared before anything opens, so the getInstance calls below create new objects for
        // this test's application.
        resetSingletons();
        // Cleared here and again before every click in this class.
        resetTapGuard();
        AudioClipManager.getInstance(context).cleanClips();
        RecordClipManager.getInstance(context).reset();
        MediaClipManager.getInstance(context).reset();
        File video = copyRawVideo(context, new File(root, "clip.mp4"));
        // The copied video is probed into a clip and placed first, so the editor has a project to
        // open.
        MediaClipManager.getInstance(context).insertClip(0, probe(context, video));
    }

    @After
    public void tearDown() throws Exception {
        // Workers finish before the editor goes, so none of them runs against a destroyed
        // activity.
        awaitWorkers();
        if (controller != null) {
            // The lifecycle is taken down in order from the resumed state that editorController
            // left.
            controller.pause().stop().destroy();
        }
        if (server != null) {
            // Stops at once, without a grace period.
            server.stop(0);
        }
        // Cleared so a microphone source set by the recording test does not carry over into later
        // tests.
        ShadowAudioRecord.clearSource();
        AudioClipManager.getInstance(context).cleanClips();
        MediaClipManager.getInstance(context).reset();
        resetSingletons();
    }

    /**
     * The store client and the audio databases are one per process; each test opens them again
     * for its own application.
     */
    private static void resetSingletons() throws Exception {
        // The names must match the private static fields exactly; setStatic sets them through
        // reflection and each is recreated on next use.
        setStatic(OnlineStoreClient.class, "instance", null);
        setStatic(MediaItemDbHelper.class, "sDao", null);
        setStatic(FavoriteDatabase.class, "sInstance", null);
        setStatic(AudioDao.class, "sInstance", null);
    }

    /**
     * A mono 16-bit WAV of a tone.
     */
    private static byte[] wave(double seconds, double frequency) {
        int rate = 8000;
        // Samples are whole: 2.0 s at 8000 Hz gives 16000 samples and 32000 data bytes.
        int samples = (int) (seconds * rate);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dataSize = samples * 2;
        writeText(out, "RIFF");
        // The RIFF size counts every byte after this field: 36 header bytes (WAVE, the fmt chunk's
        // 8-byte head and 16-byte body, the data head) plus the data, such as 32036 for 2 s.
        writeInt(out, 36 + dataSize, 4);
        writeText(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        // Format 1 (PCM), then 1 channel.
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        // Byte rate is rate times 2 bytes a sample, 16000 for 8000 Hz mono 16-bit; block align is
        // 2 and bits per sample 16.
        writeInt(out, rate * 2, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        writeText(out, "data");
        writeInt(out, dataSize, 4);
        for (int i = 0; i < samples; i++) {
            // An amplitude of 12000 keeps the samples inside the signed 16-bit range; writeInt
            // stores the low two bytes, so negative samples come out in two's complement.
            writeInt(out, (int) (Math.sin(2 * Math.PI * frequency * i / rate) * 12000), 2);
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so shifting by 8 times i
            // writes the value little-endian, as WAV needs.
            out.write(value >> (8 * i));
        }
    }

    /**
     * Every file written here is a 440 Hz tone; only its length varies.
     */
    private File writeWave(String name, double seconds) throws Exception {
        File file = new File(root, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wave(seconds, 440));
        }
        return file;
    }

    /**
     * The store server on this machine, named by the "StoreServerUrl" setting, with the album's
     * two tracks.
     */
    private void startStoreServer() throws Exception {
        // Keys are request paths; the config's track sources are resolved under the same root.
        served.put("/store_config_android.json", CONFIG.getBytes(StandardCharsets.UTF_8));
        served.put("/albums/fixture/first_tone.wav", wave(2.0, 440));
        served.put("/albums/fixture/second_tone.wav", wave(2.0, 660));
        // Port 0 lets the system pick a free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is looked up, so a query string does not matter; an unknown path gets
            // 404 with -1, meaning no body.
            byte[] body = served.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Each exchange is closed after its response so the connection is released.
            exchange.close();
        });
        server.start();
        // The trailing slash lets the config's relative sources, such as
        // albums/fixture/first_tone.wav, be appended to this URL.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // commit writes at once, so the client reads the new URL on its next request.
        AppPreferences.getPreferences(context).edit().putString("StoreServerUrl", url).commit();
        // What the program's start asks for.
        OnlineStoreClient.getInstance().updateConfigInBackground();
        // The update runs in the background; waiting until the client's list for 5 starts with
        // fixture makes the album present before any screen opens.
        waitFor(() -> !OnlineStoreClient.getInstance().getElements(5).isEmpty()
                && OnlineStoreClient.getInstance().getElements(5).get(0).getId().equals("fixture"));
    }

    private VideoEditActivity openEditor() {
        controller = editorController(context);
        editor = controller.get();
        // Lets the work the editor posts while starting run before tests touch it.
        idle(200);
        return editor;
    }

    /**
     * Runs the main looper until the condition holds (work comes back from other threads).
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of real time; each round sleeps 20 ms, then runs the main looper so
        // results posted back from other threads are delivered.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Fragments are added with their class name as tag; an absent fragment gives null, and one
        // of another type makes the cast throw.
        return type.cast(editor.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private Fragment child(Fragment parent, Class<?> type) {
        return parent.getChildFragmentManager().findFragmentByTag(type.getName());
    }

    private void click(View view) throws Exception {
        // performClick is true only when a click listener ran, so a view with no listener fails
        // the test.
        resetTapGuard();
        assertTrue(view.performClick());
        idle(600);
    }

    /**
     * A tap on the row at position of a list (laid out first).
     */
    private void clickRow(RecyclerView list, int position) throws Exception {
        // A row's holder exists only after the list has laid it out, which may need several looper
        // rounds.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static Object presenterOf(Fragment fragment) throws Exception {
        // The presenter is a private field of MvpVideoFragment, so reading it works for any
        // fragment that extends that class.
        Field field = com.jalralin.instashot.fragment.video.MvpVideoFragment.class.getDeclaredField("presenter");
        field.setAccessible(true);
        return field.get(fragment);
    }

    /**
     * The music screen from the editor's music tool, on its albums page.
     */
    private AudioSelectionFragment openMusicScreen() throws Exception {
        // The event goes on the program's default bus and idling lets the fragment transaction run
        // before the fragment is looked up by tag.
        EventBusUtils.getDefault().post(new SwitchMenuEvent(13));
        idle(800);
        AudioSelectionFragment music = fragment(AudioSelectionFragment.class);
        // The latest toast is part of the message, so a failure shows what the editor reported
        // instead of opening the screen.
        assertNotNull("music screen, toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), music);
        return music;
    }

    /**
     * The album's track at position, picked on the album's page: downloaded from the store, then
     * previewed (probed and played) in the panel.
     */
    private void pickAlbumTrack(AudioSelectionFragment music, int position, String name) throws Exception {
        View view = music.getView();
        // Row 1 of the wall is the fixture album; row 0 is the favourites entry, as the favourites
        // test shows.
        clickRow((RecyclerView) view.findViewById(R.id.audio_wall_recycler_view), 1);
        RecyclerView tracks = view.findViewById(R.id.details_recycler_view);
        assertNotNull("the album's tracks are shown", tracks);
        clickRow(tracks, position);
        TextView title = view.findViewById(R.id.play_music_name);
        // Waits until the panel names the track and the presenter reports a play state of 3;
        // position counts the album's tracks in config order, 0 for First Tone and 1 for Second
        // Tone.
        waitFor(() -> name.contentEquals(title.getText())
                && ((com.jalralin.mvp.presenter.AudioSelectionPresenter) presenterOf(music)).getPlayState() == 3);
    }

    /**
     * The user's tap on the middle of a view, as the window gets it (after the next frame's layout):
     * a view over it takes it first.
     */
    private void tapOn(View view) {
        View window = editor.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        // Measuring and laying out the decor view at its current size makes getLocationInWindow
        // reflect the latest layout.
        window.layout(0, 0, window.getWidth(), window.getHeight());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap is sent to the window, so the view on top at that point gets it first; a view at
        // (100, 400) sized 200x80 is tapped at (200, 440).
        tapAt(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Down, two moves and up, 50 ms apart at the view's vertical centre, with the first move
        // halfway, so the view sees a real drag rather than a jump.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * The start handle of a cut bar dragged to a share of its length.
     */
    private static void dragStartHandle(BaseAudioCutSeekBar bar, float progress) {
        // The handle is taken as 3 dp wide; at density 2.0 that is 6 px, and the finger starts and
        // ends 3 px past the progress point to stay on the handle.
        float handle = bar.getResources().getDisplayMetrics().density * 3;
        drag(bar, bar.progressToX(0) + handle / 2, bar.progressToX(progress) + handle / 2);
    }

    @Test
    public void albumTrackIsPreviewedTrimmedAndUsed() throws Exception {
        // The server comes first so the album is listed before the music screen opens.
        startStoreServer();
        openEditor();
        AudioSelectionFragment music = openMusicScreen();
        pickAlbumTrack(music, 0, "First Tone");
        View view = music.getView();
        // The test expects the download in the sound directory under the track's name in lower
        // case, with a .wav ending.
        File track = new File(AppUtils.getSoundDirectory(context), "first tone.wav");
        assertTrue("downloaded from the store", track.isFile());

        // The waveform arrives; the start handle is dragged to a quarter of the track.
        BaseAudioCutSeekBar cutBar = view.findViewById(R.id.audio_cut_seek_bar);
        // The bar is shown once the waveform is ready, and progressToX needs a laid-out width.
        waitFor(() -> cutBar.getVisibility() == View.VISIBLE && cutBar.getWidth() > 0);
        dragStartHandle(cutBar, 0.25f);
        idle(300);

        click(view.findViewById(R.id.playback_use));
        waitFor(() -> AudioClipManager.getInstance(context).getClipCount() == 1);
        AudioClip clip = AudioClipManager.getInstance(context).getClip(0);
        assertEquals(track.getPath(), clip.path);
        // Times are microseconds: the 2 s track is 2,000,000 within 50 ms, and a quarter of it,
        // 500,000, within 60 ms to allow for pixel rounding.
        assertEquals(2_000_000, clip.duration, 50_000);
        assertEquals(500_000, clip.trimStart, 60_000);
        // Only the start was dragged, so the trim still ends at the track's end.
        assertEquals(clip.duration, clip.trimEnd);
        idle(600);
        assertFalse("the music screen closes", editor.hasFragment(AudioSelectionFragment.class));

        // The track used is among the recent audio now.
        List<AudioItem3> recent = readRecent();
        assertEquals(1, recent.size());
        assertEquals(track.getPath(), recent.get(0).path);
    }

    @Test
    public void lockedTrackIsRefusedWithoutPro() throws Exception {
        startStoreServer();
        openEditor();
        AudioSelectionFragment music = openMusicScreen();
        // Position 1 is the track outside the default album, which the config marks as locked.
        pickAlbumTrack(music, 1, "Second Tone");

        // No Pro and the track's lock flag set: the first two uses ask for a rewarded ad, which
        // the ad stand-in never gives; the third offers the unlock dialog. Nothing is used.
        View use = music.getView().findViewById(R.id.playback_use);
        // Each of the three taps is checked on its own: nothing used and no ad progress showing.
        for (int i = 0; i < 3; i++) {
            click(use);
            idle(400);
            assertEquals(0, AudioClipManager.getInstance(context).getClipCount());
            assertEquals(View.GONE, editor.findViewById(R.id.watch_ad_progressbar_layout).getVisibility());
        }
        // After the third tap the unlock dialog is present, looked up by its class name.
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(
                com.jalralin.instashot.fragment.DownloadMusicDialogFragment.class.getName()));
        assertTrue(editor.hasFragment(AudioSelectionFragment.class));
    }

    @Test
    public void favouritesToggleAndList() throws Exception {
        startStoreServer();
        openEditor();
        AudioSelectionFragment music = openMusicScreen();
        pickAlbumTrack(music, 0, "First Tone");
        View view = music.getView();

        click(view.findViewById(R.id.play_music_favorite));
        // The database write happens off the main thread, hence the wait.
        waitFor(() -> FavoriteDatabase.getInstance(context).getCount() == 1);
        idle(300);

        // Back to the albums page: the favourites entry counts one and lists the track.
        editor.onBackPressed();
        idle(600);
        RecyclerView wall = view.findViewById(R.id.audio_wall_recycler_view);
        // Row 0 is the favourites entry, whose count text must read 1.
        waitFor(() -> wall.findViewHolderForAdapterPosition(0) != null && "1".contentEquals(
                ((TextView) wall.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite_count)).getText()));
        clickRow(wall, 0);
        // The favourites list is a child fragment of the music screen, tagged with its class name.
        Fragment favourites = child(music, AudioFavoriteFragment.class);
        assertNotNull(favourites);
        RecyclerView list = favourites.getView().findViewById(R.id.favorite_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Tapping the row previews the track again, so the panel's favourite button acts on it.
        clickRow(list, 0);

        // Toggled off in the panel: gone from the database and from the list.
        click(view.findViewById(R.id.play_music_favorite));
        waitFor(() -> FavoriteDatabase.getInstance(context).getCount() == 0);
        // The list follows the database and drops the row too.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * The recent audio as the program reads it (newest first).
     */
    private List<AudioItem3> readRecent() throws Exception {
        List<AudioItem3> result = new ArrayList<>();
        // A one-element array lets the anonymous callback set a flag that waitFor can see.
        boolean[] done = new boolean[1];
        // An empty ClipListView and ClipThumbnails are enough, since only the presenter's
        // recent-audio database side is used.
        SelectionPresenter reader = new SelectionPresenter(context, new RecentView(), new ClipThumbnails() {
        });
        reader.prepareCover(new MediaItemDbHelper.QueryAllCallback() {
            @Override
            public void queryAll(List<AudioItem3> list) {
                result.addAll(list);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return result;
    }

    /**
     * No-op view; none of its callbacks matter for reading or writing recent audio.
     */
    private static class RecentView implements ClipListView {
        @Override
        public void setClipDuration(int position) {
        }

        @Override
        public void setClipSelected(int count, boolean allSelected) {
        }
    }

    @Test
    public void twoRecentItemsAreDeleted() throws Exception {
        // Three tracks used earlier.
        SelectionPresenter writer = new SelectionPresenter(context, new RecentView(), new ClipThumbnails() {
        });
        for (int i = 0; i < 3; i++) {
            AudioItem3 item = new AudioItem3();
            // Each is a 1 s tone, 8000 samples long.
            item.path = writeWave("recent" + i + ".wav", 1.0).getPath();
            item.name = "Recent " + i;
            item.duration = "00:01";
            writer.applyCover(item);
            // A copy the lambda can capture, since i changes; waiting for each count keeps the
            // three writes in order.
            int count = i + 1;
            waitFor(() -> readRecent().size() == count);
        }

        openEditor();
        AudioSelectionFragment music = openMusicScreen();
        View view = music.getView();
        click(view.findViewById(R.id.audio_tab_my_music));
        RecyclerView list = view.findViewById(R.id.recent_recycler_view);
        // The my-music tab shows all three recent items.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        click(view.findViewById(R.id.recent_edit));
        // Newest first, so rows 0 and 1 are recent2 and recent1, and recent0 is the one left.
        clickRow(list, 0);
        clickRow(list, 1);
        // The counter's text is compared in the test's default locale.
        assertEquals("2 selected", ((TextView) view.findViewById(R.id.recent_selected_count)).getText().toString());
        click(view.findViewById(R.id.recent_delete));
        // The adapter drops the rows at once, while the database catches up afterwards.
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> readRecent().size() == 1);
        assertEquals(new File(root, "recent0.wav").getPath(), readRecent().get(0).path);
    }

    @Test
    public void videoAudioIsExtractedIntoTheConvertedList() throws Exception {
        openEditor();
        AudioSelectionFragment music = openMusicScreen();
        View view = music.getView();
        click(view.findViewById(R.id.audio_tab_my_music));
        click(view.findViewById(R.id.my_audio_tab_converted));
        // Opens the video picker for extraction.
        click(view.findViewById(R.id.convert_extract));

        // The video picker: its "more" opens the system picker, which hands back a video.
        click(editor.findViewById(R.id.moreWallImageView));
        // The picker was started for a result; receiveResult hands back the copied resource as a
        // file URI, as the system picker would.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        File video = copy(MusicTest.class.getResourceAsStream("/music/video_with_audio.mp4"), new File(root, "holiday.mp4"));
        shadowOf((Activity) editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        RecyclerView list = view.findViewById(R.id.convert_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The extracted audio is recorded in the audio DAO; the list and the database are each
        // waited for.
        waitFor(() -> AudioDao.getInstance(context).getAll().size() == 1);
        File audio = new File(AudioDao.getInstance(context).getAll().get(0).filePath);
        assertTrue(audio.isFile() && audio.length() > 0);
        // The engine must be able to read the extracted file as audio.
        assertNotNull(VideoEditor.getAudioInfo(context, audio.getPath()));
        // The extracted track is previewed in the panel.
        TextView title = view.findViewById(R.id.play_music_name);
        assertEquals(AudioDao.getInstance(context).getAll().get(0).fileName, title.getText().toString());
    }

    /**
     * A music clip of 2 s on the project, selected on its track: the music menu shows.
     */
    private AudioClip addSelectedMusic() throws Exception {
        // Times are microseconds: 2,000,000 matches the 2 s tone, untrimmed and placed at the
        // project's start.
        AudioClip music = new AudioClip(null);
        music.path = writeWave("music.wav", 2.0).getPath();
        music.duration = 2_000_000;
        music.trimStart = 0;
        music.trimEnd = 2_000_000;
        music.startTime = 0;
        // The selected event is what the music screen posts when a track is used; here it carries
        // the clip directly.
        AudioSelectedEvent event = new AudioSelectedEvent(null, "");
        event.audioClip = music;
        EventBusUtils.getDefault().post(event);
        idle(600);
        // Selecting the clip shows the music menu that clickMusicTool uses.
        selectMusic(music);
        return music;
    }

    private void selectMusic(AudioClip music) throws Exception {
        TrackAdapter<AudioClip> track = presenter(editor).getAudioTrackListener();
        // A click on the only music clip, as its track would report it, so the selected index must
        // be 0.
        track.onClipClicked(editor.findViewById(R.id.audio_track_panel), music, true, 0);
        idle(300);
        assertEquals(0, TrackClipManager.getInstance(context).getSelectedIndex());
    }

    /**
     * The tool of the music menu with that id.
     */
    private void clickMusicTool(int id) throws Exception {
        ViewGroup menuLayout = editor.findViewById(R.id.clip_menu_layout);
        assertEquals(View.VISIBLE, menuLayout.getVisibility());
        // The tool list is the menu layout's last child.
        RecyclerView menu = (RecyclerView) menuLayout.getChildAt(menuLayout.getChildCount() - 1);
        com.chad.library.adapter.base.BaseQuickAdapter adapter = (com.chad.library.adapter.base.BaseQuickAdapter) menu.getAdapter();
        // The menu's header, its divider, comes before the tools.
        assertEquals(1, adapter.getHeaderLayoutCount());
        List<?> items = adapter.getData();
        for (int i = 0; i < items.size(); i++) {
            if (((com.jalralin.instashot.adapter.MenuItem) items.get(i)).getId() == id) {
                clickRow(menu, i + 1);
                return;
            }
        }
        // Reached when no tool in the menu has the id.
        throw new AssertionError("no music tool " + id);
    }

    /**
     * A bar dragged by the user to progress.
     */
    private static void slide(SeekBar bar, int progress) {
        // The listener is called directly in a user's order, with fromUser true, so code that
        // reacts only to user changes or to the end of a drag runs.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        idle(300);
    }

    @Test
    public void musicClipToolsChangeTheClip() throws Exception {
        openEditor();
        AudioClip music = addSelectedMusic();

        // Volume: half.
        clickMusicTool(20);
        Fragment volume = fragment(VideoAudioVolumeFragment.class);
        assertNotNull(volume);
        slide((SeekBar) volume.getView().findViewById(R.id.music_volume_seek_bar), 50);
        click(volume.getView().findViewById(R.id.audio_volume_apply));
        // Progress 50 gives a volume of 0.5.
        assertEquals(0.5f, music.volume, 0.001f);
        assertFalse(editor.hasFragment(VideoAudioVolumeFragment.class));

        // Fades: in 1 s, out 0.5 s.
        selectMusic(music);
        clickMusicTool(21);
        Fragment fade = fragment(VideoAudioFadeFragment.class);
        slide((SeekBar) fade.getView().findViewById(R.id.fade_in_seek_bar), 10);
        slide((SeekBar) fade.getView().findViewById(R.id.fade_out_seek_bar), 5);
        click(fade.getView().findViewById(R.id.audio_fade_apply));
        // Progress 10 gives 1,000,000 µs and 5 gives 500,000, so each step is 0.1 s.
        assertEquals(1_000_000, music.fadeInDuration);
        assertEquals(500_000, music.fadeOutDuration);

        // Beat marks: one at the start, one after playing a while.
        selectMusic(music);
        clickMusicTool(22);
        Fragment mark = fragment(VideoAudioMarkFragment.class);
        View toggle = mark.getView().findViewById(R.id.mark_toggle);
        // The first mark is taken with the playhead at the start.
        click(toggle);
        assertEquals(1, music.marks.size());
        click(editor.findViewById(R.id.video_edit_play));
        // About 700 ms of playback before pausing; the assert below asks only for over 300 ms,
        // which leaves slack for the clock.
        idle(700);
        click(editor.findViewById(R.id.video_edit_play));
        idle(300);
        click(toggle);
        assertEquals(2, music.marks.size());
        assertTrue(music.marks.get(1) - music.marks.get(0) > 300_000);
        click(mark.getView().findViewById(R.id.audio_mark_apply));

        // Trim: the start handle to a quarter of the file.
        selectMusic(music);
        clickMusicTool(23);
        Fragment trim = fragment(VideoAudioTrimFragment.class);
        BaseAudioCutSeekBar cutBar = trim.getView().findViewById(R.id.audio_edit_cut_seek_bar);
        // The bar needs a width before progressToX gives usable positions.
        waitFor(() -> cutBar.getWidth() > 0);
        dragStartHandle(cutBar, 0.25f);
        click(trim.getView().findViewById(R.id.audio_trim_apply));
        // A quarter of 2 s, with the same 60 ms tolerance as the store track.
        assertEquals(500_000, music.trimStart, 60_000);
        assertFalse(editor.hasFragment(VideoAudioTrimFragment.class));
    }

    @Test
    public void recordingAddsARecordClip() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone gives silence at its real pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The sleep lasts as long as that many bytes take at 44100 Hz with 2 bytes a
                    // sample, so 4096 bytes take about 46 ms, at least 1 ms; the buffer is
                    // returned full without being written.
                    Thread.sleep(Math.max(1, sizeInBytes * 1000L / (44100 * 2)));
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the reading thread can notice it and
                    // stop.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        openEditor();
        // The tool with id 23 is expected to open the recording fragment.
        tapTool(editor, 23);
        VideoRecordFragment record = fragment(VideoRecordFragment.class);
        assertNotNull(record);

        View button = record.getView().findViewById(R.id.record_button);
        View apply = record.getView().findViewById(R.id.record_apply);
        click(button);
        // Real time passes while recording, so the take gets some length; the duration assert
        // below asks for at least 300 ms of the 500.
        Thread.sleep(500);
        idle(800);
        // Stopped: apply waits while the take is read.
        resetTapGuard();
        // performClick with no idle afterwards, so apply is tapped straight after the stop, while
        // the take is still being read.
        assertTrue(button.performClick());
        tapOn(apply);
        waitFor(() -> AudioClipManager.getInstance(context).getClipCount() == 1);
        // The first apply adds the clip and leaves the fragment open.
        assertTrue(editor.hasFragment(VideoRecordFragment.class));
        AudioClip clip = AudioClipManager.getInstance(context).getClip(0);
        assertEquals(2, clip.sourceType);
        assertTrue(new File(clip.path).isFile());
        assertTrue("recorded " + clip.duration, clip.duration >= 300_000);

        // A second apply closes the recording fragment without adding another clip.
        tapOn(apply);
        idle(600);
        assertFalse(editor.hasFragment(VideoRecordFragment.class));
        assertEquals(1, AudioClipManager.getInstance(context).getClipCount());

        // The tracks still take touches: the take, tapped on its track, then held at its end and
        // dragged 20 px (0.4 s) right, past the middle, starts later and keeps its length (the
        // playhead back at 0 and the take short, no edge it could snap to is near).
        editor.setTrackPosition(0, 0);
        idle(600);
        View panel = editor.findViewById(R.id.audio_track_panel);
        // The values are used as the item's left edge, right edge and vertical centre on the
        // panel.
        float[] take = trackItem(panel, 0, 0);
        tapAt(panel, (take[0] + take[1]) / 2, take[2]);
        long start = clip.startTime;
        // Recorded before the drag, to compare after it.
        long length = clip.getDuration();
        take = trackItem(panel, 0, 0);
        // From 5 px inside the take's right end to 15 px past it, 20 px in all.
        dragAt(panel, take[1] - 5, take[2], take[1] + 15, true);
        assertEquals(start + 400_000, clip.startTime);
        assertEquals(length, clip.getDuration());
    }
}
