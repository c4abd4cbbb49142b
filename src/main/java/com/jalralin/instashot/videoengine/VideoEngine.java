package com.jalralin.instashot.videoengine;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.player.LibraryLoader;
import com.jalralin.instashot.util.EncodedFrameFileReader;
import com.jalralin.instashot.util.EncodedFrameFileWriter;

import java.io.EOFException;
import java.io.FileNotFoundException;

/**
 * The save's encoder and muxer. Frames presented to it while it is current (makeCurrent, as its
 * surface would be) are encoded one packet per frame into the encoded-frame files (outputPath +
 * ".h264" / ".h"; a save that stopped goes on after their last frame), and muxMedia writes those
 * packets into the saved file, step by step, until EOFException says it is complete. The saved
 * file's sound is mixed when muxing starts, from each clip's own sound in timeline order and the
 * audio tracks, and written beside the frames. The encoder is the software one of the native
 * library; there is no hardware encoder.
 */
public class VideoEngine {
    private static final String TAG = "VideoEngine";
    /**
     * Frames written into the file per muxMedia call.
     */
    private static final int MUX_STEP_FRAMES = 30;
    private static final ThreadLocal<VideoEngine> CURRENT = new ThreadLocal<>();

    static {
        LibraryLoader.loadLibraries();
    }

    private boolean useHardwareEncoder;
    private VideoProject project;
    private long encoder;
    private EncodedFrameFileWriter frameFileWriter;
    private int[] inputFrame;
    private long encodedDuration;
    private final long[] packetInfo = new long[2];

    private EncodedFrameFileReader frameFileReader;
    private long muxer;
    private byte[] pendingSample;
    private long pendingTimestamp = -1;
    private int pendingFlags;

    public void setUseHardwareEncoder(boolean useHardwareEncoder) {
        this.useHardwareEncoder = useHardwareEncoder;
    }

    public boolean isHardwareEncoder() {
        return false;
    }

    /**
     * Opens the encoder for the project's size, frame rate and bit rate (kbps) and the encoded
     * frame files. 0 when ready, else an error code: 5385 no encoder, 5644 the files cannot be
     * written.
     */
    public int startEncodeWithAudio(VideoProject project) {
        this.project = project;
        AppLog.logError(TAG, "startEncodeWithAudio " + project.width + "x" + project.height
                + ", hardware requested=" + useHardwareEncoder);
        encoder = nativeOpenEncoder(project.width, project.height, project.frameRate, project.bitrate * 1000);
        if (encoder == 0) {
            return 5385;
        }
        try {
            frameFileWriter = new EncodedFrameFileWriter(project.outputPath, true, false);
            byte[] config = nativeGetConfig(encoder);
            if (config != null) {
                frameFileWriter.writeFrame(0, config, 0, config.length, 2);
            }
        } catch (Exception e) {
            AppLog.logError(TAG, "open encoded frame files failed: " + e);
            return 5644;
        }
        return 0;
    }

    /**
     * Frames presented on this thread go to this engine.
     */
    public void makeCurrent() {
        CURRENT.set(this);
    }

    /**
     * The engine current on this thread, null when none.
     */
    public static VideoEngine getCurrent() {
        return CURRENT.get();
    }

    /**
     * No engine is current on this thread any more.
     */
    public static void releaseCurrent() {
        CURRENT.remove();
    }

    /**
     * The frame to encode next: ARGB pixels of the project's width x height.
     */
    public void presentFrame(int[] pixels) {
        inputFrame = pixels;
    }

    /**
     * Encodes the last presented frame (black when none was) as shown at timestampUs and writes
     * its packet into the encoded-frame files. 0, or the error code 5645 when encoding fails.
     */
    public int encodeFrame(long timestampUs) {
        if (inputFrame == null) {
            inputFrame = new int[project.width * project.height];
        }
        if (nativeEncodeFrame(encoder, inputFrame, timestampUs) < 0 || !drainPackets()) {
            return 5645;
        }
        encodedDuration = timestampUs;
        return 0;
    }

    private boolean drainPackets() {
        byte[] packet;
        while ((packet = nativeReceivePacket(encoder, packetInfo)) != null) {
            try {
                frameFileWriter.writeFrame(packetInfo[0], packet, 0, packet.length, (int) packetInfo[1]);
            } catch (Exception e) {
                AppLog.logError(TAG, "writeFrame failed: " + e);
                return false;
            }
        }
        return true;
    }

    /**
     * The timestamp of the last frame encoded in this run.
     */
    public long getEncodedDuration() {
        return encodedDuration;
    }

    /**
     * Takes the frames the encoder still holds and closes the encoded-frame files.
     */
    public void stopEncode() {
        if (encoder != 0) {
            nativeEncodeFrame(encoder, null, 0);
            drainPackets();
        }
        if (frameFileWriter != null) {
            frameFileWriter.close();
            frameFileWriter = null;
        }
    }

    /**
     * Writes the next frames of the encoded-frame files into the saved file and returns the
     * timestamp reached. When every frame is written the file is finished and EOFException is
     * thrown.
     */
    public long muxMedia() throws VideoEngineException, EOFException {
        if (frameFileReader == null) {
            openMuxer();
        }
        for (int i = 0; i < MUX_STEP_FRAMES; i++) {
            int state = frameFileReader.readNextFrame();
            if (state == 1) {
                // The task encodes its last frame at the end of the timeline: the file ends there.
                writePendingSample(0);
                int ret = nativeCloseMuxer(muxer, true);
                muxer = 0;
                if (ret < 0) {
                    throw new VideoEngineException(5647, "finishing the file failed: " + ret);
                }
                throw new EOFException("all frames are written");
            }
            if (state != 0) {
                throw new VideoEngineException(5645, "reading the encoded frames failed: " + state);
            }
            // The codec configuration is not a frame; a frame encoded again after a resume is
            // written once.
            if (frameFileReader.getFlags() == 2 || frameFileReader.getTimestamp() <= pendingTimestamp) {
                continue;
            }
            writePendingSample(frameFileReader.getTimestamp() - pendingTimestamp);
            pendingSample = java.util.Arrays.copyOf(frameFileReader.getBuffer(), frameFileReader.getSize());
            pendingTimestamp = frameFileReader.getTimestamp();
            pendingFlags = frameFileReader.getFlags();
        }
        return Math.max(0, pendingTimestamp);
    }

    private void openMuxer() throws VideoEngineException {
        byte[] config = null;
        try {
            EncodedFrameFileReader configReader = new EncodedFrameFileReader(project.outputPath);
            if (configReader.readNextFrame() == 0 && configReader.getFlags() == 2) {
                config = java.util.Arrays.copyOf(configReader.getBuffer(), configReader.getSize());
            }
            configReader.close();
            frameFileReader = new EncodedFrameFileReader(project.outputPath);
        } catch (FileNotFoundException e) {
            throw new VideoEngineException(5645, "no encoded frames: " + e.getMessage());
        }
        muxer = nativeOpenMuxer(project.savePath, project.width, project.height, config, project.totalDuration);
        if (muxer == 0) {
            throw new VideoEngineException(5646, "cannot write " + project.savePath);
        }
        mixSound();
    }

    /**
     * Mixes each clip's own sound over its cut range at its volume (a muted clip adds none), the
     * clips placed as the frames are (a transition counted once), and each audio track at its
     * start, over its trim range, at its volume, with its fades.
     */
    private void mixSound() throws VideoEngineException {
        long clipStart = 0;
        for (VideoClip clip : project.clips) {
            if (!clip.isMuted() && clip.getVolume() > 0) {
                mixSound(clip.getFileInfo().getPath(), clipStart, clip.getStartTime(), clip.getEndTime(), clip.getVolume(), 0, 0);
            }
            clipStart += clip.getDuration() - clip.getOverlapInfo().getDuration();
        }
        for (AudioClip audio : project.audioTracks) {
            mixSound(audio.path, audio.startTime, audio.trimStart, audio.trimEnd, audio.volume,
                    audio.fadeInDuration, audio.fadeOutDuration);
        }
    }

    private void mixSound(String path, long timelineUs, long fromUs, long toUs, float volume, long fadeInUs,
                          long fadeOutUs) throws VideoEngineException {
        int ret = nativeMixSound(muxer, path, timelineUs, fromUs, toUs, volume, fadeInUs, fadeOutUs);
        if (ret < 0) {
            throw new VideoEngineException(5647, "mixing the sound of " + path + " failed: " + ret);
        }
    }

    private void writePendingSample(long durationUs) throws VideoEngineException {
        if (pendingSample == null) {
            return;
        }
        int ret = nativeWriteSample(muxer, pendingSample, pendingSample.length, pendingTimestamp, durationUs, pendingFlags);
        pendingSample = null;
        if (ret < 0) {
            throw new VideoEngineException(5647, "writing a frame failed: " + ret);
        }
    }

    public void release() {
        if (encoder != 0) {
            nativeCloseEncoder(encoder);
            encoder = 0;
        }
        if (frameFileWriter != null) {
            frameFileWriter.close();
            frameFileWriter = null;
        }
        if (muxer != 0) {
            nativeCloseMuxer(muxer, false);
            muxer = 0;
        }
        if (frameFileReader != null) {
            frameFileReader.close();
            frameFileReader = null;
        }
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }

    private static native long nativeOpenEncoder(int width, int height, int fps, int bitRate);

    private static native byte[] nativeGetConfig(long encoder);

    private static native int nativeEncodeFrame(long encoder, int[] pixels, long timestampUs);

    private static native byte[] nativeReceivePacket(long encoder, long[] info);

    private static native void nativeCloseEncoder(long encoder);

    private static native long nativeOpenMuxer(String path, int width, int height, byte[] config, long durationUs);

    private static native int nativeMixSound(long muxer, String path, long timelineUs, long fromUs, long toUs,
                                             float volume, long fadeInUs, long fadeOutUs);

    private static native int nativeWriteSample(long muxer, byte[] data, int size, long timestampUs,
                                                long durationUs, int flags);

    private static native int nativeCloseMuxer(long muxer, boolean finish);
}
