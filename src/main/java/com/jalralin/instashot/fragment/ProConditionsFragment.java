/*
 * A full-page view of the Pro terms. Its only control, the back button, removes this fragment
 * through FragmentFactory using the hosting activity.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.view.View;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;

/**
 * The terms of the Pro subscriptions, opened over the Pro screen.
 */
public class ProConditionsFragment extends BaseFragment {

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_pro_conditions_layout;
    }

    @Override
    protected String getTAG() {
        return "ProConditionsFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.pro_conditions_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFactory.removeFragment(mActivity, ProConditionsFragment.class);
            }
        });
    }
}
