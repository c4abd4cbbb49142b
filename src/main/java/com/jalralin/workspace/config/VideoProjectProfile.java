/*
 * Full profile of a video project: the shared sections plus media clip, audio clip, track, record
 * and effect sections. fillFromContext snapshots the editor managers into these sections.
 * loadProfile replaces them with ones parsed from a JSON string, and upgrade then lets each
 * section migrate from the saved version. createGson adds context-aware creators for the five
 * video-only sections on top of the base ones.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.cache.ImageCache;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.ga.ProjectOpenTracker;
import com.jalralin.instashot.history.ClipHistoryManager;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoProjectProfile extends BaseProjectProfile {

    @SerializedName("MediaClipConfig")
    public MediaClipConfig mediaClipConfig = new MediaClipConfig(context);

    @SerializedName("AudioClipConfig")
    public AudioClipConfig audioClipConfig = new AudioClipConfig(context);

    @SerializedName("TrackClipConfig")
    public TrackClipConfig trackClipConfig = new TrackClipConfig(context);

    @SerializedName("RecordClipConfig")
    public RecordClipConfig recordClipConfig = new RecordClipConfig(context);

    @SerializedName("EffectClipConfig")
    public EffectClipConfig effectClipConfig = new EffectClipConfig(context);

    public VideoProjectProfile(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // Each creator builds its section through the Context constructor, so parsed sections get
        // the context and their own Gson just like freshly made ones.
        gsonBuilder.registerTypeAdapter(MediaClipConfig.class, new BaseInstanceCreator<MediaClipConfig>(context) {
            @Override
            public MediaClipConfig createInstance(Type type) {
                return new MediaClipConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(AudioClipConfig.class, new BaseInstanceCreator<AudioClipConfig>(context) {
            @Override
            public AudioClipConfig createInstance(Type type) {
                return new AudioClipConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(TrackClipConfig.class, new BaseInstanceCreator<TrackClipConfig>(context) {
            @Override
            public TrackClipConfig createInstance(Type type) {
                return new TrackClipConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(RecordClipConfig.class, new BaseInstanceCreator<RecordClipConfig>(context) {
            @Override
            public RecordClipConfig createInstance(Type type) {
                return new RecordClipConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(EffectClipConfig.class, new BaseInstanceCreator<EffectClipConfig>(context) {
            @Override
            public EffectClipConfig createInstance(Type type) {
                return new EffectClipConfig(context);
            }
        });
        return gsonBuilder.create();
    }

    @Override
    public boolean loadProfile(final Context context, final String filePath) {
        VideoProjectProfile newProfile = null;
        try {
            // The string argument itself is parsed as JSON, and the registered creator supplies
            // the VideoProjectProfile that Gson fills.
            newProfile = gson.fromJson(
                    filePath, VideoProjectProfile.class);
        } catch (Throwable ex) {
            ex.printStackTrace();
            // A parse error is printed, logged and reported to ProjectOpenTracker, and then leads
            // to a false result below.
            ProjectOpenTracker.trackOpenResult(true, -3);
            AppLog.logErrorWithThrowable(
                    "VideoProjectProfile",
                    "Open image profile occur exception", ex);
        }
        // Also false for a null string, since Gson then returns null.
        if (newProfile == null) return false;

        // Copies the version, the watermark flags and each section object from the parsed profile,
        // replacing this profile's sections instead of merging into them.
        this.version = newProfile.version;
        this.coverConfig = newProfile.coverConfig;
        this.textConfig = newProfile.textConfig;
        this.emojiConfig = newProfile.emojiConfig;
        this.stickerConfig = newProfile.stickerConfig;
        this.animationConfig = newProfile.animationConfig;
        this.mediaClipConfig = newProfile.mediaClipConfig;
        this.audioClipConfig = newProfile.audioClipConfig;
        this.trackClipConfig = newProfile.trackClipConfig;
        this.recordClipConfig = newProfile.recordClipConfig;
        this.effectClipConfig = newProfile.effectClipConfig;
        this.enabledDrawWatermarkLeft = newProfile.enabledDrawWatermarkLeft;
        this.enabledDrawWatermarkLogo = newProfile.enabledDrawWatermarkLogo;
        return true;
    }

    @Override
    public boolean fillFromContext(Context context) {
        // The base sections are filled first, so they are already overwritten even when the clip
        // check below returns false.
        super.fillFromContext(context);
        MediaClipManager clipManager = MediaClipManager.getInstance(context);

        // A project with no clips yields no profile.
        if (clipManager.getClipCount() <= 0) {
            AppLog.logError(getClass().getSimpleName(),
                    "create video project profile failed, cancel import first video or other exception");
            return false;
        }

        // The four fields hold speed, aspect ratio, total duration and the keep-audio flag, under
        // the names offsetX, offsetY, duration and positionMode.
        mediaClipConfig.offsetX = clipManager.getSpeed();
        mediaClipConfig.offsetY = clipManager.getAspectRatio();
        mediaClipConfig.duration = clipManager.getTotalDuration();
        mediaClipConfig.positionMode = clipManager.isKeepAudio();
        mediaClipConfig.mConfigJson = gson.toJson(clipManager.getClips());

        AudioClipManager audioManager = AudioClipManager.getInstance(context);
        audioClipConfig.mConfigJson = gson.toJson(audioManager.getSortedVideoClips());

        // Cover candidates are the clip file paths in clip order, so three clips give three paths;
        // CoverConfig later takes the first valid one.
        List<String> coverUris = new ArrayList<>();
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            coverUris.add(clipManager.getClip(i).getFileInfo().getPath());
        }
        coverConfig.mConfigJson = gson.toJson(coverUris);

        // Track selection and record clips are stored as fields, while effect clips are the
        // visible history clips serialized to JSON.
        trackClipConfig.selectedPanelType = TrackClipManager.getInstance(context).getSelectedPanelType();
        trackClipConfig.selectedIndex = TrackClipManager.getInstance(context).getSelectedIndex();

        recordClipConfig.recordClips = ImageCache.getInstance(context).getRecordClips();
        effectClipConfig.mConfigJson = gson.toJson(ClipHistoryManager.getInstance(context).getVisibleClips(context));
        return true;
    }

    @Override
    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
        // Base sections migrate before the video ones. Every step receives the version the profile
        // was saved with, not a version reached by earlier steps.
        super.upgrade(profile, oldVersion, newVersion);
        if (mediaClipConfig != null) {
            mediaClipConfig.upgrade(profile, oldVersion, newVersion);
        }
        if (audioClipConfig != null) {
            audioClipConfig.upgrade(profile, oldVersion, newVersion);
        }
        if (trackClipConfig != null) {
            trackClipConfig.upgrade(profile, oldVersion, newVersion);
        }
        if (recordClipConfig != null) {
            recordClipConfig.upgrade(profile, oldVersion, newVersion);
        }
        if (effectClipConfig != null) {
            effectClipConfig.upgrade(profile, oldVersion, newVersion);
        }

        // Below version 49, FileUtils.listFiles is called on the cache directory with a .nic name
        // filter, using the context kept in BaseProfileConfig, since upgrade receives none.
        if (oldVersion < 49) {
            scanNicFiles(context);
        }
    }

    private void scanNicFiles(Context context) {
        FileUtils.listFiles(context, AppUtils.getCacheDirectory(context), VideoProjectProfile::isNicFile, false);
    }

    /**
     * Matches by name suffix only: "clip.nic" matches and "clip.nic.bak" does not. The File
     * argument is not consulted.
     */
    private static boolean isNicFile(File file, String name) {
        return name.endsWith(".nic");
    }
}
