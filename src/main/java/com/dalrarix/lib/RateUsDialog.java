package com.dalrarix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.dalrarix.lib.listener.StateListener;
import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.R;
import com.jalralin.utils.AppUtils;

/**
 * The star-rating prompt. The user picks one to five stars: four or five open the app's store page
 * (onStart), fewer ask for feedback (onFinish); the feedback button asks for it without a rating
 * (onReady); closing the dialog any other way is onDismiss. Each answer also goes to the tracker.
 */
public class RateUsDialog {
    private final EventTracker tracker;

    public RateUsDialog(EventTracker tracker) {
        this.tracker = tracker;
    }

    public void show(final Activity activity, final StateListener listener) {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(0);
        FrameLayout ratingLayout = new FrameLayout(activity);
        ratingLayout.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Set once a button has answered, so the dismiss that follows is not reported as a cancel.
        final boolean[] answered = new boolean[1];
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_stars_hint)
                .setView(ratingLayout)
                .setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        answered[0] = true;
                        int stars = (int) ratingBar.getRating();
                        tracker.trackEvent(activity, "RateUsDialog", "rate", String.valueOf(stars));
                        if (stars >= 4) {
                            listener.onStart();
                            AppUtils.openAppInPlayStore(activity, activity.getPackageName());
                        } else {
                            listener.onFinish();
                        }
                    }
                })
                .setNeutralButton(R.string.feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        answered[0] = true;
                        tracker.trackEvent(activity, "RateUsDialog", "feedback", "");
                        listener.onReady();
                    }
                })
                .setNegativeButton(R.string.rate_us_later, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!answered[0]) {
                    tracker.trackEvent(activity, "RateUsDialog", "dismiss", "");
                    listener.onDismiss();
                }
            }
        });
        dialog.show();
        tracker.trackEvent(activity, "RateUsDialog", "show", "");

        // Rating needs a star first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(rating > 0);
            }
        });
    }
}
