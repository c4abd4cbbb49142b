/*
 * Shows a help dialog with three illustrated tips, on adjusting volume, editing music and dragging
 * music, each a bulleted text sized to 80% of the screen width beside its image. Confirming
 * dismisses the dialog and passes result code 4107 with this fragment's own arguments to every
 * result listener. Cancelling passes 4107 to every cancel listener. Listeners are not registered
 * but found on each call, by checking whether the target fragment and then the host activity
 * implement the needed interface. Destroying the fragment clears Glide's in-memory cache.
 */
package com.jalralin.instashot.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.BaseDialogFragment;
import com.jalralin.instashot.fragment.common.FragmentCancelListener;
import com.jalralin.instashot.fragment.common.IntBundleCallback;
import com.jalralin.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleTapTrackHelpFragment extends BaseDialogFragment {
    /**
     * All view fields are assigned in onViewCreated and stay null before it runs.
     */
    private Button confirmButton;
    private TextView adjustVolumeText;
    private AppCompatImageView adjustVolumeImage;
    private TextView editMusicText;
    private AppCompatImageView editMusicImage;
    private TextView dragMusicText;
    private AppCompatImageView dragMusicImage;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_single_tap_track_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = (Button) view.findViewById(R.id.okButton);
        adjustVolumeText = (TextView) view.findViewById(R.id.helpAdjustVolumeTextView);
        adjustVolumeImage = (AppCompatImageView) view.findViewById(R.id.helpAdjustVolumeImageView);
        dragMusicText = (TextView) view.findViewById(R.id.helpDragMusicTextView);
        dragMusicImage = (AppCompatImageView) view.findViewById(R.id.helpDragMusicImageView);
        editMusicText = (TextView) view.findViewById(R.id.helpEditMusicTextView);
        editMusicImage = (AppCompatImageView) view.findViewById(R.id.helpEditMusicImageView);
        // Each text gets 80% of the screen width, truncated by the cast, so a 1080 px screen gives
        // 864 and 1081 px gives 864 (864.8 cut down).
        adjustVolumeText.getLayoutParams().width = (int) (AppUtils.getScreenWidth(context) * 0.8);
        editMusicText.getLayoutParams().width = (int) (AppUtils.getScreenWidth(context) * 0.8);
        dragMusicText.getLayoutParams().width = (int) (AppUtils.getScreenWidth(context) * 0.8);
        // A failure loading any drawable is printed and skipped, so the remaining images may stay
        // empty while the texts and button are still set.
        try {
            adjustVolumeImage.setImageResource(R.drawable.qa_img11_01);
            editMusicImage.setImageResource(R.drawable.qa_img11_02);
            dragMusicImage.setImageResource(R.drawable.qa_img11_03);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Prefixes each tip with a bullet, so a string "Tap to adjust" shows as "• Tap to adjust".
        adjustVolumeText.setText(String.format("• %s", context.getResources().getString(R.string.qa_des11_01)));
        editMusicText.setText(String.format("• %s", context.getResources().getString(R.string.qa_des11_02)));
        dragMusicText.setText(String.format("• %s", context.getResources().getString(R.string.qa_des11_03)));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Listeners are gathered at click time, so zero, one or two callbacks run, target
                // fragment first, each receiving the same arguments Bundle.
                for (IntBundleCallback l : getResultListeners()) {
                    l.onFragmentResult(4107,
                            getArguments());
                }
            }
        });
    }

    @Override
    protected DialogOptions buildOptions(DialogOptions options) {
        return null;
    }

    // Collects the target fragment and the host activity when they implement the given type.
    @Override
    protected <T> List<T> getTargetsOfType(final Class<T> targetType) {
        // Capacity 2 fits the at most two candidates. Order is target fragment then activity, and
        // when both implement the type both are returned.
        final Fragment target = getTargetFragment();
        final List<T> targets = new ArrayList<>(2);
        // isAssignableFrom accepts the exact class, any subclass, or any class implementing the
        // interface, which makes the unchecked cast match the check.
        if (target != null && targetType.isAssignableFrom(target.getClass())) {
            targets.add((T) target);
        }
        if (getActivity() != null && targetType.isAssignableFrom(getActivity().getClass())) {
            targets.add((T) getActivity());
        }
        // Callers get a read-only view, which is empty when neither candidate matches.
        return Collections.unmodifiableList(targets);
    }

    @Override
    protected List<FragmentCancelListener> getCancelListeners() {
        return getTargetsOfType(FragmentCancelListener.class);
    }

    @Override
    protected List<IntBundleCallback> getResultListeners() {
        return getTargetsOfType(IntBundleCallback.class);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancel uses the same code 4107 as the confirm result, so receivers must tell the two
        // apart by which callback fires.
        for (FragmentCancelListener cancelReceiver : getCancelListeners()) {
            cancelReceiver.onFragmentCancel(4107);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Guarded because getActivity can return null once the fragment is detached, and
            // Glide.get needs a context.
            Glide.get(getActivity()).clearMemory();
        }
    }
}
