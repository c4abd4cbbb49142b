/*
 * Starts the program as a launcher would and checks its first screen, optionally saving that
 * screen as a PNG. launch looks up the package's launch intent, loads the activity class it names
 * and drives that activity until it is resumed and visible. startsAtHome checks that the activity
 * and its application are the expected classes, that the home views exist and that a CrashHandler
 * was installed at start. When the screenshot property is set, it lays the window out at 480x800
 * and writes it to that path.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalralin.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The program starts from its launcher intent. With -Dscreenshot=FILE the first screen is
 * written there as a PNG (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(intent);
        // The component's class is loaded by name, so the cast to an Activity class is unchecked.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs creation, start and resume, so the views looked up by the test already exist
        // when it returns.
        return Robolectric.buildActivity(launcher, intent).setup().visible().get();
    }

    @Test
    public void startsAtHome() throws Exception {
        Activity activity = launch();
        assertEquals(MainActivity.class, activity.getClass());
        // The static instance must be the very application the test runner created, which shows
        // the application's own start code ran.
        assertSame(RuntimeEnvironment.getApplication(), InstashotApplication.getInstance());
        assertEquals(InstashotApplication.class, activity.getApplication().getClass());
        assertNotNull(activity.findViewById(R.id.main_layout));
        // The home screen offers a new project and lists the drafts; the set-ups ran at start.
        assertNotNull(activity.findViewById(R.id.new_project));
        assertNotNull(activity.findViewById(R.id.workspace_recycler_view));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        String shot = System.getProperty("screenshot");
        if (shot != null) {
            View root = activity.getWindow().getDecorView();
            // The exact specs and the matching layout bounds make the window fill the 480x800
            // bitmap it is drawn into.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
