/*
 * Shows a non-touch-cancellable dialog offering to download a music album, titled with the album
 * description and showing the album cover fetched from a URL. Both values come from the fragment
 * arguments, which must be set before the view is created because they are read with no null
 * check. The cancel and confirm buttons close the dialog and then post MusicDownloadCancelEvent or
 * MusicDownloadConfirmEvent on the app EventBus, while the dismiss button only closes it. A
 * one-shot layout listener then shifts one of the two option columns so both icons and labels
 * share one x.
 */
package com.jalralin.instashot.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.event.MusicDownloadCancelEvent;
import com.jalralin.event.MusicDownloadConfirmEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.target.CoverImageTarget;
import com.jalralin.instashot.fragment.common.BaseDialogFragment;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBus;

public class DownloadMusicDialogFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_download_music_dialog, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // Only outside touches are blocked, and this call leaves the back key alone, so a
            // choice is forced only for taps outside the dialog.
            dialog.setCanceledOnTouchOutside(false);
        }
        // Either key may be absent: a null or empty cover skips the image load below, and a null
        // description gives the title empty text.
        final String coverUrl = getArguments().getString("Key.Album.Cover");
        String albumDes = getArguments().getString("Key.Album.Des");

        final View confirmBtn = view.findViewById(R.id.confirm_btn);
        View dismissBtn = view.findViewById(R.id.dismiss_btn);
        View cancelBtn = view.findViewById(R.id.cancel_btn);
        TextView unLockBtn = (TextView) view.findViewById(R.id.musicProTextView);
        TextView unLockTv = (TextView) view.findViewById(R.id.musicUnlockTextView);
        TextView downloadTitle = (TextView) view.findViewById(R.id.exit_save_content_tv);
        downloadTitle.setText(albumDes);
        ImageView coverImage = (ImageView) view.findViewById(R.id.music_cover);
        // Both option labels are styled with the context field inherited from BaseDialogFragment.
        AppUtils.applyButtonStyle(unLockTv, context);
        AppUtils.applyButtonStyle(unLockBtn, context);

        TextView unlockDetail = (TextView) view.findViewById(R.id.unlock_title);

        View buyProImage = view.findViewById(R.id.image_buy_pro);
        View videoImage = view.findViewById(R.id.image_video);

        // These look up the same ids as unLockTv and unLockBtn, so they are the same two views
        // under other names.
        TextView musicUnLock = (TextView) view.findViewById(R.id.musicUnlockTextView);
        TextView musicPro = (TextView) view.findViewById(R.id.musicProTextView);

        View exitSaveLayout = view.findViewById(R.id.exit_save_layout);
        // Lines up both option icons and their labels at the same x, toward the start edge.
        exitSaveLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes the shift happen once, on the first
                        // layout pass, since getX already includes any translation set later.
                        exitSaveLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Example: video icon at x=120 and buy-pro icon at x=80 give diff=40, and
                        // a diff of 0 moves nothing in either branch.
                        float diff = videoImage.getX() - buyProImage.getX();
                        int currentDirection = exitSaveLayout.getLayoutDirection();
                        // Left-to-right: the column with the larger x moves left onto the other,
                        // so diff=40 moves the video icon and its label by -40 to x=80, and
                        // diff=-30 moves the buy-pro pair by -30.
                        if (currentDirection != View.LAYOUT_DIRECTION_RTL) {
                            if (diff > 0) {
                                videoImage.setTranslationX(-diff);
                                musicUnLock.setTranslationX(-diff);
                            } else {
                                buyProImage.setTranslationX(diff);
                                musicPro.setTranslationX(diff);
                            }
                        } else {
                            // Right-to-left: the column with the smaller x moves right onto the
                            // other, so diff=40 moves the buy-pro pair by +40 to x=120, the start
                            // side in this direction.
                            if (diff > 0) {
                                buyProImage.setTranslationX(diff);
                                musicPro.setTranslationX(diff);
                            } else {
                                videoImage.setTranslationX(-diff);
                                musicUnLock.setTranslationX(-diff);
                            }
                        }
                    }
                }
        );
        AppUtils.applyTitleStyle(unlockDetail, context);
        if (!TextUtils.isEmpty(coverUrl)) {
            // SOURCE caches the downloaded original on disk, the placeholder shows until the load
            // finishes, and dontAnimate turns off Glide's fade-in.
            Glide.with(this).load(coverUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.bg_music_default).dontAnimate().into(new CoverImageTarget(coverImage));
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from dismiss is printed and swallowed so the cancel event below is
                // still posted.
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getInstance().post(new MusicDownloadCancelEvent());
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getInstance().post(new MusicDownloadConfirmEvent());
            }
        });
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts no event and has no try, so an exception from dismiss here propagates to
                // the click dispatch.
                dismiss();
            }
        });
    }

    @Override
    protected DialogOptions buildOptions(DialogOptions options) {
        // Returns null instead of the passed options.
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Adds nothing to the base handling, and neither download event is posted from here.
        super.onCancel(dialog);
    }
}
