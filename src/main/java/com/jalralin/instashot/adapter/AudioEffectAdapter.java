/*
 * Shows EffectElement rows with a name, a duration and the same fixed cover on every row, and
 * shows a Lottie wave on the row at playingPosition. setPlayingPosition rebinds the old row and
 * the new row, and setPlayState changes the visible playing row in place; both paths go through
 * updateAnimation, which reads the shared playState and playingPosition. The row layout is
 * registered for child clicks on each bind. The download methods switch a holder's
 * CircularProgressView between indeterminate and determinate modes and toggle its visibility
 * through setGone.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.target.CoverImageTarget;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.store.element.EffectElement;
import com.jalralin.instashot.widget.CircularProgressView;
import com.jalralin.utils.ViewUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class AudioEffectAdapter extends XBaseAdapter {
    private int playState = -1;
    private int playingPosition = -1;
    /**
     * This is used only as the Glide lifecycle owner for the cover loads.
     */
    private Fragment fragment;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem((XBaseViewHolder) holder, (EffectElement) item);
    }

    public AudioEffectAdapter(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
    }


    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * An unchanged value returns early. A change notifies both the previous row and the new row,
     * so each one rebinds with the new playing row.
     */
    public void setPlayingPosition(int playingPosition) {
        if (playingPosition == this.playingPosition) {
            return;
        }
        int oldPlayingPosition = this.playingPosition;
        this.playingPosition = playingPosition;
        notifyItemChanged(oldPlayingPosition);
        notifyItemChanged(this.playingPosition);
    }

    public void setPlayState(int playState) {
        if (this.playState == playState) {
            return;
        }
        // While no row is playing, the new state is not stored, so a later setPlayingPosition
        // binds the row with the older playState.
        if (playingPosition == -1) {
            return;
        }
        this.playState = playState;

        LottieAnimationView view = (LottieAnimationView) getViewByPosition(playingPosition, R.id.music_state);
        updateAnimation(view, playingPosition);
    }

    protected void bindItem(XBaseViewHolder holder, EffectElement item) {
        int adapterPosition = holder.getAdapterPosition();
        holder.setText(R.id.music_name_tv, item.name);
        holder.setText(R.id.music_duration, item.duration);
        // Taps on the row layout go to the adapter's item-child click listener.
        holder.addOnClickListener(R.id.album_wall_item_layout);

        LottieAnimationView view = holder.getView(R.id.music_state);
        updateAnimation(view, adapterPosition);

        ImageView imageView = holder.getView(R.id.cover_imageView);
        // Integer.valueOf makes Glide treat the value as a resource id. Every row gets
        // bg_effect_default, whatever the element holds, and dontAnimate stops a fade when rows
        // are recycled.
        Glide.with(fragment)
                .load(Integer.valueOf(R.drawable.bg_effect_default))
                .dontAnimate()
                .into(new CoverImageTarget(imageView));
    }

    /**
     * Other rows always have the wave cancelled and hidden. For the playing row, 3 loops the wave
     * without end (repeat count -1) and 2 cancels and hides it. Each Lottie call is wrapped, so an
     * exception is printed and binding goes on.
     */
    private void updateAnimation(LottieAnimationView view, int position) {
        if (view == null) {
            return;
        }

        if (playingPosition == position) {
            // state 3 shows and plays the wave animation, state 2 stops and hides it
            if (playState == 3) {
                try {
                    ViewUtils.setVisibility(view, View.VISIBLE);
                    view.setImageAssetsFolder("anim_res/");
                    view.setAnimation("anim_json/anim_audio_wave.json");
                    view.setRepeatCount(-1);
                    view.playAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (playState == 2) {
                try {
                    view.cancelAnimation();
                    ViewUtils.setVisibility(view, View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                view.cancelAnimation();
                ViewUtils.setVisibleOrGone(view, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void startDownloadProgress(XBaseViewHolder holder) {
        CircularProgressView progressView = holder.getView(R.id.downloadProgress);
        if (!progressView.isIndeterminate()) {
            progressView.setIndeterminate(true);
        }
        holder.setGone(R.id.downloadProgress, true);
    }

    /**
     * The view is forced out of indeterminate mode before the value is set. For example, 75
     * becomes setProgress(75f), and then setGone is called with true.
     */
    public void updateDownloadProgress(XBaseViewHolder holder, int progress) {
        CircularProgressView progressView = holder.getView(R.id.downloadProgress);
        if (progressView.isIndeterminate()) {
            progressView.setIndeterminate(false);
        }
        progressView.setProgress((float) progress);
        holder.setGone(R.id.downloadProgress, true);
    }

    /**
     * Both show methods pass false to setGone, the opposite of the start and update methods.
     */
    public void showDownloadProgress(XBaseViewHolder holder) {
        holder.setGone(R.id.downloadProgress, false);
    }

    public void showDownloadComplete(XBaseViewHolder holder) {
        holder.setGone(R.id.downloadProgress, false);
    }

    @Override
    protected int getLayoutId(int index) {
        return R.layout.album_detail_item_layout;
    }
}
