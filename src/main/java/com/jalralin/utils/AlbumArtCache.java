/*
 * Decodes album art from the media store into small bitmaps for ImageViews, keeps them in a
 * memory-only cache, and also copies the app's bundled tracks from assets to the sound directory.
 * A caller goes through getInstance().loadAlbumArt, which hands the id to the ImageWorker base;
 * the loadBitmap override turns it back into an album id, and the private loadAlbumArt picks
 * either the default cover or decodeAlbumArt. Every decode shares the static decodeOptions object,
 * writing its bounds flag and sample size on each call. prepareOwnMusics runs the asset copies
 * through getOwnMusicPath on an RxJava io thread and logs the result on the main thread.
 */
package com.jalralin.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.cache.ImageWorker;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.StorageInfo;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.R;
import com.jalralin.instashot.store.bean.MusicItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumArtCache extends ImageWorker {

    /**
     * 40dp in pixels, worked out from the application context when the instance is built.
     */
    private final int thumbSize;

    private final int maxSize;

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static AlbumArtCache instance;

    /**
     * Mutated by every decodeAlbumArt call, so the bounds flag and sample size left by one decode
     * are still set when the next decode starts.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private static final BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    static {
        // RGB_565 stores 2 bytes per pixel and drops alpha, which halves the memory of ARGB_8888
        // for opaque cover art.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = true;
        thumbOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        thumbOptions.inDither = true;
    }

    public AlbumArtCache() {
        super(InstashotApplication.getAppContext());

        // The disk cache is off, so art is decoded again after the process restarts; only a
        // quarter-share memory cache holds the results.
        ImageCache.ImageCacheParams config = new ImageCache.ImageCacheParams(super.context, "thumbs");
        config.diskCacheEnabled = false;
        config.setMemCacheSizePercent(0.25f);
        addImageCache(super.context, config);

        thumbSize = AppUtils.dpToPx(InstashotApplication.getAppContext(), 40);
        maxSize = thumbSize;

    }

    public static AlbumArtCache getInstance() {
        if (instance == null) {
            instance = new AlbumArtCache();
        }
        return instance;
    }

    /**
     * Shows the album's art (or the default cover for -1) in the view, loading it off the main
     * thread.
     */
    public void loadAlbumArt(long albumId, ImageView imageView, int width, int height) {
        loadImage(albumId, imageView, width, height);
    }

    public int getThumbSize() { return thumbSize; }

    public int getMaxSize() { return maxSize; }

    /**
     * Returns the absolute path of <sound dir>/<path>.mp3 and copies the asset of the same name
     * there only when the file is missing, so later calls reuse the copy. Returns null when
     * storage is not mounted or path is null.
     */
    public static String getOwnMusicPath(Context context, String path) {
        if (!StorageInfo.isStorageMounted() || path == null) {
            return null;
        }

        String soundDirctory = AppUtils.getSoundDirectory(context);
        File outFile = new File(soundDirctory + "/" + path + ".mp3");
        if (!outFile.exists()) {
            StorageInfo.copyAssetFile(context.getAssets(), outFile, path + ".mp3");
        }

        return outFile.getAbsolutePath();
    }

    /**
     * Cuts at the last dot: "Memory.mp3" gives "Memory" and "a.b.c" gives "a.b". Null, an empty
     * string or a string without a dot comes back unchanged.
     */
    public static String stripExtension(String str) {
        if (!TextUtils.isEmpty(str)) {
            int pos = str.lastIndexOf('.');
            if (pos > -1 && pos < str.length()) {
                return str.substring(0, pos);
            }
        }
        return str;
    }

    /**
     * A fixed-size list, so add and remove throw. Each fileName is the asset name without ".mp3".
     */
    public final static List<MusicItem> ownMusics = Arrays.asList(
            new MusicItem().setName("Good time 01").setFileName("Good_time_01").setBundled(true),
            new MusicItem().setName("Good time 02").setFileName("Good_time_02").setBundled(true),
            new MusicItem().setName("Busy shoes").setFileName("Busy_shoes").setBundled(true),
            new MusicItem().setName("A little trip").setFileName("A_little_trip").setBundled(true),
            new MusicItem().setName("Journey 01").setFileName("Journey_01").setBundled(true),
            new MusicItem().setName("Journey 02").setFileName("Journey_02").setBundled(true),
            new MusicItem().setName("Go easy 01").setFileName("Go_easy_01").setBundled(true),
            new MusicItem().setName("Go easy 02").setFileName("Go_easy_02").setBundled(true),
            new MusicItem().setName("Memory").setFileName("Memory").setBundled(true),
            new MusicItem().setName("Battle now 01").setFileName("Battle_now_01").setBundled(true),
            new MusicItem().setName("Battle now 02").setFileName("Battle_now_02").setBundled(true),
            new MusicItem().setName("This is life").setFileName("This_is_life").setBundled(true),
            new MusicItem().setName("Silence theme").setFileName("Silence_theme").setBundled(true),
            new MusicItem().setName("Happy theme").setFileName("Happy_theme").setBundled(true),
            new MusicItem().setName("To the space").setFileName("To_the_space").setBundled(true)
    );

    /**
     * Matches ownMusics by index, with 15 entries each; for example, index 0 and 1 ("Good time 01"
     * and "02") both use good_time. Reordering one array needs the same change in the other.
     */
    public final static int[] coverResIds = new int[] {
            R.drawable.good_time,
            R.drawable.good_time,
            R.drawable.busy_shoes,
            R.drawable.a_little_trip,
            R.drawable.journey,
            R.drawable.journey,
            R.drawable.go_easy,
            R.drawable.go_easy,
            R.drawable.memory,
            R.drawable.battle_now,
            R.drawable.battle_now,
            R.drawable.this_is_life,
            R.drawable.silence_theme,
            R.drawable.happy_theme,
            R.drawable.to_the_space
    };

    /**
     * Loaded when the instance is built. It is returned for album id -1 and whenever decoding
     * fails.
     */
    private BitmapDrawable defaultCover = (BitmapDrawable) InstashotApplication.getAppContext().getResources().getDrawable(R.drawable.bg_music_default);

    @Override
    protected Bitmap loadBitmap(Object data, int width, int height, ImageWorker.LoadListener listener) {
        // The key is turned into a long through its string form, so a Long 42 becomes "42" and
        // then 42. A key that is not numeric throws NumberFormatException.
        return loadAlbumArt(InstashotApplication.getAppContext(), Long.valueOf(String.valueOf(data)), width, height);
    }

    private Bitmap loadAlbumArt(Context context, long albumId, int width, int height) {
        // Id -1 returns the default cover before the content resolver is touched.
        if (albumId == -1 && defaultCover != null) {
            return defaultCover.getBitmap();
        }

        Bitmap bm = decodeAlbumArt(context, albumId, width, height);
        if (bm != null) {
            return bm;
        }

        if (!BitmapUtils.isValid(defaultCover)) {
            return null;
        }
        return defaultCover.getBitmap();
    }

    /**
     * Makes two passes over the same file descriptor: a bounds-only decode to read the source
     * size, then a sampled decode, which is then scaled to an exact size.
     */
    private static Bitmap decodeAlbumArt(Context context, long albumId, int width, int height) {

        Bitmap b = null;
        // The output ends up one pixel narrower than requested; a 120x120 request produces a
        // 119x120 bitmap.
        width = width - 1;

        ContentResolver res = context.getContentResolver();
        // Appends the id as a path segment: id 7 gives .../audio/albumart/7.
        Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
        if (uri == null) {
            return null;
        }

        ParcelFileDescriptor pfd = null;

        try {

            // Throws FileNotFoundException when the album has no art; the catch below turns that
            // into null, and the caller then shows the default cover.
            pfd = res.openFileDescriptor(uri, "r");
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, decodeOptions);

            // Starts from half the source size. For a 1000x1000 source and a 119x120 target, w
            // goes 500→250→125→62 while sampleSize goes 1→2→4→8, so the image decodes at 125x125
            // and is then scaled down.
            int w = decodeOptions.outWidth >> 1;
            int h = decodeOptions.outHeight >> 1;

            // Double the sample size while the halved image still exceeds the target size
            int sampleSize = 1;
            while (w > width && h > height) {
                w >>= 1;
                h >>= 1;
                sampleSize <<= 1;
            }

            decodeOptions.inSampleSize = sampleSize;
            // This must be reset, or the second decode would again return no bitmap.
            decodeOptions.inJustDecodeBounds = false;
            b = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, decodeOptions);
            // After the real decode, outWidth and outHeight hold the sampled size. The bitmap is
            // stretched to exactly width x height, so the aspect ratio is not kept.
            if (b != null && (decodeOptions.outWidth != width || decodeOptions.outHeight != height)) {
                final Bitmap target = Bitmap.createScaledBitmap(b, width, height, true);
                // createScaledBitmap can return the same instance when the size already matches;
                // only a separate source bitmap is recycled.
                if (target != b) {
                    b.recycle();
                    b = target;
                }

            }
        } catch (FileNotFoundException e) {
            b = null;
        } catch (Exception e) {
            b = null;
        } finally {
            try {
                // The descriptor is closed on every path, and errors from close are ignored.
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
            }
        }
        return b;
    }

    /**
     * Returns at once. The copying happens later on an io thread, and the outcome is only logged.
     */
    public static void prepareOwnMusics(final Context context) {
        if (context == null) {
            AppLog.logError("MusicUtils", "prepareOwnAppMusics failed: context == null");
            return;
        }
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<List<String>> e) throws Exception {
                List<String> list = new ArrayList<>();
                // Every entry is marked bundled, so all 15 files are checked and copied if
                // missing. Null paths from getOwnMusicPath are still added, so the list is empty
                // only when no entry is bundled.
                for (MusicItem m : ownMusics) {
                    if (m.isBundled()) {
                        String path = getOwnMusicPath(context, m.getFileName());
                        list.add(path);
                    }
                }
                if (list.size() <= 0) {
                    e.onError(new NullPointerException("prepareOwnAppMusics failed: copy failed"));
                    e.onComplete();
                } else {
                    e.onNext(list);
                    e.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<String>>() {
            @Override
            public void accept(List<String> s) throws Exception {
                AppLog.logError("MusicUtils", "prepareOwnAppMusics success");
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.logErrorWithThrowable("MusicUtils", "prepareOwnAppMusics failed:", throwable);
            }
        }, new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
            }
        });
    }
}
