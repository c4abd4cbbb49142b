package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.jalralin.event.UriSelectedEvent;
import com.jalralin.gallery.fragments.ImageSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.entity.TextStyle;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.ImageTextBorderFragment;
import com.jalralin.instashot.fragment.video.ImageTextColorFragment;
import com.jalralin.instashot.fragment.video.ImageTextLabelFragment;
import com.jalralin.instashot.fragment.video.ImageTextShadowFragment;
import com.jalralin.instashot.fragment.video.MaterialManageFragment;
import com.jalralin.instashot.fragment.video.MaterialShowFragment;
import com.jalralin.instashot.fragment.video.VideoStickerAdjustFragment;
import com.jalralin.instashot.fragment.video.VideoStickerEmojiFragment;
import com.jalralin.instashot.fragment.video.VideoStickerFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTextStyleFragment;
import com.jalralin.instashot.sticker.adapter.EmojiAdapter;
import com.jalralin.instashot.sticker.entity.EmojiTextItem;
import com.jalralin.instashot.sticker.utils.EmojiCategories;
import com.jalralin.instashot.sticker.utils.EmojiHistoryUtils;
import com.jalralin.instashot.store.billing.BillingManager;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.track.clip.TextTrackProvider;
import com.jalralin.track.clip.TrackItemProvider;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.workspace.material.StorageMaterial;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestBilling;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * In the editor (a project of one clip): a text added, restyled and saved with the project;
 * an emoji sticker recorded in the history; a photo from the image picker placed as a sticker and
 * its opacity changed; the imported photos used and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {
    private Context context;
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File clip = copyRawVideo(context, new File(context.getCacheDir(), "text-sticker-clip.mp4"));
        MediaClip mediaClip = probe(context, clip);
        MediaClipManager.getInstance(context).reset();
        MediaClipManager.getInstance(context).insertClip(0, mediaClip);
        GraphicItemManager.getInstance(context).release();
        TrackClipManager.getInstance(context).clearTrack(1);
        TrackClipManager.getInstance(context).clearTrack(2);
        // Process-wide singletons and tap guards keep the state of an earlier test (each test has
        // its own application, folders and clock).
        setStatic(StorageMaterial.class, "instance", null);
        setStatic(OnlineStoreClient.class, "instance", null);
        resetTapGuard();
    }

    @After
    public void tearDown() throws Exception {
        awaitWorkers();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        GraphicItemManager.getInstance(context).release();
        MediaClipManager.getInstance(context).reset();
        TestBilling.setPurchases(BillingClient.SkuType.SUBS, Collections.<Purchase>emptyList());
    }

    private void openEditor() {
        controller = editorController(context);
        editor = controller.get();
        idle(200);
    }

    /** The user scrubs the clip strip to this time of the clip: the player's position then. */
    private long scrubTo(long timeUs) {
        View seekBar = editor.findViewById(R.id.horizontal_clips_seekbar);
        presenter(editor).getSeekBarListener().onScrollIdle(seekBar, 0, timeUs);
        idle(600);
        long position = VideoPlayerPresenter.getInstance().getCurrentPosition();
        assertEquals(timeUs, position, 50_000);
        return position;
    }

    private <T extends Fragment> T find(Class<T> cls) {
        return find(editor.getSupportFragmentManager().getFragments(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
        for (Fragment fragment : fragments) {
            if (cls.isInstance(fragment)) {
                return (T) fragment;
            }
            T child = find(fragment.getChildFragmentManager().getFragments(), cls);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle(300);
    }

    /** Lets the main looper and the background loaders run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lays a list out (its pane may be off screen) once the item at this position is loaded. */
    private static View cell(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.getAdapter().getItemCount() > position);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 600);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user's tap on an item of a list. */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        cell(list, position).performClick();
        idle(300);
    }

    /** The user's tap on the i-th swatch of a colour picker (the palette loads in the background). */
    private static void tapSwatch(Fragment page, int pickerId, int position) throws InterruptedException {
        tap((RecyclerView) page.getView().findViewById(pickerId), position);
    }

    /** The user drags a slider to this progress. */
    private static void drag(Fragment page, int seekBarId, int progress) {
        SeekBar seekBar = page.getView().findViewById(seekBarId);
        seekBar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) page).onProgressChanged(seekBar, progress, true);
    }

    private TextItem onlyText() {
        List<BaseItem> texts = GraphicItemManager.getInstance(context).getTextItems();
        assertEquals(1, texts.size());
        return (TextItem) texts.get(0);
    }

    @Test
    public void textIsAddedRestyledAndSavedWithTheProject() throws Exception {
        openEditor();
        long position = scrubTo(MediaClipManager.getInstance(context).getTotalDuration() / 2);
        tapTool(editor, 6);
        assertNotNull(find(VideoTextFragment.class));
        EditText input = editor.findViewById(R.id.edittext_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        // The clear button at the field's right end empties it.
        input.setText("Hi");
        tapAt(input, input.getWidth() - 10, input.getHeight() / 2f);
        assertEquals("", input.getText().toString());
        input.setText("Hello");
        TextItem text = onlyText();
        assertEquals("Hello", text.getText());

        click(R.id.text_style_btn);
        VideoTextStyleFragment style = find(VideoTextStyleFragment.class);
        ViewPager pager = style.getView().findViewById(R.id.text_style_view_pager);
        TextStyle property = text.getTextProperty();

        // Colour and text opacity.
        ImageTextColorFragment colorPage = find(ImageTextColorFragment.class);
        tapSwatch(colorPage, R.id.text_color_picker, 3);
        assertEquals(Color.parseColor("#F44336"), property.getTextColor()[0]);
        drag(colorPage, R.id.text_opacity_seekbar, 40);
        assertEquals((int) (50 / 100f * 255), property.getOpacityText());

        // Label.
        pager.setCurrentItem(1);
        idle(100);
        ImageTextLabelFragment labelPage = find(ImageTextLabelFragment.class);
        tapSwatch(labelPage, R.id.label_color_picker, 1);
        assertEquals(2, property.getLabelType());
        assertEquals(Color.BLACK, property.getLabelColor()[0]);

        // Border: colour, then width.
        pager.setCurrentItem(2);
        idle(100);
        ImageTextBorderFragment borderPage = find(ImageTextBorderFragment.class);
        tapSwatch(borderPage, R.id.border_color_picker, 8);
        assertEquals(Color.parseColor("#2196F3"), property.getBorderColor());
        drag(borderPage, R.id.border_width_seekbar, 80);
        assertTrue(property.getBorderSize() > 0);

        // Shadow.
        pager.setCurrentItem(3);
        idle(100);
        ImageTextShadowFragment shadowPage = find(ImageTextShadowFragment.class);
        tapSwatch(shadowPage, R.id.shadow_color_picker, 6);
        assertEquals(Color.parseColor("#4CAF50"), property.getShadowColor());
        assertTrue(property.getShadowRadius() > 0);

        // Apply: the text is on the text track at the playhead for 4 s, and saved.
        click(R.id.text_apply_btn);
        assertNull(find(VideoTextFragment.class));
        text = onlyText();
        assertEquals(position, text.startTime);
        assertEquals(4_000_000L, text.duration);
        assertEquals(text.startTime, TextTrackProvider.getInstance(context).findItem(text).getStartTime());
        controller.pause();
        String workspace = AppPreferences.getVideoWorkspace(context);
        assertNotNull(workspace);
        assertTrue(workspace, workspace.contains("Hello"));
    }

    /** The user's touch on a cell of an emoji grid (the grids read the touch itself). */
    private static void touch(RecyclerView list, int position) throws InterruptedException {
        View view = cell(list, position);
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** The page of the emoji pager whose emoji pass the test (pages load in the background). */
    private static RecyclerView emojiPage(ViewPager pages, Predicate<List<EmojiTextItem>> test)
            throws InterruptedException {
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                RecyclerView page = (RecyclerView) pages.getChildAt(i);
                if (test.test(((EmojiAdapter) page.getAdapter()).getData())) {
                    found[0] = page;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A small photo as the image picker would offer it. */
    private Uri photo() throws Exception {
        File file = copy(getClass().getClassLoader().getResourceAsStream("w10_sticker.png"),
                new File(context.getCacheDir(), "w10_sticker.png"));
        return Uri.fromFile(file);
    }

    private List<BaseItem> stickers() {
        return GraphicItemManager.getInstance(context).getEmojiItems();
    }

    @Test
    public void emojiAndPhotoStickersWithTheirOpacity() throws Exception {
        openEditor();
        tapTool(editor, 19);
        VideoStickerEmojiFragment emojiPage = find(VideoStickerEmojiFragment.class);
        assertNotNull(emojiPage);
        ViewPager pages = emojiPage.getView().findViewById(R.id.emoji_view_pager);
        assertEquals(1, pages.getCurrentItem());
        RecyclerView smileys = emojiPage(pages, data -> data.size() > 10);
        touch(smileys, 0);
        waitFor(() -> stickers().size() == 1);
        EmojiItem emoji = (EmojiItem) stickers().get(0);
        assertEquals(EmojiCategories.getEmojiText("1f600"), emoji.getText());
        assertEquals(4_000_000L, emoji.duration);
        assertEquals(emoji.startTime, TrackItemProvider.getInstance(context).findItem(emoji).getStartTime());
        // The emoji is the history's first and shows on its page.
        List<EmojiTextItem> history = EmojiHistoryUtils.getEmojiHistory(context);
        assertEquals("1f600", history.get(0).unicode);
        assertNotNull(emojiPage(pages, data -> data.size() == 1 && data.get(0).unicode.equals("1f600")));
        click(R.id.sticker_apply_btn);
        assertNull(find(VideoStickerFragment.class));

        // A photo from the image picker becomes a sticker at the playhead.
        tapTool(editor, 19);
        click(R.id.sticker_tab_image);
        MaterialShowFragment imagePage = find(MaterialShowFragment.class);
        assertNotNull(imagePage);
        click(R.id.material_import_btn);
        assertNotNull(find(ImageSelectionFragment.class));
        // What the picker does with a tapped photo.
        EventBusUtils.getDefault().post(new UriSelectedEvent(photo()));
        editor.getSupportFragmentManager().popBackStack();
        waitFor(() -> stickers().size() == 2);
        StickerItem sticker = (StickerItem) stickers().get(1);
        assertTrue(sticker.getPath().endsWith(".Material"));
        assertEquals(sticker, GraphicItemManager.getInstance(context).getCurrentItem());
        assertEquals(sticker.startTime, TrackItemProvider.getInstance(context).findItem(sticker).getStartTime());

        // Its opacity.
        click(R.id.sticker_opacity_btn);
        VideoStickerAdjustFragment adjust = find(VideoStickerAdjustFragment.class);
        assertNotNull(adjust);
        drag(adjust, R.id.sticker_opacity_seekbar, 40);
        assertEquals(127, sticker.getAlpha());
        click(R.id.sticker_adjust_apply_btn);
        assertNull(find(VideoStickerAdjustFragment.class));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.sticker_tool_bar).getVisibility());
        assertNotNull(find(VideoStickerFragment.class));
    }

    /**
     * An emoji sticker on its track (two clips of 2 s), selected by a tap after the timeline
     * was scrolled by a finger, trimmed by its handles (the start snapping to the join of the
     * clips) and moved by a long press.
     */
    @Test
    public void stickerIsTrimmedAndMovedOnItsTrack() throws Exception {
        MediaClipManager.getInstance(context).insertClip(1, MediaClipManager.getInstance(context).getClip(0).copy());
        openEditor();
        tapTool(editor, 19);
        VideoStickerEmojiFragment emojiPage = find(VideoStickerEmojiFragment.class);
        touch(emojiPage(emojiPage.getView().findViewById(R.id.emoji_view_pager), data -> data.size() > 10), 0);
        click(R.id.sticker_apply_btn);
        EmojiItem emoji = (EmojiItem) stickers().get(0);
        assertEquals(0, emoji.startTime);
        assertEquals(4_000_000, emoji.getDuration());

        // The timeline scrolled on by a finger on the clip strip; a tap selects the sticker.
        View strip = editor.findViewById(R.id.horizontal_clips_seekbar);
        dragAt(strip, 300, strip.getHeight() / 2f, 150, false);
        View panel = editor.findViewById(R.id.sticker_track_panel);
        float[] item = trackItem(panel, 0, 0);
        tapAt(panel, (item[0] + item[1]) / 2, item[2]);

        // The end handle dragged 60 px (1.2 s) left, past the middle: the timeline stays and the
        // sticker ends where the finger lifts.
        item = trackItem(panel, 0, 0);
        dragAt(panel, item[1] - 2, item[2], item[1] - 62, false);
        assertEquals(0, emoji.startTime);
        assertEquals(2_800_000, emoji.getDuration());

        // The start handle dragged 97 px right, near the join at 2 s (100 px): it snaps there and
        // the end stays (to a few µs). The timeline follows the dragged edge, and the sticker
        // shows from the playhead on.
        item = trackItem(panel, 0, 0);
        dragAt(panel, item[0] + 2, item[2], item[0] + 99, false);
        assertEquals(2_000_000, emoji.startTime);
        assertEquals(2_800_000, emoji.getEndTime(), 100);
        item = trackItem(panel, 0, 0);
        assertEquals(strip.getWidth() / 2f, item[0], 1);

        // The end handle dragged 40 px (0.8 s) right, away from the middle.
        dragAt(panel, item[1] + 2, item[2], item[1] + 42, false);
        assertEquals(3_600_000, emoji.getEndTime(), 100);

        // Held and dragged 25 px (0.5 s) left, it starts earlier and keeps its length.
        item = trackItem(panel, 0, 0);
        long length = emoji.getDuration();
        dragAt(panel, item[0] + 30, item[2], item[0] + 5, true);
        assertEquals(1_500_000, emoji.startTime);
        assertEquals(length, emoji.getDuration());
    }

    @Test
    public void importedPhotosArePlacedAndDeleted() throws Exception {
        StorageMaterial.getInstance(context).addItem(context, photo());
        openEditor();
        tapTool(editor, 19);
        click(R.id.sticker_tab_image);
        MaterialShowFragment imagePage = find(MaterialShowFragment.class);
        RecyclerView grid = imagePage.getView().findViewById(R.id.material_recycler_view);
        // The import cell, then the photo.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        tap(grid, 1);
        waitFor(() -> stickers().size() == 1);
        assertTrue(stickers().get(0) instanceof StickerItem);
        assertEquals(4_000_000L, stickers().get(0).duration);
        assertNotNull(TrackItemProvider.getInstance(context).findItem(stickers().get(0)));
        assertNull(find(VideoStickerFragment.class));

        // The manage screen deletes the selected photos.
        tapTool(editor, 19);
        click(R.id.sticker_tab_image);
        click(R.id.material_manage_btn);
        MaterialManageFragment manage = find(MaterialManageFragment.class);
        assertNotNull(manage);
        RecyclerView photos = manage.getView().findViewById(R.id.material_manage_recycler_view);
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        assertFalse(editor.findViewById(R.id.material_delete).isEnabled());
        click(R.id.material_select_all);
        assertTrue(editor.findViewById(R.id.material_delete).isEnabled());
        click(R.id.material_delete);
        waitFor(() -> photos.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.material_manage_empty).getVisibility());
        editor.onBackPressed();
        idle(300);
        assertNull(find(MaterialManageFragment.class));
        assertNotNull(find(VideoStickerFragment.class));
    }

    @Test
    public void anEmptyTextIsDroppedAndProColoursNeedPro() throws Exception {
        openEditor();
        tapTool(editor, 6);
        assertEquals(1, GraphicItemManager.getInstance(context).getTextItems().size());
        click(R.id.text_apply_btn);
        assertNull(find(VideoTextFragment.class));
        assertEquals(0, GraphicItemManager.getInstance(context).getTextItems().size());

        // The player still follows the playhead: the next text is placed there.
        long position = scrubTo(MediaClipManager.getInstance(context).getTotalDuration() / 2);

        // A colour of a Pro palette: apply is refused without Pro.
        AppPreferences.setSelectedNormalColor(context, "com.jalralin.instashot.color.2.pro");
        tapTool(editor, 6);
        ((EditText) editor.findViewById(R.id.edittext_input)).setText("Pro");
        click(R.id.text_style_btn);
        tapSwatch(find(ImageTextColorFragment.class), R.id.text_color_picker, 0);
        click(R.id.text_apply_btn);
        assertNotNull(find(VideoTextFragment.class));

        TestBilling.setPurchases(BillingClient.SkuType.SUBS, Collections.singletonList(
                new Purchase("{\"productId\": \"" + context.getPackageName() + ".year\", \"purchaseToken\": \"t\"}", "")));
        new BillingManager(context, (code, purchases) -> {
        }).queryPurchases();
        idle(200);
        click(R.id.text_apply_btn);
        assertNull(find(VideoTextFragment.class));
        assertEquals("Pro", onlyText().getText());
        assertEquals(position, onlyText().startTime);
    }
}
