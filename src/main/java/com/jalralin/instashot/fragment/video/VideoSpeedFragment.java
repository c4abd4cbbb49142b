/*
 * Sets the speed title on the shared shell layout and removes itself from the host activity on
 * apply or back; it keeps no state and edits nothing.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.utils.FragmentFactory;

/**
 * Shell of the clip speed screen until its own issue delivers it: the tool's name and an apply button; apply and
 * back close it.
 */
public class VideoSpeedFragment extends BaseVideoFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool_shell_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoSpeedFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tool_shell_title)).setText(R.string.speed);
        // Only the apply view gets this listener, so onClick needs no id check.
        view.findViewById(R.id.tool_shell_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentFactory.removeFragment(hostActivity, VideoSpeedFragment.class);
    }

    @Override
    public boolean shouldInterceptBack() {
        FragmentFactory.removeFragment(hostActivity, VideoSpeedFragment.class);
        // Back is always consumed once the removal has been requested.
        return true;
    }

    @Override
    protected void onEditModeChanged(boolean editMode) {
    }
}
