/*
 * Turns timeline seek and scroll events into decoded preview frames for the video player presenter
 * and for registered frame listeners. Event methods build a two-entry list of FrameRequests (base
 * and optional transition overlay) and put it on requestQueue. One background thread keeps only
 * the newest list, decodes it through ExtractMpegFrames, and updateCompositorFrames wraps the
 * bitmaps in a RenderRequest. Extractor progress callbacks re-queue the current position once
 * decoding passes it, while queueClipRanges and updateRange submit range extraction jobs whose
 * clips stay in pendingClips until released. lastClipIndex, lastAbsTime, pendingSeekIndex and
 * isPlaybackActive are written by the event methods and read on the decode thread, so init must
 * run before any event method.
 */
package com.jalralin.extractVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.TransitionManager;
import com.jalralin.instashot.compositor.FrameResult;
import com.jalralin.instashot.compositor.RenderRequest;
import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.instashot.widget.PictureClip;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ExtractVideoHelper implements ExtractMpegFrames.ExtractListener {

    /**
     * Created on the first getInstance call; creating it starts the decode thread.
     */
    private static ExtractVideoHelper instance;
    private Context appContext;
    private MediaClipManager clipManager;

    private VideoPlayerPresenter videoPresenter;

    /**
     * Message id for the debounce in scheduleUpdate; removeMessages uses it to cancel a timer that
     * has not fired yet.
     */
    private static int MSG_UPDATE_FRAME = 2000;

    public static ExtractVideoHelper getInstance() {
        if (instance == null) {
            synchronized (ExtractVideoHelper.class) {
                if (instance == null)
                    instance = new ExtractVideoHelper();
            }
        }
        return instance;
    }

    /**
     * clip and clipPosition locate the source frame, and absoluteTime is the timeline time given
     * to the presenter. requestType chooses the path in decodeFrame: 2 reads the extractor's
     * cached frame, 1 decodes from the file between rangeStart and rangeEnd, and 0 marks
     * thumbnails that frameCallback sends straight to the compositor.
     */
    public static class FrameRequest {
        public MediaClip clip;
        public long clipPosition;
        public long absoluteTime;
        public long createdAt;
        public int requestType;
        public long rangeStart;
        public long rangeEnd;
        /**
         * Lets processRequest show a base frame even when its clip is no longer lastClipIndex.
         */
        public boolean forceLoad;
    }

    public interface FrameListener {
        /**
         * Called after the presenter, with the bitmaps as decoded; overlay is often null, and all
         * four arguments are null when onFrameSeek gets a null clip.
         */
        void onFramesDecoded(Bitmap base, FrameRequest baseReq, Bitmap overlay, FrameRequest overlayReq);
    }

    /**
     * Weak references keep registration from holding listeners alive; cleared entries stay in the
     * list and are skipped when notifying.
     */
    private final List<WeakReference<FrameListener>> listeners = new ArrayList<>();

    /**
     * Clips whose files have range jobs from queueClipRanges or updateRange; releasePendingClips
     * cancels them by file path.
     */
    private List<MediaClip> pendingClips = Collections.synchronizedList(new ArrayList<MediaClip>());

    /**
     * True after a scroll starts or ends, and cleared by the first seek end for a clip without a
     * video stream; onSeekEnd passes it to updateRange only when the same clip is sought again.
     */
    private boolean isFirstSeek = true;
    private ExtractVideoHelper() {
        // Field initializers run before this body, so decodeExecutor and requestLoop already
        // exist; the loop has no exit condition and holds the executor's only thread.
        decodeExecutor.execute(requestLoop);
    }

    public void init(Context context) {
        // The application context avoids holding an activity in the singleton; registering with
        // the extractor is what makes onFrameExtracted fire.
        this.appContext = context.getApplicationContext();
        clipManager = MediaClipManager.getInstance(context);
        videoPresenter = VideoPlayerPresenter.getInstance();
        ExtractMpegFrames.getInstance().addListener(this);
    }

    /**
     * Matches by identity and returns -1 for null or an absent listener; the listeners lock is
     * reentrant, so callers already holding it can call this.
     */
    private int indexOfListener(FrameListener l) {
        if (l == null) {
            return -1;
        }
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                FrameListener ref = listeners.get(i).get();
                if (ref == l) {
                    return i;
                }
            }
            return -1;
        }
    }

    public void addListener(FrameListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                // Null and already registered listeners are ignored, so each listener is notified
                // at most once per frame.
                if (indexOfListener(listener) < 0) {
                    listeners.add(new WeakReference<>(listener));
                }
            }
        }
    }

    public void removeListener(FrameListener listener) {
        synchronized (listeners) {
            int index = indexOfListener(listener);
            if (index >= 0) {
                listeners.remove(index);
            }
        }
    }

    private void notifyListeners(Bitmap base, FrameRequest baseReq, Bitmap overlay, FrameRequest overlayReq) {
        // The lock is held during the callbacks, so add and remove calls from other threads wait
        // until every listener has run.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                FrameListener l = listeners.get(i).get();
                if (l == null) {
                    continue;
                }
                l.onFramesDecoded(base, baseReq, overlay, overlayReq);
            }
        }
    }

    /**
     * Divides the shorter screen side by the base size, scales by the zoom factor for the clip
     * length, and rounds up; for example 1080 / 60 × 1.5 = 27. updateRange adds this step to a
     * clip position to size its extraction window.
     */
    private long computeFrameStep(long clipLengthUs) {
        int PIXEL_COUNT_PER_FRAME = ClipSizeHelper.getBaseSize();
        float clipSpeedRatio = ClipSizeHelper.getZoomScale(clipLengthUs);
        int totalWidth = Math.min(appContext.getResources().getDisplayMetrics().widthPixels,
                appContext.getResources().getDisplayMetrics().heightPixels);
        return (long) Math.ceil(1f * totalWidth / PIXEL_COUNT_PER_FRAME * clipSpeedRatio);
    }

    /**
     * Reached from the decode thread and from frameCallback; synchronized keeps those deliveries
     * one at a time.
     */
    public synchronized void updateCompositorFrames(
            Bitmap base,
            FrameRequest baseRequest,
            Bitmap overlay,
            FrameRequest overlayRequest) {
        if (videoPresenter == null) {
            return;
        }

        RenderRequest request = new RenderRequest();
        request.sourceFrame = null;
        request.overlayFrame = null;
        if (baseRequest != null && baseRequest.clip != null && BitmapUtils.isBitmapValid(base)) {
            request.sourceFrame = new FrameResult();
            request.sourceFrame.clip = baseRequest.clip;
            request.sourceFrame.bitmap = base;
            request.sourceFrame.target = null;
            // The timestamp comes only from the base request; without a valid base the request is
            // never sent.
            request.timestamp = baseRequest.absoluteTime;
        }

        if (overlayRequest != null && overlayRequest.clip != null && BitmapUtils.isBitmapValid(overlay)) {
            request.overlayFrame = new FrameResult();
            request.overlayFrame.clip = overlayRequest.clip;
            request.overlayFrame.bitmap = overlay;
            request.overlayFrame.target = null;
        }

        // An overlay alone never reaches the presenter, but listeners below are notified in every
        // case, even with null or invalid bitmaps.
        if (request.sourceFrame != null) {
            videoPresenter.onFrameAvailable(request, true);
        }

        notifyListeners(base, baseRequest, overlay, overlayRequest);
    }

    private ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Raw-typed queue of two-entry FrameRequest lists; it is unbounded, so put does not wait for
     * space.
     */
    private LinkedBlockingQueue requestQueue = new LinkedBlockingQueue();
    /**
     * Set by the seek handlers and cleared by onScrollEnd; it gates type-2 cached decoding and
     * onFrameExtracted, and is volatile because the decode thread reads it.
     */
    private volatile boolean isPlaybackActive = false;
    /**
     * Set when queueSingleFrame queues a frame and cleared by onScrollEnd; while set, end of
     * stream in onFrameExtracted does not queue again.
     */
    private volatile boolean isClipQueued = false;
    /**
     * Clip index of an outstanding precise-seek thumbnail request, or -1; while set, type-2
     * decoding is off and frameCallback results are accepted.
     */
    private int pendingSeekIndex = -1;

    private Runnable requestLoop = new Runnable() {
        @Override
        public void run() {
            while (true) {
                List<FrameRequest> nextRequest = null;
                try {
                    // Blocks until at least one request exists; after an interrupt the trace is
                    // printed and the loop continues with whatever the drain below finds.
                    Object request = requestQueue.take();
                    if (request instanceof List) {
                        nextRequest = (List<FrameRequest>)request;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // only the latest request matters, drop anything queued meanwhile
                Object newer;
                // If three seeks were queued while a frame was decoding, only the third list is
                // processed.
                while ((newer = requestQueue.poll()) != null) {
                    if (newer instanceof List) {
                        nextRequest = (List<FrameRequest>) newer;
                    }
                }
                // Producers always put two entries, the second possibly null.
                if (nextRequest != null && nextRequest.size() >= 2) {
                    processRequest(nextRequest.get(0), nextRequest.get(1));
                }
            }
        }
    };

    /**
     * Returns null for a missing request or clip, and for type 0 or any unknown type.
     */
    private Bitmap decodeFrame(FrameRequest request, boolean bFirstFrame) {
        Bitmap frame = null;
        if (request == null || request.clip == null) {
            return null;
        }

        int index = clipManager.indexOf(request.clip);
        // Images use the extractor thumbnail whatever the request type.
        if (request.clip.isImage()) {
            frame = ExtractMpegFrames.getInstance().getThumbnail(request.clip);
        } else if (request.requestType == 2 && isPlaybackActive && pendingSeekIndex < 0) {
            if (!bFirstFrame || index == lastClipIndex || request.forceLoad) {
                frame = ExtractMpegFrames.getInstance().getCachedFrame(request.clip, request.clipPosition);
            }
        } else if (request.requestType == 1) {
            // Type 1 decodes from the file, limited to the request's range.
            frame = ExtractMpegFrames.getInstance().decodeFrame(request.clip.getFilePath(),
                    request.clipPosition,
                    request.rangeStart,
                    request.rangeEnd);
        }

        return frame;
    }

    private void processRequest(FrameRequest baseReq, FrameRequest overlayReq) {
        if (baseReq == null || baseReq.clip == null) {
            return;
        }

        int index = clipManager.indexOf(baseReq.clip);
        // True when the request has no transition partner.
        boolean bFirstFrame = overlayReq == null;
        Bitmap base = decodeFrame(baseReq, bFirstFrame);
        Bitmap overlay = null;
        if (overlayReq != null) {
            overlay = decodeFrame(overlayReq, false);
        }

        // With a frame missing, the base alone is shown only when forced or when its clip is still
        // the current one, so a frame from a clip the user has left is dropped.
        if (base == null || overlay == null || overlayReq.clip == null) {
            if (baseReq.forceLoad) {
                updateCompositorFrames(base, baseReq, null, null);
            } else if (index == lastClipIndex) {
                updateCompositorFrames(base, baseReq, null, null);
            }
        } else {
            OverlapInfo overlapInfo = baseReq.clip.getOverlapInfo();
            // With both frames present, the overlay is passed only when the base clip's overlap
            // info is valid; otherwise the base is shown alone.
            boolean bValid = overlapInfo != null && overlapInfo.isOverlapValid();
            if (bValid) {
                updateCompositorFrames(base, baseReq, overlay, overlayReq);
            } else {
                updateCompositorFrames(base, baseReq, null, null);
            }
        }
    }

    private void addPendingClip(MediaClip clip) {
        if (clip == null) {
            return;
        }

        // contains uses equals, so one clip is listed once however many jobs it gets.
        if (!(pendingClips.contains(clip))) {
            pendingClips.add(clip);
        }
    }

    /**
     * True while frames of the clip's file were asked of the extractor and not released since.
     */
    public boolean isExtracting(MediaClip clip) {
        if (clip == null || clip.getFilePath() == null) {
            return false;
        }
        // Iterating a synchronized list is not atomic on its own, so the list's lock is held for
        // the whole scan.
        synchronized (pendingClips) {
            for (MediaClip pending : pendingClips) {
                if (pending != null && clip.getFilePath().equals(pending.getFilePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void releasePendingClips() {
        // Cancels by file path and then clears the list, so isExtracting reports false for every
        // clip afterwards.
        for (int i = 0; i < pendingClips.size(); i++) {
            if (pendingClips.get(i) != null) {
                ExtractMpegFrames.getInstance().cancelExtractFor(pendingClips.get(i).getFilePath());
            }
        }
        pendingClips.clear();
    }

    public void setPaused(boolean bPaused) {
        // Delegates entirely to the extractor; the flag is passed through unchanged.
        ExtractMpegFrames.getInstance().releaseAll(bPaused);
    }

    public void setSourcePaths(List<String> localPaths) {
        // Hands the paths to the extractor's removeVideos; nothing is stored here.
        ExtractMpegFrames.getInstance().removeVideos(localPaths);
    }

    /**
     * Returns whether the extractor has frames enabled for the clip, false for null. When false it
     * also cancels thumbnails and resets lastClipIndex and pendingSeekIndex to -1, so
     * frameCallback drops results until the next seek; queueClipRanges calls it for each track, so
     * one disabled clip resets this state.
     */
    public boolean prepareClip(MediaClip clip) {
        boolean bPrepare = clip != null && ExtractMpegFrames.getInstance().isFrameEnabled(clip);
        if (!bPrepare) {
            ExtractMpegFrames.getInstance().cancelThumbnails();
            lastClipIndex = -1;
            pendingSeekIndex = -1;
        }
        return bPrepare;
    }

    public void setClipActive(MediaClip clip, boolean active) {
        // Sets the flag that prepareClip reads back through isFrameEnabled.
        ExtractMpegFrames.getInstance().setFrameEnabled(clip, active);
    }

    /**
     * Clip index and clip-relative time of the latest seek or scroll event; the decode thread,
     * onFrameExtracted and frameCallback compare against them.
     */
    private int lastClipIndex = -1;
    private long lastAbsTime = -1;
    /**
     * Last two timestamps reported by onFrameExtracted; they carry over between clips and start at
     * 0.
     */
    private long prevTimestamp;
    private long currentTimestamp;

    @Override
    public void onFrameExtracted(MediaClip clip, long timestamp, int count, boolean isEOF) {
        if (isPlaybackActive == false || clip == null ||
                count != 2) {
            return;
        }

        if (!ExtractMpegFrames.getInstance().hasListener(this)) {
            return;
        }

        if (clipManager.indexOf(clip) != lastClipIndex) {
            return;
        }

        prevTimestamp = currentTimestamp;
        currentTimestamp = timestamp;
        long targetStamp = clip.getSourceStartUs() + lastAbsTime;
        if (prevTimestamp <= targetStamp && currentTimestamp >= targetStamp) {
            queueEdgeClips(lastClipIndex, lastAbsTime);
        }

        // End of stream queues the position once more unless queueSingleFrame already queued a
        // frame.
        if (isEOF && !isClipQueued) {
            queueEdgeClips(lastClipIndex, lastAbsTime);
        }
    }

    private FrameRequest createRequest(MediaClip createClip,
                                       long clipTime, long absTime,
                                       int requestType,
                                       long rangeStart,
                                       long rangeEnd,
                                       boolean forceLoad) {
        FrameRequest request = new FrameRequest();
        request.clip = createClip;
        request.clipPosition = clipTime;
        request.absoluteTime = absTime;
        request.requestType = requestType;
        request.rangeStart = rangeStart;
        request.rangeEnd = rangeEnd;
        request.forceLoad = forceLoad;
        // Wall-clock milliseconds, set at creation.
        request.createdAt = System.currentTimeMillis();
        return request;
    }

    /**
     * Builds a type-2 base request for clipIndex at the clip-relative timestamp and, inside a
     * transition, a request for the partner clip, then queues both.
     */
    private void queueEdgeClips(int clipIndex, long timestamp) {
        FrameRequest baseRequest;
        FrameRequest overlayRequest;

        // Timeline time: the clip's start on the timeline plus the clip-relative timestamp.
        long absTimeStamp = clipManager.getClipStartTime(clipIndex) + timestamp;
        MediaClip clip1 = clipManager.getClip(clipIndex);
        MediaClip clip2 = clipManager.getClip(clipIndex + 1);
        MediaClip clip0 = clipManager.getClip(clipIndex - 1);
        if (clip1 == null) {
            return;
        }

        long endHalfTimeStamp;
        long startHalfTimeStamp;
        long transDuration1;
        double speedRatio = clip1.getSpeed();

        // Media start time is scaled by 1,000,000, and elapsed time by clip speed; source start
        // 1,000,000, media start 0, timestamp 2,000,000 and speed 1.5 give 4,000,000, clamped
        // below to a source end of 3,500,000.
        long clipPosition = (long) (clip1.getSourceStartUs() - clip1.getMediaInfo().getStartTime() * 1e3 * 1e3 + timestamp * speedRatio);
        if (clipPosition > clip1.getSourceEndUs()) {
            clipPosition = clip1.getSourceEndUs();
        }

        // An overlap duration of 0 means no transition; a missing previous clip counts as 0.
        long transDuration0 = clip0 == null ? 0 : clip0.getOverlapInfo().getDuration();
        transDuration1 = clip1.getOverlapInfo().getDuration();

        overlayRequest = null;

        // firstly add single
        baseRequest = createRequest(clip1, clipPosition, absTimeStamp, 2, clip1.getSourceStartUs(), clip1.getSourceEndUs(), false);

        //then add the rest
        if (transDuration1 != 0 && clip2 != null) {
            // Once absTimeStamp reaches the start of clip1's transition, clip2 runs from its
            // source start by elapsed time × speed; start 8,000,000, time 8,300,000 and speed 2
            // put clip2 600,000 past its source start.
            startHalfTimeStamp = TransitionManager.getInstance().getStartTime(clipIndex);
            if (absTimeStamp >= startHalfTimeStamp) {
                long clipPosition2 = (long)(clip2.getSourceStartUs() + (absTimeStamp - startHalfTimeStamp) * clip2.getSpeed());
                overlayRequest = createRequest(clip2, clipPosition2, absTimeStamp, 2, clip2.getSourceStartUs(), clip2.getSourceEndUs(), false);
                Log.i("ExtractVideoHelper", "start half clip1 = " + clipPosition + ", clip2 = " + clipPosition2 + ", absTimeStamp = " + absTimeStamp);
            }
        }

        // prepend with clip0 if they are in the middle of a transition
        if (transDuration0 != 0) {
            // Before the end of the previous clip's transition, clip0 becomes the base and clip1
            // the overlay, replacing any clip2 overlay; end 10,000,000 and time 9,600,000 at speed
            // 1 put clip0 400,000 before its source end.
            endHalfTimeStamp = TransitionManager.getInstance().getEndTime(clipIndex - 1);
            if (absTimeStamp <= endHalfTimeStamp) {
                long clipPosition0 = (long)(clip0.getSourceEndUs() - (endHalfTimeStamp - absTimeStamp) * clip0.getSpeed());
                overlayRequest = baseRequest;
                baseRequest = createRequest(clip0, clipPosition0, absTimeStamp, 2, clip0.getSourceStartUs(), clip0.getSourceEndUs(), false);
                Log.i("ExtractVideoHelper", "end half clip1 = " + clipPosition0 + ", clip2 = " + clipPosition + ", absTimeStamp = " + absTimeStamp);
            }
        }

        // The overlay entry stays null outside transitions.
        List<FrameRequest> requests = new ArrayList<>();
        requests.add(baseRequest);
        requests.add(overlayRequest);
        try {
            requestQueue.put(requests);
        }  catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void onScrollStart(int clipIndex,
                              long timestamp) {
        // Clears the first-seek flag and the updateRange window, then cancels extraction for the
        // clip's file located by its URI path; timestamp is not used.
        isFirstSeek = true;
        rangeStart = 0;
        rangeEnd = 0;

        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip != null) {
            ExtractMpegFrames.getInstance().cancelExtractFor(clip.getUri().getPath());
        }
    }

    /**
     * Marks playback active so cached frames and progress callbacks are used. The index and time
     * saved at the end are what onFrameExtracted compares against.
     */
    public void onSeekEnd(int clipIndex,
                          long timestamp,
                          int seekDirection,
                          boolean precise) {
        isPlaybackActive = true;
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }

        // Only clips whose media info reports no video stream go through the range and thumbnail
        // logic; the rest just queue edge clips.
        if (!clip.getMediaInfo().hasVideoStream()) {
            if (!precise) {
                ExtractMpegFrames.getInstance().cancelThumbnails();

                queueEdgeClips(clipIndex, timestamp);

                // receiveForwardOnly is isFirstSeek only when the same clip is sought again with
                // no precise seek pending; otherwise true, so a fresh window is set.
                updateRange(pendingSeekIndex < 0 && lastClipIndex == clipIndex ? isFirstSeek : true, clipIndex, timestamp, seekDirection, false);

                pendingSeekIndex = -1;
            } else {
                // A precise seek records the clip, cancels range jobs, and asks for a thumbnail
                // that arrives through frameCallback.
                pendingSeekIndex = clipIndex;
                releasePendingClips();
                requestFrames(clipIndex, timestamp);
            }

            if (isFirstSeek) {
                isFirstSeek = false;
            }
        } else {
            queueEdgeClips(clipIndex, timestamp);
        }

        // Stored after queueing; the decode thread and onFrameExtracted read these as the current
        // position.
        lastClipIndex = clipIndex;
        lastAbsTime = timestamp;
    }

    public void onFrameSeek(MediaClip clip,
                            long timestamp,
                            long rangeStart,
                            long rangeEnd) {
        if (clip == null) {
            // With no clip, listeners receive all nulls and the presenter is not called.
            notifyListeners(null, null, null, null);
            return;
        }

        isPlaybackActive = true;
        if (!clip.getMediaInfo().hasVideoStream()) {
            ExtractMpegFrames.getInstance().cancelThumbnails();

            queueSingleFrame(clip, timestamp, rangeStart, rangeEnd);

            pendingSeekIndex = -1;
        } else {
            queueSingleFrame(clip, timestamp, rangeStart, rangeEnd);
        }

        // Always 0, matching queueSingleFrame's use of clip 0's timeline start.
        lastClipIndex = 0;
        lastAbsTime = timestamp;
    }

    /**
     * Replaces range jobs with ones around the final position, then turns playback off so
     * cached-frame decoding and onFrameExtracted stop, and resets the window and seek state.
     */
    public void onScrollEnd(int clipIndex,
                            long timestamp) {
        ExtractMpegFrames.getInstance().cancelThumbnails();
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip != null) {
            releasePendingClips();
            queueClipRanges(clipIndex, timestamp);
        }

        isClipQueued = false;
        isPlaybackActive = false;
        isFirstSeek = true;
        rangeStart = 0;
        rangeEnd = 0;
        pendingSeekIndex = -1;

        lastClipIndex = clipIndex;
        lastAbsTime = timestamp;
    }

    public void stopDecoding() {
        // Cancels extractor work only; lists already in requestQueue are still processed.
        ExtractMpegFrames.getInstance().cancelAllExtracts();
    }

    /**
     * Queued as type 1 with forceLoad, so processRequest shows it even without an overlay.
     * isClipQueued is set before the put so the end-of-stream path in onFrameExtracted does not
     * queue another request.
     */
    private void queueSingleFrame(MediaClip clip, long timestamp, long rangeStart, long rangeEnd) {
        if (clip == null) {
            return;
        }

        // Timeline time is clip 0's start plus the timestamp minus rangeStart.
        long absTimeStamp = clipManager.getClipStartTime(0) + timestamp - rangeStart;
        // Timestamp 3,000,000 at speed 2 with media start 0 gives 6,000,000, clamped to a max end
        // time of 5,000,000.
        long clipPosition = (long) (-clip.getMediaInfo().getStartTime() * 1e3 * 1e3 + timestamp * clip.getSpeed());
        clipPosition = Math.min(Math.max(clipPosition, clip.getMinStartTime()), clip.getMaxEndTime());
        FrameRequest baseRequest = createRequest(clip, clipPosition, absTimeStamp, 1,
                rangeStart,
                rangeEnd,
                true);

        List<FrameRequest> requests = new ArrayList<>();
        requests.add(baseRequest);
        // The null overlay keeps the list at the two entries requestLoop expects.
        requests.add(null);
        isClipQueued = true;
        try {
            requestQueue.put(requests);
        }  catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the item on track clipIndex covering timestamp, takes up to five items either side,
     * groups them by track type, and submits one extraction task per track that has a usable video
     * clip.
     */
    public void queueClipRanges(int clipIndex, long timestamp) {
        Map<Integer, List<TimestampClip>> map = new TreeMap<>();

        List<TimestampClip> options = MediaClipItemManager.getInstance().buildItemList();
        int i = 0;
        // The last item is never a candidate, so a list of one or no items leaves i at -1; meeting
        // a higher track first steps back one.
        while (i < options.size() - 1) {
            TimestampClip currentIt = options.get(i);
            TimestampClip nextIt = options.get(i + 1);
            if (currentIt != null) {
                if (currentIt.getTrackType() == clipIndex && currentIt.getStartTime() <= timestamp &&
                        nextIt.getStartTime() > timestamp) {
                    break;
                } else if (currentIt.getTrackType() > clipIndex) {
                    i--;
                    break;
                }
            }
            i++;
        }
        if (i >= options.size() - 1) {
            // no item covers the timestamp
            i = -1;
        }

        //提供5帧作为缓冲
        int firstItem = Math.max(0, i - 5);
        // With 20 items and i = 8 the window is 3 to 13; with i = -1 it is 0 to 4; an empty list
        // gives no tasks.
        int lastItem = Math.min(i + 5, options.size() - 1);

        for (int index = firstItem; index <= lastItem; index++) {
            TimestampClip o = options.get(index);
            if (o != null) {
                // TreeMap keeps tracks in ascending order of type.
                List<TimestampClip> trackClips = map.get(o.getTrackType());
                if (trackClips == null) {
                    trackClips = new ArrayList<>();
                }

                trackClips.add(o);
                map.put(o.getTrackType(), trackClips);
            }
        }

        // convert map to list of extract tasks to submit
        List<ExtractMpegFrames.ExtractTask> tasks = new ArrayList<>();
        for (Map.Entry<Integer, List<TimestampClip>> entry : map.entrySet()) {
            List<TimestampClip> trackOptions = entry.getValue();
            int firstAvailableOption = -1;
            int lastAvailableOption = -1;
            for (int idx = 0; idx < trackOptions.size(); idx++) {
                // The first available index skips PictureClip items, but the last index is simply
                // the final item of the track.
                if (!(trackOptions.get(idx) instanceof PictureClip) && firstAvailableOption < 0) {
                    firstAvailableOption = idx;
                }
                lastAvailableOption = idx;
            }

            if (firstAvailableOption < 0 || lastAvailableOption < 0) {
                continue;
            }

            // The track type is used as the clip index here.
            MediaClip clip = MediaClipManager.getInstance(appContext).getClip(entry.getKey());
            if (clip == null ||
                    clip.getMediaInfo() == null ||
                    clip.isImage()) {
                continue;
            }

            if (!prepareClip(clip)) {
                continue;
            }

            long absTimeStamp = trackOptions.get(firstAvailableOption).getStartTime() + clip.getSourceStartUs();
            long absTimeStamp1 = trackOptions.get(lastAvailableOption).getStartTime() + clip.getSourceStartUs();
            // Equal start times would give an empty range, so 4,000,000 is added to the end.
            if (absTimeStamp == absTimeStamp1) {
                absTimeStamp1 += 4000000;
            }

            // The range starts at the smaller of the first item's end time and its start plus
            // source start, and ends no later than the clip's total duration.
            long rangeStart = trackOptions.get(firstAvailableOption).getEndTime() > absTimeStamp ?
                    absTimeStamp :
                    trackOptions.get(firstAvailableOption).getEndTime();
            long rangeEnd = absTimeStamp1 > clip.getTotalDuration() ?
                    clip.getTotalDuration() :
                    absTimeStamp1;

            ExtractMpegFrames.ExtractTask task = new ExtractMpegFrames.ExtractTask();
            task.startUs = rangeStart;
            task.endUs = rangeEnd;
            // The clip's own source bounds travel separately from the extraction window.
            task.rangeStartUs = clip.getSourceStartUs();
            task.rangeEndUs = clip.getSourceEndUs();
            task.clip = clip;
            task.index = entry.getKey();
            tasks.add(task);
        }

        ExtractMpegFrames.getInstance().submitTasks(tasks);
        // Clips are recorded only after submission, so releasePendingClips can cancel them later.
        for (int idx = 0; idx < tasks.size(); idx++) {
            addPendingClip(tasks.get(idx).clip);
        }
    }

    /**
     * Asks the extractor for a thumbnail; source start 1,000,000 and timestamp 2,000,000 give the
     * range 2,000,000 to 3,000,000, delivered to frameCallback.
     */
    private void requestFrames(int clipIndex, long timestamp) {
        long clipPosition;
        long rangeStart;
        long rangeEnd;
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        String sourcePath = clip.getUri().getPath();
        long option = clip.getSourceStartUs();
        clipPosition = timestamp;
        long absTimeStamp = option + clipPosition;
        rangeStart = clipPosition;
        rangeEnd = absTimeStamp;
        ExtractMpegFrames.getInstance().requestThumbnail(clipIndex,
                sourcePath,
                rangeStart,
                rangeEnd,
                clip.getThumbnailWidth(),
                clip.getThumbnailHeight(),
                frameCallback);
    }

    /**
     * Accepted only while a precise seek is pending, for a valid bitmap of the last sought clip;
     * the type-0 request goes straight to updateCompositorFrames, bypassing requestQueue.
     */
    private ExtractMpegFrames.FrameCallback frameCallback = new ExtractMpegFrames.FrameCallback() {
        @Override
        public void onFrame(final int clipIndex, final long timestamp, final Bitmap thumbnail) {
            if (pendingSeekIndex < 0) {
                return;
            }

            long option = clipManager.getClipStartTime(clipIndex);
            MediaClip clip = clipManager.getClip(clipIndex);
            if (clip == null || !BitmapUtils.isBitmapValid(thumbnail)) {
                return;
            }

            if (clipIndex != lastClipIndex) {
                return;
            }

            FrameRequest thumbRequest = createRequest(clip, timestamp, timestamp + option, 0,
                    clip.getMinStartTime(),
                    clip.getMaxEndTime(),
                    false);

            updateCompositorFrames(thumbnail, thumbRequest, null, null);
        }
    };

    /**
     * Current extraction window in clip source time, carried between updateRange calls and reset
     * to 0 when a scroll starts or ends.
     */
    private long rangeStart;
    private long rangeEnd;

    /**
     * Clip index and time from the first call in a burst of scheduleUpdate calls, or -1 when no
     * update is pending.
     */
    private int pendingUpdateIndex = -1;
    private long pendingUpdateTime = -1;

    /**
     * Each call restarts a 50 ms timer but keeps the first call's values; calls at 0, 30 and 60 ms
     * with times A, B and C give one queueClipRanges at about 110 ms with A.
     */
    public void scheduleUpdate(int clipIndex, long absTimeStamp) {
        if (pendingUpdateIndex < 0) {
            pendingUpdateIndex = clipIndex;
            pendingUpdateTime = absTimeStamp;
        }

        updateHandler.removeMessages(MSG_UPDATE_FRAME);
        Message msg = new Message();
        msg.what = MSG_UPDATE_FRAME;
        msg.arg1 = pendingUpdateIndex;
        msg.obj = pendingUpdateTime;
        updateHandler.sendMessageDelayed(msg, 50);
    }

    /**
     * Runs on the main looper, so queueClipRanges runs on the main thread; clearing the pending
     * values afterwards lets the next call start a new burst.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_FRAME) {
                int clipIndex = msg.arg1;
                long absTimeStamp = (long)msg.obj;
                queueClipRanges(clipIndex, absTimeStamp);

                pendingUpdateTime = -1;
                pendingUpdateIndex = -1;
            }
        }
    };

    /**
     * Moves or grows the extraction window around the clip position in the seek direction and
     * submits it when required; with position 1,000,000, step 40 and direction 0 the window is
     * 999,980 to 1,000,080.
     */
    private void updateRange(boolean receiveForwardOnly, int clipIndex, long timestamp, int seekDirection, boolean force) {
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }

        long frameStep = computeFrameStep(clip.getSourceEndUs() - clip.getSourceStartUs());
        long clipPosition = (long) (clip.getSourceStartUs() - clip.getMediaInfo().getStartTime() * 1e3 * 1e3 + timestamp * clip.getSpeed());
        if (clipPosition > clip.getSourceEndUs()) {
            clipPosition = clip.getSourceEndUs();
        }

        // A fresh window (receiveForwardOnly) is extracted only for direction 0; an existing
        // window is always extracted.
        boolean extractRequired = !receiveForwardOnly;

        if (receiveForwardOnly) {
            if (seekDirection < 0) {
                rangeStart = clipPosition - frameStep;
                rangeEnd = clipPosition;
            } else if (seekDirection > 0) {
                rangeStart = clipPosition;
                rangeEnd = clipPosition + frameStep;
                if (rangeEnd > clip.getSourceEndUs()) {
                    rangeEnd = clip.getSourceEndUs();
                }

            } else {
                rangeStart = clipPosition - frameStep / 2;
                rangeEnd = clipPosition + frameStep * 2;
                if (rangeStart < 0) {
                    rangeStart = 0;
                }

                if (rangeEnd > clip.getSourceEndUs()) {
                    rangeEnd = clip.getSourceEndUs();
                }

                extractRequired = true;
            }
        } else {
            // An existing window only grows forward: with rangeEnd 1,500,000 and a new end of
            // 1,040,000 it stays 1,500,000.
            if (seekDirection >= 0) {
                long newRangeEnd = clipPosition + frameStep;
                if (newRangeEnd > clip.getSourceEndUs()) {
                    newRangeEnd = clip.getSourceEndUs();
                }

                if (newRangeEnd > rangeEnd) { //如果没有超过范围，则不更新，当然
                    rangeEnd = newRangeEnd;
                }
            }

            if (rangeStart < 0) {
                rangeStart = 0;
            }

            if (rangeEnd > clip.getSourceEndUs()) {
                rangeEnd = clip.getSourceEndUs();
            }
        }

        if (extractRequired) {
            // request decode
            ExtractMpegFrames.getInstance().queueTimelineExtract(clip,
                    clip.getSourceStartUs(),
                    clip.getSourceEndUs(),
                    rangeStart,
                    rangeEnd);
            // Recorded so releasePendingClips can cancel this job.
            addPendingClip(clip);
        }
    }
}
