package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.idle;
import static com.jalralin.instashot.TestSupport.resetTapGuard;
import static com.jalralin.instashot.TestSupport.setStatic;
import static com.jalralin.instashot.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestBilling;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.event.SwitchMenuEvent;
import com.jalralin.gallery.fragments.GalleryPreviewFragment;
import com.jalralin.gallery.fragments.ImageSelectionFragment;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.ErrorFragment;
import com.jalralin.instashot.fragment.PreExamineFragment;
import com.jalralin.instashot.fragment.VideoPreviewFragment2;
import com.jalralin.instashot.fragment.video.MvpVideoFragment;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.store.billing.BillingManager;
import com.jalralin.instashot.widget.CustomTabLayout;
import com.jalralin.instashot.widget.VideoTimeSeekBar;
import com.jalralin.mvp.presenter.VideoImportPresenter;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.workspace.material.StorageMaterial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * From the launcher: a new project opens the gallery over the editor, which lists what
 * MediaStore holds (rows the test inserts for files it made); clips go through the cart into the
 * project, a picture is picked for a sticker, a held item is previewed, a clip is pre-cut.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The application context; the copied files live under its external cache directory.
     */
    private Context context;
    /**
     * Folder all copied files go into; its path's hash is the bucket id of every row, so the
     * gallery sees one folder.
     */
    private File camera;
    private File six;
    private File two;
    private File photo;
    private MediaStoreProvider mediaStore;
    /**
     * Null until a test builds an editor, and set back to null by backHome, so tearDown only
     * destroys an editor that is still live.
     */
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    /**
     * The device's MediaStore: the rows a test inserts, one table per kind (video, images).
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate and closed by shutdown, which tearDown calls once per test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, so each test starts from empty tables that
            // vanish on close.
            db = SQLiteDatabase.create(null);
            // Both tables share one column set, so addRow can write the same keys to either.
            for (String table : new String[]{"video", "images"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT,"
                        + " _size INTEGER, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER,"
                        + " duration INTEGER, orientation INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The second path segment names the table: for the external video URI the segments are
            // external, video, media, so "video" is queried; images give "images". No grouping is
            // passed.
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, which becomes the last segment of the
            // returned Uri.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never deleted or changed; both methods report zero rows touched.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public void shutdown() {
            db.close();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        camera = new File(context.getExternalCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        // Six seconds and two seconds long; the rows below state 6000 and 2000 ms to match.
        six = copy("cliptools/six_seconds.mp4", "six.mp4");
        two = copy("music/video_with_audio.mp4", "two.mp4");
        photo = copy("cliptools/photo.png", "photo.png");
        // Registered under the "media" authority, so every MediaStore URI the app resolves lands
        // in this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The last argument is date_added: two (200) is newer than six (100), so the video wall
        // lists two before six; the photo (300) is newest overall.
        addRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, six, 6000, 100);
        addRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, two, 2000, 200);
        addRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, 0, 300);
        // The project is a process-wide singleton; clearing it stops clips from an earlier test
        // from counting here.
        MediaClipManager.getInstance(context).reset();
        // Tap guards keep their last tap in statics; the clock starts again in each test.
        resetTapGuard();
    }

    @After
    public void tearDown() throws Exception {
        // Background work is waited out first, then the editor, if still built, is run through
        // pause, stop and destroy.
        awaitWorkers();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MediaClipManager.getInstance(context).reset();
        mediaStore.shutdown();
        // Clears any subscription a test gave, so Pro does not carry into the next test.
        TestBilling.setPurchases(BillingClient.SkuType.SUBS, Collections.<Purchase>emptyList());
    }

    private File copy(String resource, String name) throws Exception {
        // Streams the class-path resource into the Camera folder under the given name and returns
        // that file.
        return TestSupport.copy(getClass().getClassLoader().getResourceAsStream(resource), new File(camera, name));
    }

    private void addRow(Uri table, File file, long durationMs, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.TITLE, file.getName());
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // Every row gets the same bucket id, the hash of the Camera path, which is why the folder
        // list shows two entries, Recent and Camera.
        row.put("bucket_id", String.valueOf(camera.getPath().hashCode()));
        row.put("bucket_display_name", camera.getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // Duration is in milliseconds here; the project later holds clip times in microseconds
        // (6000 ms becomes 6_000_000).
        row.put("duration", durationMs);
        row.put("orientation", 0);
        context.getContentResolver().insert(table, row);
    }

    private <T extends Fragment> T find(Class<T> cls) {
        // Fragments are looked up by a tag equal to their class name; null when none is added.
        return cls.cast(editor.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    /**
     * Home's "new project" and the editor it starts, which shows the gallery.
     */
    private VideoSelectionFragment newProject() throws Exception {
        Activity home = StartTest.launch();
        idle(100);
        return newProject(home);
    }

    private VideoSelectionFragment newProject(Activity home) throws Exception {
        // The click starts the editor through an intent; Robolectric records it instead of
        // launching, so it is replayed into a built activity.
        home.findViewById(R.id.new_project).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        editor = controller.get();
        idle(300);
        VideoSelectionFragment gallery = find(VideoSelectionFragment.class);
        assertNotNull(gallery);
        return gallery;
    }

    /**
     * The grid of the gallery's tab (0 videos, 1 photos, 2 all) once it holds count files.
     */
    private RecyclerView wall(VideoSelectionFragment gallery, int tab, int count) throws Exception {
        CustomTabLayout tabs = gallery.getView().findViewById(R.id.wallTabLayout);
        tabs.getTabAt(tab).select();
        idle(300);
        ViewPager pager = gallery.getView().findViewById(R.id.wallViewPager);
        // Asks the pager's adapter for the page at that tab's position to reach its grid.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        RecyclerView grid = page.getView().findViewById(R.id.video_wall_list_view);
        // The cells and the blank footer under them.
        waitFor(() -> grid.getAdapter().getItemCount() == count + 1, 300);
        return grid;
    }

    private static View cell(RecyclerView grid, int position) {
        // Scrolling first makes the holder for that position bound;
        // findViewHolderForAdapterPosition gives null for one that is not laid out.
        grid.scrollToPosition(position);
        idle(100);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView grid, int position, int childId) {
        cell(grid, position).findViewById(childId).performClick();
        idle(600);
    }

    /**
     * The finger that held a cell lifts.
     */
    private static void lift(RecyclerView grid) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at point (10, 10), to end the hold started by
        // performLongClick on a cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(600);
    }

    /**
     * Confirms the cart once every file in it is examined.
     */
    private void confirm(VideoSelectionFragment gallery) throws Exception {
        View confirm = gallery.getView().findViewById(R.id.gallery_cart_confirm);
        // The confirm button stays disabled until every cart file is examined, which happens off
        // the main thread.
        waitFor(confirm::isEnabled, 300);
        idle(600);
        confirm.performClick();
        idle(600);
    }

    private VideoImportFragment importScreen() throws Exception {
        waitFor(() -> find(VideoImportFragment.class) != null, 300);
        return find(VideoImportFragment.class);
    }

    /**
     * The clip the import screen cuts.
     */
    private static MediaClip cutClip(VideoImportFragment screen) {
        try {
            // The presenter is read by reflection from the field MvpVideoFragment declares; any
            // lookup failure becomes an AssertionError so the test fails.
            Field presenter = MvpVideoFragment.class.getDeclaredField("mPresenter");
            presenter.setAccessible(true);
            return ((VideoImportPresenter) presenter.get(screen)).getMediaClip();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The editor's Play moves the playhead and its time display.
     */
    private void assertEditorPlays() {
        TextView time = editor.findViewById(R.id.current_position);
        String start = time.getText().toString();
        editor.findViewById(R.id.video_edit_play).performClick();
        idle(1500);
        // Position is in microseconds, so after 1.5 s of idling it must be past 1 s; the shown
        // time must have changed too.
        assertTrue(VideoPlayerPresenter.getInstance().getCurrentPosition() > 1_000_000);
        assertFalse(start.equals(time.getText().toString()));
    }

    @Test
    public void newProjectImportsTwoVideosFromTheCart() throws Exception {
        VideoSelectionFragment gallery = newProject();
        // The tab views sit in the tab layout's first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) gallery.getView().findViewById(R.id.wallTabLayout)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(context.getString(R.string.gallery_tab_photo), ((TextView) tabs.getChildAt(1)).getText().toString());
        // The walls list what MediaStore holds; the folders are "Recent" (everything) and Camera.
        wall(gallery, 1, 1);
        wall(gallery, 2, 3);
        RecyclerView folders = gallery.getView().findViewById(R.id.photo_list);
        assertEquals(2, folders.getAdapter().getItemCount());
        RecyclerView videos = wall(gallery, 0, 2);

        // Newest first (two, six): six goes into the cart first, and first into the project.
        tap(videos, 1, R.id.image_thumbnail);
        tap(videos, 0, R.id.image_thumbnail);
        assertEquals(2, gallery.getCartCount());
        confirm(gallery);

        MediaClipManager project = MediaClipManager.getInstance(context);
        assertEquals(2, project.getClipCount());
        assertEquals(six.getPath(), project.getClip(0).getFilePath());
        // 6000 ms in the row, 6_000_000 µs in the clip.
        assertEquals(6_000_000, project.getClip(0).getDuration());
        assertEquals(two.getPath(), project.getClip(1).getFilePath());
        assertEquals(2_000_000, project.getClip(1).getDuration());
        // The gallery and its progress dialog are gone: the editor shows the project.
        assertNull(find(VideoSelectionFragment.class));
        assertNull(find(PreExamineFragment.class));

        // Back home: the editor's autosave left the project in the drafts list. A new project
        // holds just what is imported into it, and the timeline shows just that.
        Activity home = backHome();
        // One draft, written when the editor was left.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.workspace_recycler_view)).getAdapter().getItemCount());
        gallery = newProject(home);
        // Only the photo is imported into the second project; the clip count and timeline items
        // must both be one, not including the earlier videos.
        tap(wall(gallery, 1, 1), 0, R.id.image_thumbnail);
        confirm(gallery);
        assertEquals(1, project.getClipCount());
        assertEquals(photo.getPath(), project.getClip(0).getFilePath());
        assertEquals(1, MediaClipItemManager.getInstance().getClipItems().size());
    }

    /**
     * The editor leaves for home (its autosave writes the draft); home opens as the editor starts it.
     */
    private Activity backHome() {
        // Back makes the editor start home; that intent is taken before the editor is destroyed
        // and used to build the home activity.
        editor.onBackPressed();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        controller.pause().stop().destroy();
        controller = null;
        Activity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(300);
        return home;
    }

    @Test
    public void heldItemsArePreviewedUntilReleased() throws Exception {
        VideoSelectionFragment gallery = newProject();
        RecyclerView photos = wall(gallery, 1, 1);
        // A long press, not a tap, opens the preview; the same cell's preview closes when the
        // finger lifts.
        cell(photos, 0).findViewById(R.id.image_thumbnail).performLongClick();
        idle(600);
        assertNotNull(find(GalleryPreviewFragment.class));
        lift(photos);
        assertNull(find(GalleryPreviewFragment.class));

        // A held video plays in the stand-in player.
        RecyclerView videos = wall(gallery, 0, 2);
        // Position 1 is six, so the total time shown is 0:06.
        cell(videos, 1).findViewById(R.id.image_thumbnail).performLongClick();
        idle(600);
        assertNotNull(find(VideoPreviewFragment2.class));
        // The preview reads the file on a worker, then shows its length and plays it.
        TextView total = editor.findViewById(R.id.video_preview_total);
        waitFor(() -> total.getText().length() > 0, 300);
        idle(900);
        assertEquals("0:06", total.getText().toString());
        assertTrue(VideoPlayerPresenter.getInstance().isPlaying());
        lift(videos);
        assertNull(find(VideoPreviewFragment2.class));
        assertFalse(VideoPlayerPresenter.getInstance().isPlaying());
        // Holding a cell previews it without adding it to the cart.
        assertEquals(0, gallery.getCartCount());

        // The editor plays what is then imported.
        tap(videos, 1, R.id.image_thumbnail);
        confirm(gallery);
        assertEditorPlays();
    }

    @Test
    public void imagePickerReturnsTheChosenPicture() throws Exception {
        // Clears the material singleton and the graphic items so the sticker count below starts at
        // zero in this test.
        setStatic(StorageMaterial.class, "instance", null);
        GraphicItemManager.getInstance(context).release();
        // A project of the picture, then its sticker screen's image page.
        VideoSelectionFragment gallery = newProject();
        tap(wall(gallery, 1, 1), 0, R.id.image_thumbnail);
        confirm(gallery);
        // Posting this menu event opens the screen whose image tab and import button are clicked
        // next.
        EventBusUtils.getDefault().post(new SwitchMenuEvent(19));
        idle(600);
        editor.findViewById(R.id.sticker_tab_image).performClick();
        idle(300);
        editor.findViewById(R.id.material_import_btn).performClick();
        idle(300);

        ImageSelectionFragment picker = find(ImageSelectionFragment.class);
        RecyclerView grid = picker.getView().findViewById(R.id.recyclerView);
        // The picture, not the empty view that the grid shows while it loads.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 1, 300);
        View photoCell = cell(grid, 0);
        // The centre of the cell; getLeft and getTop are relative to the grid, the view the events
        // are sent to.
        float x = photoCell.getLeft() + photoCell.getWidth() / 2f;
        float y = photoCell.getTop() + photoCell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down then up 50 ms later makes a short tap that goes through the grid's own touch
        // handling, as a finger would, rather than performClick.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(600);

        // The picker closed and the sticker screen made the picture a sticker.
        assertNull(find(ImageSelectionFragment.class));
        waitFor(() -> GraphicItemManager.getInstance(context).getEmojiItems().size() == 1, 300);
        StickerItem sticker = (StickerItem) GraphicItemManager.getInstance(context).getEmojiItems().get(0);
        // The sticker's path is a Uri string; its file must be as long as the photo, so it holds
        // the picked picture.
        assertEquals(photo.length(), new File(Uri.parse(sticker.getPath()).getPath()).length());
    }

    @Test
    public void cartClipIsPreCutBeforeImport() throws Exception {
        VideoSelectionFragment gallery = newProject();
        // The six-second clip goes into the cart first, so it is cart item 0 below, then the
        // photo.
        tap(wall(gallery, 0, 2), 1, R.id.image_thumbnail);
        tap(wall(gallery, 1, 1), 0, R.id.image_thumbnail);
        View confirm = gallery.getView().findViewById(R.id.gallery_cart_confirm);
        waitFor(confirm::isEnabled, 300);
        idle(600);
        // The examined clip in the cart opens the import screen; its handles cut 1.5 s .. 4.5012 s,
        // a length that does not end on a whole pixel of the timeline.
        ((RecyclerView) gallery.getView().findViewById(R.id.gallery_cart_rv))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoImportFragment screen = importScreen();
        VideoTimeSeekBar bar = screen.getView().findViewById(R.id.import_seekbar);
        idle(600);
        for (int handle : new int[]{0, 2}) {
            // On six seconds, 0.25 gives 1.5 s and 0.7502 gives 4.5012 s, i.e. 1_500_000 and
            // 4_501_200 µs.
            float progress = handle == 0 ? 0.25f : 0.7502f;
            // Each handle moves through start, adjust and end of a drag, the order a real drag
            // calls them.
            screen.onDragStart(bar, handle);
            screen.adjustProgress(bar, handle, progress);
            screen.onDragEnd(bar, handle, progress);
            idle(600);
        }
        screen.getView().findViewById(R.id.import_apply).performClick();
        idle(600);
        assertNull(find(VideoImportFragment.class));
        confirm(gallery);

        MediaClipManager project = MediaClipManager.getInstance(context);
        assertEquals(2, project.getClipCount());
        assertEquals(1_500_000, project.getClip(0).getStartTime());
        // A 1 µs tolerance allows float rounding; the expected length is 4_501_200 − 1_500_000 =
        // 3_001_200 µs.
        assertEquals(4_501_200, project.getClip(0).getEndTime(), 1);
        assertEquals(project.getClip(0).getEndTime() - 1_500_000, project.getClip(0).getDuration());
        // Kept so the photo's length can be compared after saving and reopening the draft.
        long photoDuration = project.getClip(1).getDuration();
        assertEditorPlays();

        // The project saved on the way home and continued from its draft keeps the photo's length.
        Activity home = backHome();
        // Opening the draft starts the editor, built from the recorded intent, which reloads the
        // project singleton.
        home.findViewById(R.id.video_draft_layout).performClick();
        controller = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        editor = controller.get();
        idle(300);
        assertEquals(photo.getPath(), project.getClip(1).getFilePath());
        assertEquals(photoDuration, project.getClip(1).getDuration());
    }

    @Test
    public void importScreenShowsTheProbedFileAndItsFrames() throws Exception {
        VideoSelectionFragment gallery = newProject();
        // Position 0 is two, the newest video; its edit control opens the import screen directly,
        // not the cart.
        tap(wall(gallery, 0, 2), 0, R.id.gallery_edit_view);
        VideoImportFragment screen = importScreen();
        // The presenter sets the clip only after probing the file, so the screen is polled until
        // it has one.
        waitFor(() -> cutClip(screen) != null, 300);
        MediaClip clip = cutClip(screen);
        assertEquals(two.getPath(), clip.getFilePath());
        assertEquals(160, clip.getVideoFileInfo().getWidth());
        assertEquals(90, clip.getVideoFileInfo().getHeight());
        assertEquals(2.0, clip.getVideoFileInfo().getDuration(), 0.05);
        assertEquals("aac", clip.getVideoFileInfo().getAudioCodec());

        // Drawn on screen, the cut bar fills its slots with frames taken from the file.
        VideoTimeSeekBar bar = screen.getView().findViewById(R.id.import_seekbar);
        // Drawing into an offscreen bitmap makes the bar ask for frames, which arrive on another
        // thread.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        waitFor(() -> clip.getThumbnailCount() > 0 && clip.getThumbnail(0) != null, 300);
        assertTrue(clip.getThumbnail(0).getWidth() > 0);
    }

    @Test
    public void cartHoldsTwentyItemsUnlessPro() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty more pictures with date_added 400 to 419, all newer than the first photo,
            // make 21 on the photo wall.
            addRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, copy("cliptools/photo.png", "photo" + i + ".png"), 0, 400 + i);
        }
        VideoSelectionFragment gallery = newProject();
        RecyclerView photos = wall(gallery, 1, 21);
        for (int i = 0; i < 21; i++) {
            tap(photos, i, R.id.image_thumbnail);
        }
        // Without Pro the 21st picture stays out of the cart.
        assertEquals(20, gallery.getCartCount());
        // The first editor is taken down before the next project builds a new one; tearDown takes
        // down the second.
        controller.pause().stop().destroy();

        TestBilling.setPurchases(BillingClient.SkuType.SUBS, Collections.singletonList(
                new Purchase("{\"productId\": \"" + context.getPackageName() + ".year\", \"purchaseToken\": \"t\"}", "")));
        // The app reads purchases through its billing manager; the listener passed here ignores
        // the result.
        new BillingManager(context, (code, purchases) -> {
        }).queryPurchases();
        idle(200);
        // With Pro a new project's cart takes all of them.
        gallery = newProject();
        photos = wall(gallery, 1, 21);
        for (int i = 0; i < 21; i++) {
            tap(photos, i, R.id.image_thumbnail);
        }
        assertEquals(21, gallery.getCartCount());
    }

    @Test
    public void notMediaIsRefusedWithTheGalleryError() throws Exception {
        // A text file with a video name, given a video row of 3000 ms and the newest date, so it
        // is cell 0 of three.
        File text = new File(camera, "notes.mp4");
        FileUtils.writeText(text.getPath(), "not a video at all");
        addRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, text, 3000, 400);
        VideoSelectionFragment gallery = newProject();
        tap(wall(gallery, 0, 3), 0, R.id.image_thumbnail);
        // It enters the cart before being examined; the examination then fails and shows the
        // error.
        assertEquals(1, gallery.getCartCount());

        waitFor(() -> find(ErrorFragment.class) != null, 300);
        View dialog = find(ErrorFragment.class).getView();
        // The message is the gallery error string formatted with code 4106.
        assertEquals(context.getString(R.string.gallery_error_message, 4106),
                ((TextView) dialog.findViewById(R.id.gallery_dialog_message)).getText().toString());
        // OK takes the file out of the cart; nothing can be imported.
        dialog.findViewById(R.id.gallery_dialog_positive).performClick();
        idle(600);
        assertEquals(0, gallery.getCartCount());
        // With the cart empty, confirm stays disabled and the project gets no clip.
        assertFalse(gallery.getView().findViewById(R.id.gallery_cart_confirm).isEnabled());
        assertEquals(0, MediaClipManager.getInstance(context).getClipCount());
    }
}
