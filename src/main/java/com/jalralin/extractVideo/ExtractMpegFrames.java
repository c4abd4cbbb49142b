/*
 * Extracts frames from video clips in the background through one shared instance, whose init must
 * run first because it creates the bounded frame queue and starts the thread that drains it.
 * Callers queue preview sessions (type 1) or timeline sessions (type 2), keyed by path and start
 * time. One extract thread keeps picking the most recently touched session, asks a
 * VideoSectionExtractor which sections are still missing, and decodes each: type 1 by stepping
 * through ClipSizeHelper.extractFrame, type 2 by feeding a MediaCodec that renders into an
 * OutputSurface. Results passed to enqueueFrame are stored in ThumbnailCache by the queue thread,
 * and listeners are called on a separate notify thread. Single thumbnails from requestThumbnail
 * run on their own thread, and while that thread is active the extract loop skips its sections;
 * cancellation works through a per-session flag that the decode loops poll.
 */
package com.jalralin.extractVideo;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.jalralin.baseutils.geometry.Size;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.exception.ExtractVideoException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExtractMpegFrames {

    static {
        // Loaded when the class is initialized; readPixel depends on it. Without the library the
        // class still loads and only readPixel fails.
        try {
            System.loadLibrary("nativewindow");
        } catch (Throwable e) {
            Log.w("ExtractMpegFrames", "nativewindow not loaded: " + e);
        }
    }

    /**
     * Set by init and read by the thumbnail thread and getThumbnail, so init must come before
     * either.
     */
    private static Context appContext;
    private static boolean hardwareSupported;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile ExtractMpegFrames instance;
    private static int sFlag = 0;
    /**
     * Created once in init with the capacity from ExtractSettings; until then enqueueFrame has no
     * queue to put into.
     */
    private LinkedBlockingQueue mFrameQueue;

    /**
     * Consumer of mFrameQueue that runs forever on mQueueExecutor. It turns each frame result into
     * a FrameRequest, stores it in ThumbnailCache and then notifies listeners, so a listener never
     * hears of a frame before it can be read from the cache.
     */
    private Runnable mQueueRunnable = new Runnable() {

        @Override
        public void run() {
            while (true) {
                FrameResult result = null;
                try {
                    // take blocks until a result arrives; an interrupt leaves result null, and the
                    // loop simply waits again.
                    result = (FrameResult) mFrameQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    continue;
                }
                // End-of-session markers from finishSession carry no bitmap and only produce a
                // finished notification.
                if (result.finished) {
                    notifyListeners(result.clip, result.timeUs, result.mode, true);
                } else {
                    if (result.bitmap == null) {
                        continue;
                    }
                    final FrameRequest request = new FrameRequest();
                    request.bitmap = result.bitmap;
                    request.width = result.width;
                    request.height = result.height;
                    request.type = result.mode;
                    request.quality = ExtractSettings.getInstance().getFrameQuality();
                    // Mode 1 comes from preview sessions and goes to the preview cache; every
                    // other mode is stored as a timeline frame, and cacheFrame sets the request
                    // type to 2.
                    if (result.mode == 1) {
                        cachePreviewFrame(result.clip.getFilePath(), result.timeUs, request);
                    } else {
                        cacheFrame(result.clip.getFilePath(), result.timeUs, request);
                    }
                    notifyListeners(result.clip, result.timeUs, result.mode, false);
                }
            }
        }
    };
    /**
     * True while the thumbnail thread is active; the extract loop reads it to skip work, and
     * cancelThumbnails clears it to stop delivery.
     */
    private volatile boolean mIsThumbRunning = false;

    /**
     * Guards the add in requestThumbnail and the take-then-clear in the thumbnail thread, so a
     * task added in between cannot be wiped out unseen.
     */
    private byte[] mTaskLock = new byte[0];
    /**
     * Newest task first: requestThumbnail inserts at index 0.
     */
    private List<ThumbnailTask> mThumbnailTasks = Collections.synchronizedList(new ArrayList());
    /**
     * Shared by all thumbnail requests; each requestThumbnail call replaces it.
     */
    private FrameCallback mCallback;
    /**
     * Serves only the newest thumbnail request. Each pass takes the head of the list and clears
     * the rest, so with requests A, B, C queued in that order only C is decoded. The pass decodes
     * C and hands the bitmap to mCallback.
     */
    private Runnable mThumbnailRunnable = new Runnable() {
        @Override
        public void run() {
            while (mIsThumbRunning) {
                try {
                    // An empty list ends the loop; the check after the loop restarts it if a task
                    // slipped in meanwhile.
                    if (mThumbnailTasks.size() == 0) {
                        break;
                    }
                    ThumbnailTask task = null;
                    Bitmap bitmap = null;
                    // Taking the head and clearing under one lock drops every older request in the
                    // same step.
                    synchronized (mTaskLock) {
                        if (mThumbnailTasks.size() > 0) {
                            task = mThumbnailTasks.get(0);
                        }
                        mThumbnailTasks.clear();
                    }
                    if (task == null) {
                        break;
                    }
                    final MediaClip clip = MediaClipManager.getInstance(appContext).getClip(task.trackId);
                    // Unknown or URI-less clips are skipped; the list was already cleared, so the
                    // next pass ends the loop.
                    if (clip == null || clip.getUri() == null) {
                        continue;
                    }
                    // Image clips reuse getThumbnail, which decodes or caches the frame at time 0
                    // and ignores the task's time and size.
                    if (clip.getVideoFileInfo().isImage()) {
                        bitmap = getThumbnail(clip);
                    } else {
                        ClipSizeHelper sizeHelper = ClipSizeHelper.getInstance();
                        // The sample size and target size come from the size the caller asked for,
                        // not the clip's own size; for example, 1280x720 gives sample 4 and target
                        // 320x180.
                        int sampleSize = computeSampleSize(task.width, task.height);
                        Size size = computeTargetSize(task.width, task.height,
                            sampleSize);
                        MediaMetadataRetriever retriever = null;
                        try {
                            // The ClipSizeHelper path is tried first; MediaMetadataRetriever is
                            // used only when it yields no bitmap.
                            FfmpegThumbnailInfo info = sizeHelper
                                .extractThumbnail(task.path, task.timeUs,
                                    1.0f,
                                    size.getWidth(),
                                    size.getHeight());
                            if (info == null || info.bitmap == null) {
                                retriever =
                                    new MediaMetadataRetriever();
                                retriever.setDataSource(task.path);
                                bitmap =
                                    retriever.getFrameAtTime(task.timeUs);
                                // Scaling and even-padding happen only on the fallback path and
                                // only when the sample size is above 1. For example, a 1918x1080
                                // frame with sample 4 becomes 479x270.
                                if (bitmap != null && sampleSize != 1) {
                                    Bitmap temp = bitmap;
                                    bitmap = Bitmap.createScaledBitmap(
                                        temp,
                                        temp.getWidth() / sampleSize,
                                        temp.getHeight() / sampleSize, true);
                                    if (bitmap != null) {
                                        // pad to even dimensions
                                        if (bitmap.getConfig() == null || bitmap.getWidth() % 2 != 0
                                            || bitmap.getHeight() % 2 != 0) {
                                            // Width or height plus its remainder modulo 2 rounds
                                            // an odd side up by one, so 479x270 becomes 480x270; a
                                            // missing config is also converted to ARGB_8888.
                                            temp = bitmap;
                                            bitmap = BitmapUtils.resize(
                                                temp,
                                                temp.getWidth() + (temp.getWidth() % 2),
                                                temp.getHeight() + (temp
                                                    .getHeight() % 2), Bitmap.Config.ARGB_8888);
                                            // The unpadded bitmap is recycled only once the resize
                                            // succeeded; otherwise it is kept as the result.
                                            if (bitmap != null) {
                                                temp.recycle();
                                            } else {
                                                bitmap = temp;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The helper's bitmap is used as returned, with no even-size
                                // check.
                                bitmap = info.bitmap;
                            }

                        } catch (Throwable t) {
                            t.printStackTrace();
                            Crashlytics.logException(new ExtractVideoException(t));
                        } finally {
                            if (retriever != null) {
                                try {
                                    retriever.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    try {
                        // Checking the flag again here means cancelThumbnails, called during a
                        // decode, still suppresses delivery of that frame.
                        if (mIsThumbRunning && mCallback != null
                            && bitmap != null) {
                            // The task's token goes in the callback's second argument.
                            mCallback.onFrame(task.trackId, task.token, bitmap);
                        }

                    } catch (Exception t) {
                        t.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The flag is cleared before the list is rechecked, so a request that arrives in
            // between is either seen here or starts a new thread itself.
            mIsThumbRunning = false;
            if (mThumbnailTasks.size() > 0) {
                mIsThumbRunning = true;
                mThumbnailExecutor.execute(mThumbnailRunnable);
            }
        }
    };

    /**
     * Cached pool for the remove and release operations, so they do not queue behind extraction;
     * each other executor is a single thread, which keeps its work serialized.
     */
    private ExecutorService mPoolExecutor = Executors.newCachedThreadPool();
    private ExecutorService mQueueExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService mThumbnailExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService mExtractExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService mNotifyExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService mMiscExecutor = Executors.newSingleThreadExecutor();
    /**
     * Body of the single extract thread. Each pass first runs the newest pending batch runnable,
     * then handles one pending session. It snapshots the pending sessions, picks the one touched
     * most recently and decodes the sections its VideoSectionExtractor still reports as missing.
     * Re-snapshotting on every pass lets a newer request overtake older ones between sessions.
     */
    private Runnable mExtractRunnable = new Runnable() {

        // most recently requested session first
        private int compareByLastAccess(ExtractSession session1,
            ExtractSession session2) {
            // Sorting by this makes a larger lastAccessMs come first; for example, 5000 and 3000
            // compare as 3000 - 5000 = -2000, so the 5000 session leads.
            return (int) (session2.lastAccessMs - session1.lastAccessMs);
        }

        @Override
        public void run() {
            // The loop runs only while something is pending or startExtractLoop has not been
            // cancelled.
            while (mIsExtractRunning) {
                if (mPendingSessions.size() == 0 && mPendingRunnables.size() == 0) {
                    break;
                }
                try {
                    Runnable runnable = null;
                    // Only the head runnable, the newest from enqueueTasks, runs; all older
                    // batches are discarded with the clear.
                    synchronized (mLock) {
                        if (mPendingRunnables.size() > 0) {
                            runnable = mPendingRunnables.get(0);
                            mPendingRunnables.clear();
                        }
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                    List<ExtractSession> sessions = null;
                    // Snapshot under mLock so that cancelPending and clearPending, which hold the
                    // same lock, cannot interleave with the copy.
                    synchronized (mLock) {
                        if (mPendingSessions.size() > 0) {
                            sessions = new ArrayList<ExtractSession>(
                                mPendingSessions.values());
                        }
                    }
                    if (sessions != null && sessions.size() > 0) {
                        Collections.sort(sessions, (s1, s2) -> {
                            return compareByLastAccess(s1,
                                s2);
                        });
                        // Only the head session is processed in this pass; the others wait for the
                        // next snapshot.
                        ExtractSession session = sessions.get(0);
                        long startTimeUs = session.startUs;
                        long endTimeUs = session.endUs;
                        String path = session.path;
                        // do extract process
                        VideoSectionExtractor extractor = mFrameExtractor;
                        Map map = mFrameCache;
                        // Type 1 sessions use the global extractor and cache map; everything else
                        // uses the timeline pair.
                        if (session.type == 1) {
                            extractor = mGlobalExtractor;
                            map = mGlobalFrameCache;
                        }
                        // Returns the sub-ranges of start..end, within the session's range, that
                        // the extractor has not yet marked as extracted.
                        List<VideoSectionExtractor.Section> sections = extractor
                            .findPendingSections(path,
                                startTimeUs,
                                endTimeUs,
                                session.rangeStartUs,
                                session.rangeEndUs);
                        if (sections.size() > 0) {
                            for (int i = 0; i < sections.size(); i++) {
                                VideoSectionExtractor.Section section = sections.get(i);
                                // The same session object is rewritten for each section, and its
                                // map key is rebuilt from the section start, which decodeSession
                                // uses to find it.
                                session.startUs = section.startUs;
                                session.endUs = section.endUs;
                                map.put(buildKey(path, section.startUs),
                                    session);
                                Log.e("ExtractMpegFrames",
                                    "extract put map size = " + mFrameCache.size());
                                // While a thumbnail is being decoded the section is removed again
                                // without decoding; because the pending entry is also removed
                                // below, it runs only if requested again.
                                if (!mIsThumbRunning) {
                                    try {
                                        decodeSession(session);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    map.remove(buildKey(path, section.startUs));
                                }

                                // The pending entry is keyed by the original request start, not
                                // the section start, so it is removed with the value saved before
                                // the loop.
                                mPendingSessions.remove(buildKey(path,
                                    startTimeUs));

                                if (!mIsExtractRunning) {
                                    break;
                                }
                            }
                        } else {
                            // Nothing is missing for this request, so it is removed without
                            // decoding.
                            mPendingSessions.remove(buildKey(path, startTimeUs));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new ExtractVideoException(e));
                }
            }
            // The flag drops before pending work is rechecked, so a request arriving around this
            // point starts a new loop.
            mIsExtractRunning = false;
            if (mPendingSessions.size() > 0 || mPendingRunnables.size() > 0) {
                startExtractLoop();
            }
            Log.e("ExtractMpegFrames",
                "extract exit loop mIsExtractRunning = " + mIsExtractRunning + ", size = " + mFrameCache
                    .size());
        }
    };
    /**
     * Keyed by exact path from decodeSession failures; isFrameEnabled and setFrameEnabled match
     * keys case-insensitively.
     */
    private Map<String, FailureRecord> mFailureMap = new ConcurrentHashMap<>();
    final int mMaxDelayMs = 10 * 1000;
    private volatile boolean mIsExtractRunning;
    private Map<MediaClip, Object> mBitmapKeys = new ConcurrentHashMap();
    private final List<ExtractListener> mListeners = new ArrayList();

    /**
     * Requests not yet started, keyed by buildKey(path, requested start); a repeated request with
     * the same key and type refreshes the entry instead of adding one.
     */
    private Map<String, ExtractSession> mPendingSessions = new ConcurrentHashMap<>();
    /**
     * Batch runnables from enqueueTasks, newest at index 0; the extract loop runs only the head.
     */
    private List<Runnable> mPendingRunnables = Collections.synchronizedList(new ArrayList());
    /**
     * Guards the pending session snapshot and the pending-runnable take together with
     * cancelPending and clearPending.
     */
    private final byte[] mLock = new byte[0];

    // frame extract
    private VideoSectionExtractor mFrameExtractor = new VideoSectionExtractor(false);
    /**
     * Timeline sessions that are being decoded, keyed by path and section start; decodeSession
     * returns early when its key is gone, which is how the remove and release operations stop
     * sessions that have not started.
     */
    private Map<String, ExtractSession> mFrameCache = new ConcurrentHashMap<>();

    /**
     * One MediaExtractor and track format per file path, reused across timeline sessions of that
     * file and released only by the remove and clear operations.
     */
    private Map<String, TrackEntry> mTrackMap = new ConcurrentHashMap<>();
    // global frame extract
    private VideoSectionExtractor mGlobalExtractor = new VideoSectionExtractor(true);
    /**
     * Same role as mFrameCache for preview (type 1) sessions.
     */
    private Map<String, ExtractSession> mGlobalFrameCache = new ConcurrentHashMap<>();

    private ExtractMpegFrames() {
    }

    public static ExtractMpegFrames getInstance() {
        if (instance == null) {
            synchronized (ExtractMpegFrames.class) {
                if (instance == null) {
                    instance = new ExtractMpegFrames();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: ExtractSettings is initialized before its queue capacity is read. A second
     * call initializes the helpers again but keeps the existing queue and consumer thread.
     */
    public void init(Context context) {
        appContext = context;
        hardwareSupported = checkDeviceMemory(context);
        ExtractSettings.getInstance().init(context);
        ThumbnailCache.getInstance().init(context);
        ExtractVideoHelper.getInstance().init(context);
        // start queue loop
        if (mFrameQueue == null) {
            mFrameQueue = new LinkedBlockingQueue(
                ExtractSettings.getInstance().getQueueCapacity());
            mQueueExecutor.execute(mQueueRunnable);
        }
    }

    public boolean isHardwareSupported() {
        return hardwareSupported;
    }

    public void addListener(ExtractListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public boolean hasListener(ExtractListener listener) {
        synchronized (mListeners) {
            return mListeners.contains(listener);
        }
    }

    public void removeListener(ExtractListener listener) {
        synchronized (mListeners) {
            if (listener != null && mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * A null clip sends nothing. Otherwise the callbacks run on the single notify thread, in the
     * order the notifications were queued.
     */
    private void notifyListeners(final MediaClip clip, final long timeUs, final int mode, final boolean finished) {
        if (clip == null) {
            return;
        }

        mNotifyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener list is copied under its lock and then called outside it, so a
                // listener can add or remove listeners from inside its callback.
                List<WeakReference<ExtractListener>> listenerRefs = new ArrayList();
                synchronized (mListeners) {
                    for (int i = 0; i < mListeners.size(); i++) {
                        listenerRefs.add(new WeakReference(mListeners.get(i)));
                    }
                }
                // One try encloses the whole loop, so a listener that throws stops delivery to the
                // listeners after it for this notification.
                try {
                    for (int i = 0; i < listenerRefs.size(); i++) {
                        ExtractListener l = listenerRefs.get(i).get();
                        if (l != null) {
                            l.onFrameExtracted(clip,
                                timeUs, mode, finished);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    Crashlytics.logException(new ExtractVideoException(t));
                }
            }
        });
    }

    /**
     * For example, "/videos/a.mp4" at 2000000 gives "/videos/a.mp4/2000000"; the remove and cancel
     * methods find entries by testing whether this key contains a path.
     */
    private String buildKey(String path, long timeUs) {
        return path + File.separator + timeUs;
    }

    public void cacheFrame(String path,
        long timeUs, FrameRequest request) {
        if (TextUtils.isEmpty(path) || request == null) {
            return;
        }
        // The type is overwritten here, so a caller's request.type has no effect.
        request.type = 2;
        ThumbnailCache.getInstance().putFrame(path,
            timeUs,
            request);
    }

    /**
     * Looks up by file path and the clip's thumbnail size; null when the clip or its URI is
     * missing.
     */
    public Bitmap getCachedFrame(MediaClip clip, long timeUs) {
        if (clip == null || clip.getUri() == null) {
            return null;
        }
        Bitmap bitmap =
            ThumbnailCache.getInstance()
                .getFrame(clip
                        .getFilePath(),
                    timeUs,
                    clip.getThumbnailWidth(),
                    clip
                        .getThumbnailHeight());
        return bitmap;
    }

    public void cachePreviewFrame(String path,
        long timeUs, FrameRequest request) {
        if (TextUtils.isEmpty(path) || request == null) {
            return;
        }
        request.type = 1;
        ThumbnailCache.getInstance().putPreviewFrame(path,
            timeUs, request);
    }

    /**
     * Same as getCachedFrame but against the preview cache and the clip's preview size.
     */
    public Bitmap getPreviewFrame(MediaClip clip, long timeUs) {
        if (clip == null || clip.getUri() == null) {
            return null;
        }
        Bitmap bitmap =
            ThumbnailCache.getInstance()
                .getPreviewFrame(clip.getFilePath(),
                    timeUs, clip.getPreviewWidth(),
                    clip
                        .getPreviewHeight());
        return bitmap;
    }

    public Bitmap decodeFrame(String path, long timeUs, long width, long height) {
        Bitmap bitmap =
            ThumbnailCache.getInstance()
                .findFrame(path, timeUs,
                    width, height);
        return bitmap;
    }

    /**
     * Treats the clip as a decodable image at time 0: returns the cached frame at time 0 if there
     * is one, otherwise decodes the file at a reduced size and stores the result at time 0.
     */
    public Bitmap getThumbnail(MediaClip clip) {
        if (clip == null || clip.getUri() == null) {
            return null;
        }
        final String path = clip.getUri().getPath();
        Bitmap bitmap = getCachedFrame(clip, 0);
        if (bitmap == null) {
            int width = clip.getVideoFileInfo().getWidth();
            int height = clip.getVideoFileInfo().getHeight();
            // For example, a 4000x3000 image gets sample size 8 and is decoded at 500x375, then
            // padded below to 500x376.
            int sampleSize = computeSampleSize(width,
                height);
            bitmap =
                BitmapUtils.decode(appContext,
                    width / sampleSize,
                    height / sampleSize,
                    path, true);
            if (bitmap != null) {
                // Odd sides are rounded up to the next even number and a missing config becomes
                // ARGB_8888; if the resize fails, the unpadded bitmap is kept.
                if (bitmap.getConfig() == null || bitmap.getWidth() % 2 != 0
                    || bitmap.getHeight() % 2 != 0) {
                    Bitmap temp = BitmapUtils.resize(
                        bitmap, bitmap.getWidth() + (bitmap.getWidth() % 2),
                        bitmap.getHeight() + (bitmap
                            .getHeight() % 2), Bitmap.Config.ARGB_8888);
                    if (temp != null) {
                        bitmap.recycle();
                        bitmap = temp;
                    }
                }
            }
            // The request records the clip's full size, not the decoded size, and a fixed quality
            // of 100; a null bitmap is still passed to the cache.
            final FrameRequest request = new FrameRequest();
            request.bitmap = bitmap;
            request.width = clip.getVideoFileInfo().getWidth();
            request.height = clip.getVideoFileInfo().getHeight();
            request.path = path;
            request.quality = 100;

            ThumbnailCache.getInstance().putFrame(path,
                0, request);
        }
        return bitmap;
    }

    /**
     * Cancels and removes the sessions whose key contains one of the given paths
     * and releases their cached extractors.
     */
    private void removeFramesByKey(Map<String, ExtractSession> frameCache, VideoSectionExtractor extractor, List<String> paths) {
        if (frameCache == null || extractor == null || paths == null) {
            return;
        }
        // Removing entries while iterating is allowed because the map is a ConcurrentHashMap; the
        // cancelled flag stops a session that is already decoding, and the removal stops one that
        // has not started.
        for (Map.Entry<String, ExtractSession> entry : frameCache.entrySet()) {
            for (int i = 0; i < paths.size(); i++) {
                if (entry.getKey().contains(paths.get(i))) {
                    ExtractSession session = frameCache.get(entry.getKey());
                    if (session != null) {
                        session.cancelled.set(true);
                    }

                    frameCache.remove(entry.getKey());
                }
            }
        }
        try {
            // Cached extractors are found by exact path, unlike the session keys above, which are
            // matched by substring.
            for (int i = 0; i < paths.size(); i++) {
                if (mTrackMap.containsKey(paths.get(i))) {
                    TrackEntry entry = mTrackMap.get(paths.get(i));
                    if (entry != null && entry.extractor != null) {
                        entry.extractor.release();
                    }

                    mTrackMap.remove(paths.get(i));
                }

                // Clears the section bookkeeping for the path, so later requests see its sections
                // as missing again.
                extractor.remove(paths.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of removeFramesByKey: sessions and cached extractors whose key contains none of the
     * given paths are cancelled and released. An empty list therefore removes everything.
     */
    private void removeFramesExcept(Map<String, ExtractSession> frameCache, VideoSectionExtractor extractor, List<String> paths) {
        if (frameCache == null || extractor == null || paths == null) {
            return;
        }
        for (Map.Entry<String, ExtractSession> entry : frameCache.entrySet()) {
            boolean found = false;
            for (int i = 0; i < paths.size(); i++) {
                if (entry.getKey().contains(paths.get(i))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                ExtractSession session = frameCache.get(entry.getKey());
                if (session != null) {
                    session.cancelled.set(true);
                }

                frameCache.remove(entry.getKey());
            }
        }
        try {
            // Section bookkeeping is removed only for paths that had a cached extractor.
            for (Map.Entry<String, TrackEntry> entry : mTrackMap.entrySet()) {
                boolean found = false;
                for (int i = 0; i < paths.size(); i++) {
                    if (entry.getKey().contains(paths.get(i))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    TrackEntry trackEntry = mTrackMap.get(entry.getKey());
                    if (trackEntry != null && trackEntry.extractor != null) {
                        trackEntry.extractor.release();
                    }

                    mTrackMap.remove(entry.getKey());
                    extractor.remove(entry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels and drops every session in the given map, releases every cached MediaExtractor, and
     * clears the section extractor. mTrackMap is shared by both maps, so the first call already
     * empties it.
     */
    private void clearFrames(Map<String, ExtractSession> frameCache, VideoSectionExtractor extractor) {
        if (frameCache == null || extractor == null) {
            return;
        }
        for (Map.Entry<String, ExtractSession> entry : frameCache.entrySet()) {
            ExtractSession session = frameCache.get(entry.getKey());
            if (session != null) {
                session.cancelled.set(true);
            }

            frameCache.remove(entry.getKey());
        }
        try {
            for (Map.Entry<String, TrackEntry> entry : mTrackMap.entrySet()) {
                TrackEntry trackEntry = mTrackMap.get(entry.getKey());
                if (trackEntry != null && trackEntry.extractor != null) {
                    trackEntry.extractor.release();
                }

                mTrackMap.remove(entry.getKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        extractor.clear();
    }

    /**
     * Keeps only the listed videos. The work runs on the pool thread, so it can overlap a decode
     * that is already in progress.
     */
    public void removeVideos(final List<String> paths) {
        if (paths == null || paths.size() == 0) {
            return;
        }
        mPoolExecutor.execute(() -> removeVideosInternal(paths));
    }

    private void removeVideosInternal(List<String> paths) {
        removeFramesExcept(mFrameCache, mFrameExtractor, paths);
        removeFramesExcept(mGlobalFrameCache, mGlobalExtractor, paths);
        ThumbnailCache.getInstance().removeVideos(paths);
    }

    /**
     * Drops one video's sessions, cached extractor, section state and cached frames on the pool
     * thread; an empty path does nothing.
     */
    public void removeVideo(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mPoolExecutor.execute(() -> removeVideoInternal(path));
    }

    private void removeVideoInternal(String path) {
        List<String> paths = new ArrayList();
        paths.add(path);
        removeFramesByKey(mFrameCache, mFrameExtractor, paths);
        removeFramesByKey(mGlobalFrameCache, mGlobalExtractor, paths);
        ThumbnailCache.getInstance().removeVideo(path);
    }

    /**
     * With removeCache false, the ThumbnailCache contents survive and only extraction state is
     * reset.
     */
    public void releaseAll(final boolean removeCache) {
        mPoolExecutor.execute(() -> releaseAllInternal(removeCache));
    }

    private void releaseAllInternal(boolean removeCache) {
        clearFrames(mFrameCache, mFrameExtractor);
        clearFrames(mGlobalFrameCache, mGlobalExtractor);
        if (removeCache) {
            ThumbnailCache.getInstance().clear();
        }
    }

    private boolean checkDeviceMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getDeviceConfigurationInfo();
        return false;
    }

    /**
     * Builds a session with no type, track or access time; callers fill those in.
     */
    private ExtractSession createSession(MediaClip clip, long rangeStartUs,
        long rangeEndUs, long startTimeUs,
        long endTimeUs) {
        final ExtractSession session = new ExtractSession();
        session.path = clip.getFilePath();
        session.clip = clip;
        session.startUs = startTimeUs;
        session.endUs = endTimeUs;
        session.rangeStartUs = rangeStartUs;
        session.rangeEndUs = rangeEndUs;

        return session;
    }

    /**
     * A path with no failure record counts as enabled; decodeSession turns a path off after 5
     * failures.
     */
    public boolean isFrameEnabled(MediaClip clip) {
        if (clip == null) {
            return false;
        }
        for (Map.Entry<String, FailureRecord> entry : mFailureMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(clip.getFilePath())) {
                return entry.getValue().enabled;
            }
        }
        return true;
    }

    /**
     * Turning a path on when it has no record does nothing, since no record already means enabled.
     */
    public void setFrameEnabled(MediaClip clip, boolean enabled) {
        if (clip == null) {
            return;
        }
        boolean had = false;
        for (Map.Entry<String, FailureRecord> entry : mFailureMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(clip.getFilePath())) {
                entry.getValue().enabled = enabled;
                had = true;
                break;
            }
        }
        if (!enabled && !had) {
            FailureRecord record = new FailureRecord();
            record.enabled = false;
            mFailureMap.put(clip.getFilePath(),
                record);
        }
    }

    /**
     * Queues a type 1 session for the clip's path and start time and wakes the extract loop; image
     * clips and clips without a URI are ignored.
     */
    public void queuePreviewExtract(MediaClip clip, long rangeStartUs,
        long rangeEndUs, long startTimeUs,
        long endTimeUs) {
        if (clip == null || clip.getUri() == null) {
            return;
        }
        final String path = clip.getUri().getPath();
        if (clip.getVideoFileInfo().isImage()) {
            return;
        }
        final String key = buildKey(path, startTimeUs);
        ExtractSession session = mPendingSessions.get(key);
        // A pending entry of the other type under the same key is replaced by a new preview
        // session.
        if (session == null || session.type != 1) { // new request
            session =
                createSession(clip, rangeStartUs, rangeEndUs, startTimeUs, endTimeUs);
            session.clip = clip;
            session.type = 1;
            session.trackId = clip.getVideoFileInfo().getVideoStreamIndex();
            session.lastAccessMs = System.currentTimeMillis();
            mPendingSessions.put(key, session);
        } else { // pending request, refresh it
            // Refreshing moves the request to the front of the next sort and extends or shortens
            // its end, while its start and range stay as first queued.
            session.lastAccessMs = System.currentTimeMillis();
            session.endUs = endTimeUs;
        }

        startExtractLoop();
    }

    /**
     * Removes pending preview sessions for the exact path and flags running ones whose key
     * contains it. cancelPending also clears all pending batch runnables, whatever their path.
     */
    public void cancelPreviewExtract(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        cancelPending(path, 1);
        // Sessions are only flagged here, not removed; decodeSession removes them from the map
        // when it finishes.
        for (Map.Entry<String, ExtractSession> entry : mGlobalFrameCache.entrySet()) {
            if (entry.getKey().contains(path)) {
                ExtractSession session = mGlobalFrameCache.get(entry.getKey());
                if (session != null) {
                    session.cancelled.set(true);
                }
            }
        }
    }

    /**
     * Seek step for the global extract, 0 when the range holds at most 180 frames.
     */
    private long computeInterval(MediaClip clip, long rangeStartUs,
        long rangeEndUs) {
        if (clip == null || rangeStartUs >= rangeEndUs) {
            return 0L;
        }
        // Worked case: a 60 s range at 30 fps holds 1800 frames, so the interval is 60000000 / 180
        // = 333333 us, which rounds to 300000 us.
        long duration = rangeEndUs - rangeStartUs;
        int fps = (int) clip.getVideoFileInfo().getFrameRate();
        // The range is taken in whole seconds first, so anything under one second gives 0.
        if ((duration / 1000 / 1000) * fps <= 180) {
            return 0;
        }
        long interval = (long) Math.floor((duration / 180));
        // Rounding can give 0 even past 180 frames; for example, 6 s at 60 fps gives 33333 us,
        // which rounds to 0, and extractGlobalFrames then falls back to 100 ms.
        interval = Math.round(interval / 100000d) * 100000; // set to 100ms step
        return interval;
    }

    /**
     * Queues one thumbnail job and starts the thumbnail thread if it is idle. Only the latest
     * request waiting when the thread next looks is served, and its bitmap goes to the latest
     * callback.
     */
    public void requestThumbnail(int trackId, String path, long token, long timeUs,
                             int width, int height,
                             FrameCallback callback) {
        final ThumbnailTask task = new ThumbnailTask();
        task.path = path;
        task.timeUs = timeUs;
        task.token = token;
        task.width = width;
        task.height = height;
        task.trackId = trackId;

        synchronized (mTaskLock) {
            mThumbnailTasks.add(0, task);
        }
        // Set after the task is queued; a thumbnail already in progress is delivered to this new
        // callback.
        mCallback = callback;
        if (!mIsThumbRunning) {
            mIsThumbRunning = true;
            mThumbnailExecutor.execute(mThumbnailRunnable);
        }
    }

    /**
     * Stops the thumbnail thread after its current item and drops queued tasks; a bitmap being
     * decoded is not delivered, because delivery checks the flag.
     */
    public void cancelThumbnails() {
        mIsThumbRunning = false;
        synchronized (mTaskLock) {
            mThumbnailTasks.clear();
        }
    }

    /**
     * Timeline counterpart of queuePreviewExtract: queues or refreshes a type 2 session and wakes
     * the extract loop.
     */
    public void queueTimelineExtract(MediaClip clip, long rangeStartUs,
                                     long rangeEndUs, long startTimeUs,
                                     long endTimeUs) {
        if (clip == null || clip.getUri() == null) {
            return;
        }
        final String path = clip.getUri().getPath();
        if (clip.getVideoFileInfo().isImage()) {
            return;
        }
        final String key = buildKey(path,
            startTimeUs);
        ExtractSession session = mPendingSessions.get(key);
        // A pending preview entry under the same key is replaced by this timeline session.
        if (session == null || session.type != 2) {
            session =
                createSession(clip, rangeStartUs,
                    rangeEndUs, startTimeUs, endTimeUs);
            session.clip = clip;
            session.type = 2;
            session.trackId = clip.getVideoFileInfo().getVideoStreamIndex();
            session.lastAccessMs = System.currentTimeMillis();
            mPendingSessions.put(key,
                session);
        } else {
            session.lastAccessMs = System.currentTimeMillis();
            session.endUs = endTimeUs;
        }

        startExtractLoop();
    }

    public void submitTasks(List<ExtractTask> tasks) {
        enqueueTasks(tasks, 0);
    }

    /**
     * The batch goes to the front of mPendingRunnables; because the extract loop runs only the
     * head and clears the rest, an older batch not yet started is dropped. The flag argument is
     * not read.
     */
    public void enqueueTasks(final List<ExtractTask> tasks, final int flag) {
        if (tasks == null || tasks.size() == 0) {
            return;
        }
        mPendingRunnables.add(0, () -> {
            extractAndStore(tasks);
        });
        startExtractLoop();
    }

    /**
     * Runs on the extract thread. It collects the missing timeline sections for every task first,
     * then decodes them one after another. Any exception ends the whole batch.
     */
    private void extractAndStore(List tasks) {
        try {
            List<List<VideoSectionExtractor.Section>> mediaSectionArray = new ArrayList<>();
            for (int i = 0; i < tasks.size(); i++) {
                MediaClip clip = ((ExtractTask) tasks.get(i)).clip;
                final String path = clip.getUri().getPath();
                // Sections are computed against mFrameExtractor, the timeline bookkeeping, so
                // sections already marked by finishSession are not returned again.
                List<VideoSectionExtractor.Section> list =
                    mFrameExtractor.findPendingSections(path,
                        ((ExtractTask) tasks.get(i)).startUs,
                        ((ExtractTask) tasks.get(i)).endUs,
                        ((ExtractTask) tasks.get(i)).rangeStartUs,
                        ((ExtractTask) tasks.get(i)).rangeEndUs);
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).clip = clip;
                }
                mediaSectionArray.add(list);
            }

            List<ExtractSession> sessionList = new ArrayList<>();
            for (int i = 0; i < mediaSectionArray.size(); i++) {
                List<VideoSectionExtractor.Section> sectionList = mediaSectionArray.get(i);
                for (int j = 0; j < sectionList.size(); j++) {
                    VideoSectionExtractor.Section section = sectionList.get(j);
                    ExtractSession session = createSession(
                        section.clip, section.rangeStartUs,
                        section.rangeEndUs, section.startUs,
                        section.endUs);
                    session.clip = section.clip;
                    session.trackId = section.clip.getVideoFileInfo().getVideoStreamIndex();
                    session.type = 2;
                    sessionList.add(session);
                }
            }
            // Each session is registered in mFrameCache before decoding, because decodeSession
            // returns at once if its key is absent.
            for (int i = 0; i < sessionList.size(); i++) {
                ExtractSession session = sessionList.get(i);
                mFrameCache.put(buildKey(session.path, session.startUs),
                    session);
                decodeSession(session);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the extract thread only when it is not already running; otherwise the running loop
     * picks up the new work on its next pass.
     */
    private void startExtractLoop() {
        if (!mIsExtractRunning) {
            mIsExtractRunning = true;
            mExtractExecutor.execute(mExtractRunnable);
        }
    }

    /**
     * Matches the exact path and type, unlike the substring matching used on the cache maps.
     */
    private void cancelPending(String path, int type) {
        synchronized (mLock) {
            // Removing during iteration is allowed on the ConcurrentHashMap.
            for (Map.Entry<String, ExtractSession> entry : mPendingSessions
                .entrySet()) {
                if (entry.getValue().path.equals(path)
                    && entry.getValue().type == type) {
                    mPendingSessions.remove(entry.getKey());
                }
            }
            // Every pending batch runnable is dropped, not only the ones for this path.
            mPendingRunnables.clear();
        }
    }

    private void clearPending() {
        synchronized (mLock) {
            mPendingSessions.clear();
            mPendingRunnables.clear();
        }
    }

    /**
     * Drops all pending work and flags running timeline sessions; preview sessions in
     * mGlobalFrameCache are not flagged here.
     */
    public void cancelAllExtracts() {
        clearPending();
        for (Map.Entry<String, ExtractSession> entry : mFrameCache.entrySet()) {
            ExtractSession session = mFrameCache.get(entry.getKey());
            if (session != null) {
                session.cancelled.set(true);
            }

        }
    }

    /**
     * Timeline counterpart of cancelPreviewExtract, using type 2 and mFrameCache.
     */
    public void cancelExtractFor(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        cancelPending(path, 2);
        for (Map.Entry<String, ExtractSession> entry : mFrameCache.entrySet()) {
            if (entry.getKey().contains(path)) {
                ExtractSession session = mFrameCache.get(entry.getKey());
                if (session != null) {
                    session.cancelled.set(true);
                }
            }
        }
    }

    /**
     * Doubles the scale until each side fits in 480 and returns the larger of the two scales. For
     * example, 1920x1080 gives 4 for the width (1920 to 960 to 480) and 4 for the height (1080 to
     * 540 to 270), so 4; sides of 480 or less give 1.
     */
    public int computeSampleSize(int width, int height) {
        int scale = 1;
        int dstWidth = width;
        while (dstWidth > 480) {
            scale *= 2;
            dstWidth = width / scale;
        }
        int dstHeight = height;
        int scale2 = 1;
        while (dstHeight > 480) {
            scale2 *= 2;
            dstHeight = height / scale2;
        }
        return Math.max(scale, scale2);
    }

    /**
     * Divides both sides by the sample size, then rebuilds the side that integer division
     * distorted more from the original aspect ratio, and rounds both up to even numbers.
     */
    public Size computeTargetSize(int width, int height, int sampleSize) {
        int dstWidth = width / sampleSize;
        int dstHeight = height / sampleSize;
        int targetWidth = 0;
        int targetHeight = 0;
        // Worked case: 1918x1080 with sample 4 gives 479x270; 1.7759 is not less than 1.7741, so
        // the width path gives 480 and (1080 * 479) / 1918 = 269, rounded up to 270.
        if (((float)width) / height < ((float)dstWidth) / dstHeight) {// use height
            targetHeight = alignEven(dstHeight);
            targetWidth = alignEven((width * dstHeight) / height);
        } else {// use width
            targetWidth = alignEven(dstWidth);
            targetHeight = alignEven((height * dstWidth) / width);
        }

        return new Size(targetWidth, targetHeight);
    }

    /**
     * Odd values move up by one, so 269 becomes 270 and -3 becomes -2.
     */
    public int alignEven(int number) {
        if (number % 2 != 0) {
            number += 1;
        }
        return number;
    }

    private double logBase(double value, double base) {
        return Math.log(value) / Math.log(base);
    }

    /**
     * The surface uses the clip's full video size plus the sample size as a power of two; for
     * example, sample 4 gives 2.
     */
    private OutputSurface createOutputSurface(MediaClip clip, int type) {
        if (clip == null) {
            return null;
        }
        final int width = clip.getVideoWidth();
        final int height = clip.getVideoHeight();
        int sampleSize = computeSampleSize(width, height);
        OutputSurface surface =
            new OutputSurface(width, height,
                (int) logBase(sampleSize, 2),
                type);
        return surface;
    }

    /**
     * Decodes one session, which must already be registered in its cache map under path and start.
     * Type 1 goes to extractGlobalFrames; type 2 sets up or reuses a MediaExtractor, creates an
     * OutputSurface and a MediaCodec, and runs decodeLoop. The finally block always removes the
     * map key, and any failure adds to the path's failure count.
     */
    private void decodeSession(ExtractSession session) throws Exception {
        if (session == null) {
            return;
        }
        OutputSurface surface = null;
        MediaCodec codec = null;
        MediaExtractor extractor = null;
        final String path = session.path;
        // The raw Map type lets one variable hold either cache map.
        Map map = mFrameCache;
        if (session.type == 1) {
            map = mGlobalFrameCache;
        }
        // A missing key means a remove, release or skip operation dropped the session before it
        // started.
        if (!map.containsKey(buildKey(path, session.startUs))) {
            return;
        }
        final String key = buildKey(path, session.startUs);
        try {
            File file = new File(path);
            // An unreadable file goes to the catch below and counts as a failure.
            if (!file.canRead()) {
                throw new FileNotFoundException("Unable to read " + file);
            }
            // Preview sessions never touch MediaCodec; the finally still runs and removes the key.
            if (session.type == 1) {// preview
                session.seekStepUs =
                    computeInterval(session.clip, session.rangeStartUs,
                        session.rangeEndUs);
                extractGlobalFrames(session);
                Log.e("ExtractMpegFrames",
                    "remove map size = " + mFrameCache.size());
                return;
            }
            // The cached extractor is reused only when its format is also present; decodeLoop
            // seeks it to the session start, so its earlier position does not matter.
            if (mTrackMap.containsKey(session.path)) {
                TrackEntry entry = mTrackMap.get(session.path);
                if (entry != null && entry.extractor != null
                    && entry.format != null) {
                    extractor = entry.extractor;
                    session.format = entry.format;
                }
            }
            // A new extractor is opened on the first video track and cached for the path, so later
            // sessions of the same file skip this setup.
            if (extractor == null) {
                extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(file.toString());
                    int trackIndex = findVideoTrack(extractor);
                    if (trackIndex < 0) {
                        throw new RuntimeException("No video track found in " + file);
                    }
                    extractor.selectTrack(trackIndex);
                    session.format = extractor.getTrackFormat(trackIndex);
                } catch (Exception e) {
                    // Released here because it was never cached; the exception then reaches the
                    // outer catch and is counted.
                    extractor.release();
                    throw e;
                }
                final TrackEntry entry = new TrackEntry();
                entry.format = session.format;
                entry.extractor = extractor;
                mTrackMap.put(session.path, entry);
            }
            // The session's trackId is passed as the surface's type argument.
            surface = createOutputSurface(session.clip, session.trackId);
            if (surface == null) {
                throw new Exception("outputSurface is null");
            }
            codec =
                MediaCodec
                    .createDecoderByType(session.format.getString(MediaFormat.KEY_MIME));

            // Decoded frames go to the surface rather than to output buffers; releaseOutputBuffer
            // with render set is what pushes a frame onto it.
            codec.configure(session.format, surface.getSurface(), null, 0);
            codec.start();

            session.surface = surface;
            session.codec = codec;
            session.extractor = extractor;
            decodeLoop(session);
            map.remove(key);
            Log.e("ExtractMpegFrames",
                "remove map size = " + mFrameCache.size());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new ExtractVideoException(e));
            // Five failed sessions for one path disable it; for example, the fifth failure sets
            // failCount to 5 and enabled to false.
            FailureRecord record = mFailureMap.get(path);
            if (record == null) {
                record = new FailureRecord();
            }

            record.failCount++;
            if (record.failCount >= 5) {
                record.enabled = false;
            }
            mFailureMap.put(path, record);
        } finally {
            // The surface and the codec are released for every session, but the extractor is not:
            // it stays in mTrackMap for reuse.
            if (surface != null) {
                try {
                    surface.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new ExtractVideoException(e));
                }
            }
            if (codec != null) {
                try {
                    codec.stop();
                    codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new ExtractVideoException(e));
                }
            }
            map.remove(key);
            Log.e("ExtractMpegFrames",
                "remove map size = " + mFrameCache.size());
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 when there
     * is none.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        if (extractor == null) {
            return -1;
        }
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * put blocks while the queue is full, so a fast extractor waits for the queue thread to store
     * frames; init must have created the queue first.
     */
    public void enqueueFrame(FrameResult result) {
        if (result == null) {
            return;
        }
        try {
            mFrameQueue.put(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats microseconds as minutes:seconds.tenths for logging, without zero padding. For
     * example, 83450000 gives 83 s, so 1 min and 23 s, a remainder of 450000 us, 450000 / 100000 =
     * 4, and "1:23.4".
     */
    public String formatTime(long timeUs) {
        long duration = timeUs / 1000 / 1000;
        final int minutes = (int) (duration / 60);
        final int seconds = (int) (duration % 60);
        final int ms = (int) (timeUs - (minutes * 60L * 1000 * 1000)
            - (seconds
            * 1000 * 1000));
        return minutes + ":" + seconds + "." + (ms / 1000 / 100);
    }

    /**
     * Decodes one timeline session from its start to its end with the already configured codec and
     * extractor. Without a seek step it reads samples in order and keeps every third rendered
     * frame; with a seek step it seeks before each sample. Invalid or cancelled sessions return
     * without calling finishSession.
     */
    private void decodeLoop(final ExtractSession session)
        throws Exception {
        if (session == null || session.codec == null || session.extractor == null || session.format == null ||
            session.surface == null || TextUtils
            .isEmpty(session.path) || session.startUs < 0 || session.endUs < 0 || session.endUs < session.startUs
            || session.cancelled.get()) {
            return;
        }

        // Every dequeue waits at most 10 ms, so cancellation and the extract flag are seen
        // quickly.
        final int TIMEOUT_USEC = 10 * 1000;
        final ByteBuffer[] decoderInputBuffers = session.codec.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Duration comes from the track format, or else from the clip; the seek-step path stops at
        // it.
        long duration = 0l;

        if (session.format.containsKey(MediaFormat.KEY_DURATION)) {
            duration = session.format.getLong(MediaFormat.KEY_DURATION);
        } else {
            if (session.clip != null) {
                duration = session.clip.getDuration();
            }
        }
        int frameCount = 0;
        int inputChunk = 0;
        boolean outputDone = false;
        boolean inputDone = false;
        // Seeking to the previous sync frame gives the decoder a key frame to start from, so the
        // first frames may come before the session start.
        session.extractor.seekTo(session.startUs,
            MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        Log.i("ExtractMpegFrames",
            "mMediaExtractorMap size = " + mFrameCache
                .size());
        Log.e("ExtractMpegFrames",
            "id = " + Thread.currentThread().getId()
                + ", doExtract begin " + formatTime(session.startUs) + " -- " + formatTime(session.endUs));
        long prevPresentationTimeUs = 0l;
        // Each pass queues at most one input sample and takes at most one output buffer.
        while (!outputDone && mIsExtractRunning && !session.cancelled.get()) {
            // feed input
            if (!inputDone) {
                int inputBufIndex = session.codec
                    .dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    long presentationTimeUs = 0l;
                    // With a seek step, chunk n reads the sample at or before start + n * step;
                    // for example, a step of 300000 reads near 0, 300000 and 600000 us. A target
                    // past the duration ends input, but the sample at the current position is
                    // still read once.
                    if (session.seekStepUs > 0) {
                        if ((session.startUs + (session.seekStepUs
                            * inputChunk)) > duration) {
                            inputDone = true;
                        } else {
                            session.extractor
                                .seekTo(
                                    session.startUs
                                        + (session.seekStepUs * inputChunk),
                                    MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        }
                    }
                    // A negative size means the track has no more samples, so end of stream is
                    // sent to the decoder.
                    int chunkSize = session.extractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        session.codec.queueInputBuffer(inputBufIndex, 0, 0, 0l,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        inputChunk++;
                        try {
                            presentationTimeUs = session.extractor.getSampleTime();
                            session.codec.queueInputBuffer(inputBufIndex, 0,
                                chunkSize, presentationTimeUs, 0);
                            session.extractor.advance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Input stops once the next sample reaches the session end; in that case
                        // no end-of-stream flag is queued.
                        if (session.extractor.getSampleTime() >= session.endUs) {
                            Log.d("ExtractMpegFrames", "decoder input EOS");
                            inputDone = true;
                        }
                    }
                }
            }
            if (!mIsExtractRunning || session.cancelled.get()) {
                break;
            }
            if (!outputDone) {
                int decoderStatus = -1;
                try {
                    decoderStatus = session.codec.dequeueOutputBuffer(
                        info,
                        TIMEOUT_USEC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty poll after input has ended finishes output, so output can end without
                // an end-of-stream buffer.
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (inputDone) {
                        outputDone = true;
                    }
                } else if (decoderStatus != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                    && decoderStatus != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                    && decoderStatus >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d("ExtractMpegFrames", "decoder output EOS");
                        outputDone = true;
                    }
                    // Empty buffers, such as a bare end-of-stream buffer, are released without
                    // rendering.
                    boolean doRender = info.size != 0;
                    session.codec.releaseOutputBuffer(decoderStatus, doRender);
                    if (doRender) {
                        boolean ok = false;
                        // Worked case at 30 fps with no seek step: rendered frames at 0, 33, 67
                        // and 100 ms have counts 0 to 3, so only the frames at 0 and 100 ms are
                        // read.
                        if (session.seekStepUs > 0) {
                            ok = true;
                        } else {
                            // without a seek step only every third frame is read
                            if ((frameCount % 3) == 0) {
                                ok = true;
                            }
                        }
                        if (ok && mIsExtractRunning) {
                            // readFrame runs only after the rendered image has reached the
                            // surface; frames that are skipped are rendered but not waited for.
                            session.surface.awaitNewImage();
                            try {
                                session.surface.readFrame(
                                    session.clip, info.presentationTimeUs,
                                    session.type);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(new ExtractVideoException(e));
                                // The range up to the last rendered frame is still recorded and
                                // the finished marker still queued before the error goes to
                                // decodeSession.
                                finishSession(session, prevPresentationTimeUs);
                                throw e;
                            }
                        }

                        frameCount++;
                        prevPresentationTimeUs = info.presentationTimeUs;
                    }
                }
            }
        }
        // Also reached after a cancel or a stopped loop, so the part decoded so far is recorded as
        // extracted and a finished notification follows.
        finishSession(session, prevPresentationTimeUs);
    }

    /**
     * Steps through the session's range with ClipSizeHelper.extractFrame at the computed target
     * size and queues each valid bitmap as a frame result of the session's type. For example,
     * start 0, end 1000000 and step 300000 request 0, 300000, 600000 and 900000 us.
     */
    private void extractGlobalFrames(ExtractSession session) {
        if (session == null || TextUtils.isEmpty(session.path)
            || session.startUs < 0
            || session.endUs < 0 || session.endUs < session.startUs
            || session.cancelled.get()) {
            return;
        }
        ClipSizeHelper sizeHelper = ClipSizeHelper.getInstance();
        int width = session.clip.getVideoWidth();
        int height = session.clip.getVideoHeight();
        int sampleSize = computeSampleSize(width, height);
        Size size =
            computeTargetSize(width, height, sampleSize);
        // computeInterval may return 0; 100 ms is used then, so the loop always advances.
        if (session.seekStepUs == 0) {
            session.seekStepUs = 100 * 1000;
        }
        long timeUs = session.startUs + session.seekStepUs * 0;
        FrameResult result = null;
        long prevTimeUs = 0;
        long startBitmap = 0;
        int inputChunk = 0;
        startBitmap = System.currentTimeMillis();
        // The loop ends on cancel or when the next time passes the end; it does not check the
        // extract-thread flag.
        while (!session.cancelled.get() && timeUs >= session.startUs
            && timeUs <= session.endUs) {
            try {
                FfmpegThumbnailInfo info =
                    sizeHelper.extractFrame(session.clip.getFilePath(), timeUs, 1.0f, size.getWidth(),
                        size.getHeight(), false);
                // Frames without a valid bitmap are skipped but still count as reached when the
                // extracted range is recorded.
                if (info != null) {
                    if (BitmapUtils.isValid(info.bitmap)) {
                        result = new FrameResult();
                        result.bitmap = info.bitmap;
                        result.timeUs = timeUs;
                        result.width = info.bitmap.getWidth();
                        result.height = info.bitmap.getHeight();
                        result.mode = session.type;
                        result.clip = session.clip;
                        ExtractMpegFrames.getInstance().enqueueFrame(result);
                    }
                }
                // Not updated when the extraction throws, so the range recorded ends at the last
                // time that completed.
                prevTimeUs = timeUs;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            inputChunk++;
            timeUs =
                session.startUs + (session.seekStepUs * inputChunk);

        }
        long endBitmap = System.currentTimeMillis();
        Log.d("ExtractMpegFrames",
            "doGlobalExtract seekTimeUs = " + session.seekStepUs
                + ", inputChunk = " + inputChunk + ", duration = " + (endBitmap
                - startBitmap));
        finishSession(session, prevTimeUs);
    }

    /**
     * Records start..prevTimeUs as extracted in the section extractor for the session's type, so
     * findPendingSections treats that span as done. It then queues a finished result, which the
     * queue thread turns into a finished notification. A session without a clip records nothing
     * and sends no notification.
     */
    private void finishSession(ExtractSession session, long prevTimeUs) {
        if (session == null || session.clip == null) {
            return;
        }
        if (session.type == 2) {
            mFrameExtractor.markExtracted(session.path, session.startUs, prevTimeUs,
                session.rangeStartUs, session.rangeEndUs);
        } else if (session.type == 1) {
            mGlobalExtractor.markExtracted(session.path, session.startUs, prevTimeUs,
                session.rangeStartUs, session.rangeEndUs);
        }

        Log.e("ExtractMpegFrames",
            "id = " + Thread.currentThread().getId()
                + ", doExtract end " + formatTime(session.startUs) + " -- " + formatTime(prevTimeUs) + ", " +
                "videoSection = " + ((prevTimeUs - session.startUs) / 1000 / 1000));
        // The finished marker has no bitmap; its time is the last frame reached, or 0 if none was.
        FrameResult result = new FrameResult();
        result.clip = session.clip;
        result.finished = true;
        result.timeUs = prevTimeUs;
        result.mode = session.type;
        ExtractMpegFrames.getInstance().enqueueFrame(result);
    }

    /**
     * Implemented in the native library loaded by the static initializer.
     */
    public static native void readPixel(int width, int height, int textureId,
        int fd, int format, int type, int pixel);

    /**
     * Per-path decode failure state; a path starts enabled, and decodeSession counts each failed
     * session toward the limit of 5.
     */
    private static class FailureRecord {
        int failCount;
        boolean enabled;

        {
            enabled = true;
        }

        boolean ready;

        {
            ready = true;
        }
    }

    /**
     * Cached per-path extractor with its selected video track format; it is shared by every
     * timeline session of that path.
     */
    private static class TrackEntry {
        MediaFormat format;
        MediaExtractor extractor;
    }

    /**
     * One extraction request, then one section of it. The extract loop and the decode methods read
     * and change its fields on the extract thread, while the queue methods refresh its access time
     * and end from the caller's thread.
     */
    private static class ExtractSession {
        MediaClip clip;
        String path;
        OutputSurface surface;
        MediaFormat format;
        MediaExtractor extractor;
        MediaCodec codec;
        /**
         * Rewritten for each section by the extract loop and refreshed by the queue methods from
         * other threads, hence volatile.
         */
        volatile long startUs;
        volatile long endUs;
        long rangeStartUs;
        long rangeEndUs;
        /**
         * Set by the cancel, remove and release operations; decodeLoop and extractGlobalFrames
         * poll it on every step.
         */
        AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * 1 for preview sessions, decoded through ClipSizeHelper into the global cache; 2 for
         * timeline sessions, decoded through MediaCodec; -1 until a caller sets it.
         */
        int type = -1;
        /**
         * 0 makes decodeLoop read samples in order; a positive value makes it seek before each
         * sample.
         */
        long seekStepUs;
        /**
         * Sort key for the extract loop: the largest value is processed first.
         */
        long lastAccessMs;
        /**
         * The clip's video stream index, passed to createOutputSurface.
         */
        int trackId;
    }

    /**
     * One clip range for enqueueTasks; start and end bound the wanted frames, and the range fields
     * bound the section search.
     */
    public static class ExtractTask {
        public MediaClip clip;
        public int index;
        public long startUs;
        public long endUs;
        public long rangeStartUs;
        public long rangeEndUs;
    }

    /**
     * One thumbnail request; only the newest one waiting is decoded.
     */
    public static class ThumbnailTask {
        public String path;
        public int trackId;
        public int width;
        public int height;
        public long timeUs;
        /**
         * Returned unchanged as the second argument of FrameCallback.onFrame, so the caller can
         * match results to requests.
         */
        public long token;
    }

    /**
     * Called on the thumbnail thread; the second argument receives the request's token.
     */
    public interface FrameCallback {
        void onFrame(int trackId, long timeUs, Bitmap frameBitmap);
    }

    /**
     * Message from the extract and decode side to the queue thread: either a frame to cache, or,
     * when finished is set, an end-of-session marker without a bitmap.
     */
    public static class FrameResult {
        public int height;
        public MediaClip clip;
        public long timeUs;
        public int width;
        public Bitmap bitmap;
        /**
         * When set, the queue thread skips caching and only notifies listeners with finished true.
         */
        public boolean finished;
        public int mode;
    }

    /**
     * Called on the notify thread after a frame has been cached, and with finished true when a
     * session ends; type is the session type, 1 or 2.
     */
    public interface ExtractListener {
        void onFrameExtracted(MediaClip clip, long timeUs, int type, boolean finished);
    }
}
