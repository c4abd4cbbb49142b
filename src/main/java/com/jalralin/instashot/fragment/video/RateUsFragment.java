/*
 * Dialog that asks the user to rate the app or send feedback. Each time its view is created it
 * increments a stored rate count. Both action buttons dismiss the dialog and mark the app rated,
 * tagging the root view 1 for rating or 0 for feedback. onDismiss reads that tag and, for feedback
 * or no choice, adjusts the stored counts.
 */
package com.jalralin.instashot.fragment.video;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.BaseDialogFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.utils.AppUtils;

public class RateUsFragment extends BaseDialogFragment {
    /**
     * Kept so onDismiss can read the tag that a button click sets.
     */
    private View rootView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rate_us_layout;
    }

    @Override
    public String getFragmentTag() {
        return "RateUsFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before the super call so the root view is known for the rest of setup and in
        // onDismiss.
        rootView = view;
        super.onViewCreated(view, savedInstanceState);
        final ImageView closeImageView = (ImageView) rootView.findViewById(R.id.ic_close);
        closeImageView.setColorFilter(Color.parseColor("#D4D4D4"));
        final Button rateUsButton = (Button) rootView.findViewById(R.id.btn_rate_us);
        final Button feedbackButton = (Button) rootView.findViewById(R.id.btn_feedback_us);
        int rateCount = AppPreferences.getRateCount(context);
        // Pre-increment stores one more than before; the first showing stores 1, the second 2.
        AppPreferences.setRateCount(context, ++rateCount);
        AppUtils.setTextUpperCase(rateUsButton, context);
        AppUtils.setTextUpperCase(feedbackButton, context);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // Tag 1 marks the rate path, so onDismiss skips its count adjustments.
                rootView.setTag(1);
                AppUtils.openAppInPlayStore(context, "com.example.app");
                AppPreferences.setRated(context, true);
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // Tag 0 marks the feedback path, which onDismiss treats like closing without a
                // choice.
                rootView.setTag(0);
                AppPreferences.setRated(context, true);
                FragmentFactory.showVideoOptionsDialog(activity);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The tag is null when the dialog closed without a button tap, for example through the
        // close icon.
        final Integer tag = (Integer) rootView.getTag();
        if (tag == null || tag == 0) {
            final int rateCount = AppPreferences.getRateCount(context);
            // For example, on the first showing (rate count 1) with a shared count of 3 or more,
            // the shared count is reset to -2; on the second showing (rate count 2) the app is
            // marked rated, even without a tap.
            if (rateCount == 1 && AppPreferences.getSharedCount(context) >= 3) {
                AppPreferences.setSharedCount(context, -2);
            } else if (rateCount == 2) {
                AppPreferences.setRated(context, true);
            }

        }
    }
}
