package com.jalralin.instashot.fragment.common;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalralin.instashot.R;

/**
 * A page of what is new: a looping, silent video from the raw resources with a mask drawn over
 * it, a title and a description. The arguments hold the resource ids (titleRes, desRes, videoRes,
 * maskRes).
 */
public class WhatNewVideoFragment extends BaseFragment {
    private VideoView videoView;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_what_new_video_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.what_new_title)).setText(args.getInt("titleRes"));
        ((TextView) view.findViewById(R.id.what_new_des)).setText(args.getInt("desRes"));
        ((ImageView) view.findViewById(R.id.what_new_mask)).setImageResource(args.getInt("maskRes"));
        videoView = (VideoView) view.findViewById(R.id.what_new_video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
            }
        });
        videoView.setVideoURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/"
                + args.getInt("videoRes")));
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }
}
