package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalralin.event.AudioConvertEvent;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.instashot.adapter.AudioConvertAdapter;
import com.jalralin.instashot.fragment.video.AudioConvertFragment;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.room.AudioDao;
import com.jalralin.room.FavoriteDatabase;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.room.entity.AudioItem2;
import com.jalralin.utils.AppEventBus;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.EventPoster;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * What the jobs rest on underneath: the served-library replacements as the program's own code uses
 * them (a list adapter's rows, ButterKnife's bound views, the Room DAOs), the one event bus under
 * its several names, and the presenter lifecycle a fragment drives. The screen is the converted
 * audio list (AudioConvertFragment), shown alone in a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    /**
     * A plain screen for one fragment.
     */
    public static class HostActivity extends AppCompatActivity {
    }

    /**
     * Hears the tracks the audio pages choose.
     */
    public static class Listener {
        public final List<AudioSelectedEvent> chosen = new ArrayList<>();

        @Subscribe
        public void onEvent(AudioSelectedEvent event) {
            chosen.add(event);
        }
    }

    private Context context;
    private File root;
    private ActivityController<HostActivity> controller;
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        root = new File(context.getCacheDir(), "foundation");
        root.mkdirs();
        // One store client and database per process: each test opens them for its application.
        setStatic(OnlineStoreClient.class, "instance", null);
        setStatic(AudioDao.class, "sInstance", null);
        setStatic(FavoriteDatabase.class, "sInstance", null);
        AppEventBus.getInstance().register(listener);
    }

    @After
    public void tearDown() throws Exception {
        awaitWorkers();
        AppEventBus.getInstance().unregister(listener);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper until the condition holds (the lists load on another thread).
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * A track taken out of a video, in the converted list.
     */
    private String convert(String name) throws Exception {
        File file = new File(root, name + ".aac");
        assertTrue(file.createNewFile() || file.isFile());
        AudioDao.getInstance(context).insert(new AudioItem2(file.getPath(), name, "00:02.0"));
        return file.getPath();
    }

    private AudioConvertFragment openList() {
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AudioConvertFragment()).commitNow();
        return shown();
    }

    private AudioConvertFragment shown() {
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (AudioConvertFragment) fragment;
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.convert_recycler_view);
    }

    private static View row(Fragment fragment, int position) {
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(Fragment fragment, int position) {
        return ((TextView) row(fragment, position).findViewById(R.id.music_name_tv)).getText().toString();
    }

    @Test
    public void convertedRowsBindAndTheirTapsTravelOverTheOneBus() throws Exception {
        String first = convert("first");
        convert("second");
        AudioConvertFragment fragment = openList();
        // The bound list fills from the database, newest first, one inflated row per track.
        waitFor(() -> list(fragment).getAdapter().getItemCount() == 2 && list(fragment).getChildCount() == 2);
        assertEquals("second", name(fragment, 0));
        assertEquals("first", name(fragment, 1));

        // A tap on a row marks it as playing and announces it; the screen posts through
        // EventBusUtils, the listener registered through AppEventBus.
        row(fragment, 1).findViewById(R.id.album_wall_item_layout).performClick();
        idle();
        AudioConvertAdapter adapter = (AudioConvertAdapter) list(fragment).getAdapter();
        assertEquals(1, adapter.getPlayingPosition());
        assertTrue(row(fragment, 1).findViewById(R.id.music_name_tv).isSelected());
        assertEquals(1, listener.chosen.size());
        assertEquals(first, listener.chosen.get(0).item.getFilePath());

        // The player's "playing" shows the wave on that row only.
        fragment.setState(3);
        assertEquals(View.VISIBLE, row(fragment, 1).findViewById(R.id.music_state).getVisibility());
        assertTrue(row(fragment, 0).findViewById(R.id.music_state).getVisibility() != View.VISIBLE);

        // Posted under yet another name of the bus, a track extracted elsewhere reaches the
        // screen, which shows it first and announces it in turn.
        File third = new File(root, "third.aac");
        assertTrue(third.createNewFile());
        EventPoster.getInstance().post(new AudioConvertEvent(third.getPath(), "third", 2_000_000));
        idle();
        assertEquals(3, adapter.getItemCount());
        assertEquals(0, adapter.getPlayingPosition());
        assertEquals(third.getPath(), listener.chosen.get(1).item.getFilePath());
        // Its row is written on another thread: let that finish within the test.
        waitFor(() -> AudioDao.getInstance(context).getAll().size() == 3);
    }

    @Test
    public void presenterFollowsItsFragmentThroughPauseRecreationAndDestroy() throws Exception {
        convert("first");
        convert("second");
        convert("third");
        AudioConvertFragment fragment = openList();
        waitFor(() -> list(fragment).getChildCount() == 3);
        row(fragment, 2).findViewById(R.id.album_wall_item_layout).performClick();
        fragment.setState(3);
        assertEquals(View.VISIBLE, row(fragment, 2).findViewById(R.id.music_state).getVisibility());

        // Paused, the presenter stops the row's wave.
        controller.pause();
        assertEquals(View.GONE, row(fragment, 2).findViewById(R.id.music_state).getVisibility());
        controller.resume();

        // Rebuilt (a rotation): the new presenter gets the saved choice back and shows it again.
        controller.recreate();
        AudioConvertFragment again = shown();
        assertNotSame(fragment, again);
        waitFor(() -> list(again).getChildCount() == 3);
        assertEquals(2, ((AudioConvertAdapter) list(again).getAdapter()).getPlayingPosition());
        assertTrue(row(again, 2).findViewById(R.id.music_name_tv).isSelected());
        assertFalse(EventBusUtils.getDefault().isRegistered(fragment));
        assertTrue(EventBusUtils.getDefault().isRegistered(again));

        // Gone with its screen: no longer on the bus.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(EventBusUtils.getDefault().isRegistered(again));
    }

    @Test
    public void favouritesAndConvertedTracksAreStoredFoundAndDeleted() throws Exception {
        FavoriteDatabase favourites = FavoriteDatabase.getInstance(context);
        AudioItem item = new AudioItem();
        item.filePath = new File(root, "song.mp3").getPath();
        item.id = "song.1";
        item.name = "Song";
        item.album = "Album";
        item.albumId = 7;
        item.isOnlineFile = true;
        item.audioType = 1;
        item.activeType = 2;
        item.copyright = true;
        item.musician = "Player";
        favourites.insert(item);

        assertTrue(favourites.containsPath(item.filePath));
        assertTrue(favourites.containsStoreId("song.1"));
        assertFalse(favourites.containsStoreId("song.2"));
        AudioItem stored = favourites.getAll().get(0);
        assertEquals(item.filePath, stored.filePath);
        assertEquals("Song", stored.name);
        assertEquals(7, stored.albumId);
        assertTrue(stored.isOnlineFile);
        assertEquals(1, stored.audioType);
        assertEquals(2, stored.activeType);
        assertTrue(stored.copyright);
        assertEquals("Player", stored.musician);

        assertEquals(1, favourites.delete(stored));
        assertEquals(0, favourites.getCount());
        assertFalse(favourites.containsPath(item.filePath));

        // The same file converted again replaces its row.
        AudioDao converted = AudioDao.getInstance(context);
        converted.insert(new AudioItem2(item.filePath, "Take one", "00:01.0"));
        converted.insert(new AudioItem2(item.filePath, "Take two", "00:02.0"));
        assertEquals(1, converted.getAll().size());
        assertEquals("Take two", converted.getAll().get(0).fileName);
    }
}
