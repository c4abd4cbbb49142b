package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import com.jalralin.event.ShowFragmentEvent;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.fragment.video.AudioSelectionFragment;
import com.jalralin.instashot.fragment.video.VideoAudioFadeFragment;
import com.jalralin.instashot.fragment.video.VideoAudioMarkFragment;
import com.jalralin.instashot.fragment.video.VideoAudioTrimFragment;
import com.jalralin.instashot.fragment.video.VideoAudioVolumeFragment;
import com.jalralin.instashot.widget.AudioSecondaryMenuRv;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.mvp.view.VideoEditView;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's helper for the menu of a selected music clip (AudioSecondaryMenuRv): it says which
 * of the menu's tools can be used for the clip (a clip that starts after the video's end cannot be
 * trimmed, split ...), runs the delete and copy tools and opens the other tools' screens.
 */
public class AudioSecondaryMenuPresenter extends BasePresenter2<VideoEditView, VideoEditPresenter> {

    public AudioSecondaryMenuPresenter(Context context, VideoEditView view, VideoEditPresenter presenter) {
        super(context, view, presenter);
    }

    /**
     * Every tool of the menu can be used.
     */
    public void clearNavigationKeys() {
        setNavigationKeys();
    }

    /**
     * The tools with these menu ids cannot be used; the others can. The states go to the view in
     * the menu's order (AudioSecondaryMenuRv.menuIds).
     */
    public void setNavigationKeys(int... disabledIds) {
        List<Boolean> states = new ArrayList<>();
        for (int id : AudioSecondaryMenuRv.menuIds) {
            boolean enabled = true;
            for (int disabled : disabledIds) {
                if (disabled == id) {
                    enabled = false;
                    break;
                }
            }
            states.add(enabled);
        }
        view.updateClipStates(TrackClipManager.getInstance(context).getSelectedIndex(), this, states);
    }

    /**
     * 18 deletes the selected music clip, 17 puts a copy of it right after it; 23 trim, 20 volume,
     * 21 fade, 22 beat marks and 24 replace open their screens for it.
     */
    public void onMenuItemClick(MenuItem item) {
        AudioClipManager audioClipManager = AudioClipManager.getInstance(context);
        AudioClip clip = audioClipManager.getAudioClip(TrackClipManager.getInstance(context).getSelectedIndex());
        if (clip == null) {
            return;
        }
        mVideoPlayer.pause();
        switch (item.getId()) {
            case 18:
                audioClipManager.removeClip(clip);
                mVideoPlayer.removeAudioClip(clip);
                TrackClipManager.getInstance(context).setSelectedIndex(-1);
                break;
            case 17:
                AudioClip copy = new AudioClip(clip);
                copy.startTime = clip.getEndTime();
                audioClipManager.addClip(copy);
                mVideoPlayer.addAudioClip(copy);
                break;
            case 23:
                openMusicTool(VideoAudioTrimFragment.class, false);
                break;
            case 20:
                openMusicTool(VideoAudioVolumeFragment.class, false);
                break;
            case 21:
                openMusicTool(VideoAudioFadeFragment.class, false);
                break;
            case 22:
                openMusicTool(VideoAudioMarkFragment.class, false);
                break;
            case 24:
                openMusicTool(AudioSelectionFragment.class, true);
                break;
            default:
                break;
        }
    }

    /**
     * The screen of a music clip tool for the selected clip ("Key.Selected.Music.Index"); the music
     * screen (replace) goes over the whole editor.
     */
    private void openMusicTool(Class fragment, boolean fullScreen) {
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Music.Index", TrackClipManager.getInstance(context).getSelectedIndex());
        args.putLong("Key.Player.Current.Position", mVideoPlayer.getCurrentPosition());
        EventBusUtils.getDefault().post(new ShowFragmentEvent(fragment, args, true, fullScreen));
    }
}
