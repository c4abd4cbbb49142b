package com.jalralin.instashot.fragment.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashot.R;

/**
 * A page of what is new: a picture, a title and a description. The arguments hold the resource
 * ids (titleRes, desRes, imageRes).
 */
public class WhatNewImageFragment extends BaseFragment {

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_what_new_image_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.what_new_title)).setText(args.getInt("titleRes"));
        ((TextView) view.findViewById(R.id.what_new_des)).setText(args.getInt("desRes"));
        ((ImageView) view.findViewById(R.id.what_new_image)).setImageResource(args.getInt("imageRes"));
    }
}
