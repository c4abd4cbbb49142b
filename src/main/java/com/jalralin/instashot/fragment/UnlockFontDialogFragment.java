/*
 * Shows a non-touch-cancellable dialog offering to unlock a font, with the font cover loaded from
 * a URL and the index of the chosen font. Both come from the fragment arguments, which must be set
 * before the view is created. The cancel button closes the dialog and posts FontUnlockEvent with
 * that index and true. The confirm button posts it with the same index and false, and the dismiss
 * button only closes. A one-shot layout listener aligns the two option icons and their labels on
 * one x.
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
import com.jalralin.event.FontUnlockEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.target.CoverImageTarget;
import com.jalralin.instashot.fragment.common.BaseDialogFragment;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBus;

public class UnlockFontDialogFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_unluck_font_dialog, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // Only outside touches are blocked, and the back key still behaves as this call leaves
            // it.
            dialog.setCanceledOnTouchOutside(false);
        }
        final String coverUrl = getArguments().getString("Key.Font.Cover");
        // A missing index key yields -1, which is passed unchanged into both events.
        final int selectedIndex = getArguments().getInt("Key.Selected.FONT.Index", -1);

        final View confirmBtn = view.findViewById(R.id.confirm_btn);
        View dismissBtn = view.findViewById(R.id.dismiss_btn);
        View cancelBtn = view.findViewById(R.id.cancel_btn);
        TextView unLockBtn = (TextView) view.findViewById(R.id.musicProTextView);
        TextView unLockTv = (TextView) view.findViewById(R.id.musicUnlockTextView);

        TextView unlockDetail = (TextView) view.findViewById(R.id.unlock_title);

        View buyProImage = view.findViewById(R.id.image_buy_pro);
        View videoImage = view.findViewById(R.id.image_video);

        // Same ids as unLockTv and unLockBtn, so these name the same two views.
        TextView musicUnLock = (TextView) view.findViewById(R.id.musicUnlockTextView);
        TextView musicPro = (TextView) view.findViewById(R.id.musicProTextView);

        View exitSaveLayout = view.findViewById(R.id.exit_save_layout);
        // Lines up both option icons and their labels at the same x, toward the start edge.
        exitSaveLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Unregistering first keeps the shift to the first layout pass, since getX
                        // includes translation and later passes would see moved views.
                        exitSaveLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Example: video icon at x=50 and buy-pro icon at x=90 give diff=-40, and
                        // diff=0 leaves both columns in place.
                        float diff = videoImage.getX() - buyProImage.getX();
                        int currentDirection = exitSaveLayout.getLayoutDirection();
                        // Left-to-right moves the column with the larger x left, so diff=-40
                        // shifts the buy-pro icon and label by -40 to x=50.
                        if (currentDirection != View.LAYOUT_DIRECTION_RTL) {
                            if (diff > 0) {
                                videoImage.setTranslationX(-diff);
                                musicUnLock.setTranslationX(-diff);
                            } else {
                                buyProImage.setTranslationX(diff);
                                musicPro.setTranslationX(diff);
                            }
                        } else {
                            // Right-to-left moves the column with the smaller x right, so diff=-40
                            // shifts the video icon and label by +40 to x=90, the start side here.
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

        ImageView coverImage = (ImageView) view.findViewById(R.id.music_cover);
        AppUtils.applyButtonStyle(unLockTv, context);
        AppUtils.applyButtonStyle(unLockBtn, context);
        if (!TextUtils.isEmpty(coverUrl)) {
            // Unlike the music dialog, no placeholder is set, so nothing is shown through Glide
            // until the cover arrives, and a null or empty URL skips loading.
            Glide.with(this).load(coverUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(new CoverImageTarget(coverImage));
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exception from dismiss is printed and swallowed so the event below still goes
                // out.
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The boolean true distinguishes cancel, and the false on confirm below marks the
                // other choice, with the same index in both.
                EventBus.getInstance().post(new FontUnlockEvent( selectedIndex, true));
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
                EventBus.getInstance().post(new FontUnlockEvent(selectedIndex, false));
            }
        });
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts no FontUnlockEvent, and an exception from dismiss is not caught here.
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
        // Adds nothing to the base handling and posts no FontUnlockEvent.
        super.onCancel(dialog);
    }
}
