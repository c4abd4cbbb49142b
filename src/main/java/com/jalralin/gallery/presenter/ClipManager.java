package com.jalralin.gallery.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The files picked for import, in import order, each in a ClipWrapper, and the one being examined
 * right now. Shared by the gallery, its delegate and the import screen; its list survives a
 * re-created screen through the saved instance state.
 */
public class ClipManager {
    private static final String KEY_CLIPS = "Key.Examine.Clip.Wrappers";

    private static ClipManager instance;

    private final List<ClipWrapper> clips = new ArrayList<>();
    private MediaClip examiningClip;
    private boolean blockageExamine;

    public static ClipManager getInstance() {
        if (instance == null) {
            synchronized (ClipManager.class) {
                if (instance == null) {
                    instance = new ClipManager();
                }
            }
        }
        return instance;
    }

    public MediaClip getExaminingClip() {
        return examiningClip;
    }

    public void setExaminingClip(MediaClip clip) {
        examiningClip = clip;
    }

    /**
     * While set, no clip may start its examination.
     */
    public void setBlockageExamine(boolean block) {
        blockageExamine = block;
    }

    public boolean isBlockageExamine() {
        return blockageExamine;
    }

    public int indexOf(Uri uri) {
        for (int i = 0; i < clips.size(); i++) {
            if (sameUri(clips.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Uri uri) {
        return indexOf(uri) >= 0;
    }

    /**
     * Adds the uri at the end of the list, to be loaded in the given VideoClipLoader mode; a uri
     * the list already holds is taken out instead.
     */
    public void addClip(Uri uri, int loaderOption) {
        int index = indexOf(uri);
        if (index >= 0) {
            clips.remove(index);
        } else if (uri != null) {
            clips.add(new ClipWrapper(uri, loaderOption));
        }
    }

    public ClipWrapper findClip(MediaClip clip) {
        return clip != null ? findClip(clip.getUri()) : null;
    }

    public ClipWrapper findClip(Uri uri) {
        int index = indexOf(uri);
        return index >= 0 ? clips.get(index) : null;
    }

    public ClipWrapper getClipWrapper(Uri uri) {
        return findClip(uri);
    }

    /**
     * The first wrapper still waiting to be examined, or null.
     */
    public ClipWrapper getNextClip() {
        for (ClipWrapper wrapper : clips) {
            if (wrapper.isPending()) {
                return wrapper;
            }
        }
        return null;
    }

    public boolean isAllExamined() {
        return getNextClip() == null;
    }

    /**
     * Every picked file, in import order.
     */
    public Collection<ClipWrapper> getSelectedClips() {
        return clips;
    }

    /**
     * Moves the wrapper at from to the position to.
     */
    public void moveClip(int from, int to) {
        if (from < 0 || from >= clips.size() || to < 0 || to >= clips.size()) {
            return;
        }
        clips.add(to, clips.remove(from));
    }

    public void onSaveInstanceState(Context context, Bundle outState) {
        if (outState == null) {
            return;
        }
        ArrayList<String> saved = new ArrayList<>();
        Gson gson = new Gson();
        for (ClipWrapper wrapper : clips) {
            saved.add(gson.toJson(new SavedClip(wrapper)));
        }
        outState.putStringArrayList(KEY_CLIPS, saved);
    }

    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        ArrayList<String> saved = savedInstanceState.getStringArrayList(KEY_CLIPS);
        if (saved == null) {
            return;
        }
        clips.clear();
        Gson gson = new Gson();
        for (String json : saved) {
            try {
                clips.add(gson.fromJson(json, SavedClip.class).toWrapper());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the examination under way; with clearClips the picked files are forgotten too.
     */
    public void release(boolean clearClips) {
        examiningClip = null;
        blockageExamine = false;
        if (clearClips) {
            clips.clear();
        }
    }

    public void release() {
        release(true);
    }

    private static boolean sameUri(Uri a, Uri b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    /**
     * A wrapper as kept in the saved state.
     */
    private static class SavedClip {
        String uri;
        int state;
        int loaderOption;
        VideoClip videoClip;

        SavedClip(ClipWrapper wrapper) {
            uri = wrapper.uri.toString();
            state = wrapper.state;
            loaderOption = wrapper.loaderOption;
            videoClip = wrapper.videoClip;
        }

        ClipWrapper toWrapper() {
            ClipWrapper wrapper = new ClipWrapper(Uri.parse(uri), loaderOption);
            wrapper.state = state;
            wrapper.videoClip = videoClip;
            return wrapper;
        }
    }
}
