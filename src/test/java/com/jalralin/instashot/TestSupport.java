package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalralin.baseutils.cache.TaskExecutors;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.adapter.VideoToolsMenuAdapter;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.service.VideoProcessService;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.VideoEditPresenter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The helpers the screen tests share: test files, probed clips, the main looper, the process-wide
 * statics each test starts again, the editor and the save service as the program opens them.
 */
public final class TestSupport {

    /** A screen of the program (the home screen's base) with the full-screen container. */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout layout = new FrameLayout(this);
            layout.setId(R.id.full_screen_layout);
            setContentView(layout);
        }
    }

    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main looper and the background work run until the condition holds, at most steps
     * times 20 ms, and asserts that it holds.
     */
    static void waitFor(BooleanSupplier condition, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static File copy(InputStream source, File target) throws IOException {
        try (InputStream in = source;
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    public static File copyRawVideo(Context context, File target) throws IOException {
        return copy(context.getResources().openRawResource(R.raw.what_new_video1), target);
    }

    public static MediaClip probe(Context context, File file) {
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(file.getPath());
        assertEquals(1, VideoEditor.getVideoInfo(context, file.getPath(), info));
        MediaClip clip = new MediaClip();
        clip.setFileInfo(info);
        clip.updateDuration();
        return clip;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The tap guards keep their last taps in statics (on a clock that starts again in each test):
     * taps of a test are not too quick for them.
     */
    static void resetTapGuard() {
        try {
            Field lastTap = com.jalralin.utils.AppSettings.class.getDeclaredField("sLastClickTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, 0L);
            Field lastTaps = com.jalralin.baseutils.utils.ClickFilter.class.getDeclaredField("sLastClickTimes");
            lastTaps.setAccessible(true);
            ((Map<?, ?>) lastTaps.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The editor as home opens it for the project (a draft continued). */
    public static ActivityController<VideoEditActivity> editorController(Context context) {
        Intent intent = new Intent(context, VideoEditActivity.class)
                .putExtra("Key.From.Restore.Action", true);
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
    }

    /** The user's tap on a tool of the editor's tool strip, by its type (what SwitchMenuEvent carries). */
    public static void tapTool(VideoEditActivity editor, int type) {
        RecyclerView strip = editor.findViewById(R.id.video_tools_menu);
        List<MenuItem> tools = ((VideoToolsMenuAdapter) strip.getAdapter()).getData();
        int position = 0;
        while (tools.get(position).getType() != type) {
            position++;
        }
        strip.scrollToPosition(position);
        idle(100);
        resetTapGuard();
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(600);
    }

    /**
     * The user's tap on a tool of the clip menu, by its name: the menu is dragged left by a finger
     * until the tool lies whole on the screen.
     */
    static void tapClipTool(VideoEditActivity editor, int titleRes) {
        ViewGroup menu = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.clip_menu_layout)).getChildAt(0);
        String title = editor.getString(titleRes);
        float y = menu.getHeight() / 2f;
        // A user's taps are more than the tap guard (500 ms) apart.
        idle(600);
        for (int drags = 0; drags < 4; drags++) {
            for (int i = 0; i < menu.getChildCount(); i++) {
                View tool = menu.getChildAt(i);
                TextView text = tool.findViewById(R.id.menu_text);
                if (text != null && title.contentEquals(text.getText())
                        && tool.getLeft() >= 0 && tool.getRight() <= menu.getWidth()) {
                    tapAt(menu, (tool.getLeft() + tool.getRight()) / 2f, y);
                    idle(200);
                    return;
                }
            }
            dragAt(menu, menu.getWidth() * 0.8f, y, menu.getWidth() * 0.2f, false);
        }
        throw new AssertionError("clip tool " + title + " is not on the screen");
    }

    /** The editor's presenter (the activity keeps it in mPresenter). */
    static VideoEditPresenter presenter(VideoEditActivity editor) {
        try {
            Field field = VideoEditActivity.class.getDeclaredField("mPresenter");
            field.setAccessible(true);
            return (VideoEditPresenter) field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void confirmSave(VideoEditActivity editor) {
        editor.findViewById(R.id.video_edit_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    static ServiceController<VideoProcessService> bindableService(Context context) {
        ServiceController<VideoProcessService> service = Robolectric.buildService(VideoProcessService.class).create();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, VideoProcessService.class),
                service.get().onBind(new Intent(context, VideoProcessService.class)));
        return service;
    }

    /**
     * Waits until the program's worker pools are idle, so that no work a test started (the store
     * config load at start, downloads) reaches the next test's main looper.
     */
    public static void awaitWorkers() throws InterruptedException {
        for (Executor executor : new Executor[] {TaskExecutors.backgroundExecutor, TaskExecutors.downloadExecutor}) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            long end = System.currentTimeMillis() + 20000;
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
    }

    /** A finger's tap at (x, y) on a view, left time to count as a single tap. */
    static void tapAt(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /**
     * A finger put down at (x, y) on a view, held for a long press if hold, moved to toX in steps
     * of 4 px at 50 px/s, held still and lifted.
     */
    static void dragAt(View view, float x, float y, float toX, boolean hold) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            idle(700);
        }
        long time = SystemClock.uptimeMillis();
        int steps = Math.max(1, (int) Math.abs(toX - x) / 4);
        for (int i = 1; i <= steps; i++) {
            time += 80;
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x + (toX - x) * i / steps, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, time + 300, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, time + 400, MotionEvent.ACTION_UP, toX, y, 0));
        idle(600);
    }

    /**
     * Where the item at column of row shows on a track panel, in the panel's coordinates: left,
     * right and the middle of its height.
     */
    static float[] trackItem(View panel, int row, int column) {
        View line = ((RecyclerView) panel).findViewHolderForLayoutPosition(row).itemView;
        View item = ((RecyclerView) line).findViewHolderForLayoutPosition(column).itemView;
        return new float[] {line.getLeft() + item.getLeft(), line.getLeft() + item.getRight(),
                line.getTop() + item.getTop() + item.getHeight() / 2f};
    }
}
