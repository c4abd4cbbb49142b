/*
 * Shows a list of AudioItem2 rows and marks one of them as playing, with a scrolling title and a
 * Lottie wave animation. playingPosition picks the row. setPlayingPosition rebinds the old row and
 * the new row through notifyItemChanged, and bindItem then sets the title and animation from the
 * current fields. updatePlayState changes the row that is already on screen, found with
 * getViewByPosition, without a rebind. Both paths end in updateAnimation, which reads playState
 * and playingPosition. The position must be set before the play state, or the state is dropped.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.room.entity.AudioItem2;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class AudioConvertAdapter extends XBaseAdapter {
    /**
     * Starts at -1 and is only stored while a row is playing; for the playing row only the values
     * 3 and 2 change the animation, and any other value leaves it as it was.
     */
    private int playState = -1;
    /**
     * -1 means no row is playing; bindItem compares this with each holder's adapter position.
     */
    private int playingPosition = -1;

    public AudioConvertAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem((XBaseViewHolder) holder, (AudioItem2) item);
    }

    protected void bindItem(XBaseViewHolder holder, AudioItem2 item) {
        int adapterPosition = holder.getAdapterPosition();
        holder.setText(R.id.music_name_tv, item.fileName);

        TextView mDurationText = holder.getView(R.id.music_duration);
        mDurationText.setText(item.duration);

        // A TextView's MARQUEE ellipsis only scrolls while the view is selected, so the playing
        // row is both selected and set to marquee; every other row is unselected and ends with an
        // ellipsis.
        holder.setSelected(R.id.music_name_tv, adapterPosition == playingPosition);
        holder.setEllipsize(R.id.music_name_tv, playingPosition == adapterPosition ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        holder.setImageResource(R.id.cover_imageView, R.drawable.bg_music_default);

        // Taps on the whole row layout go to the base adapter's item-child click handling, not the
        // item click listener.
        holder.addOnClickListener(R.id.album_wall_item_layout);

        LottieAnimationView view = holder.getView(R.id.music_state);
        TextView musicNameTxt = holder.getView(R.id.music_name_tv);
        updateAnimation(view, musicNameTxt, adapterPosition);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Passing the current value returns at once. For example, going from 2 to 5 rebinds rows 2 and
     * 5, so bindItem stops the wave on row 2 and applies playState to row 5.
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

    /**
     * The call is ignored when the value has not changed, and also while playingPosition is -1, in
     * which case playState keeps its old value. For example, with row 4 playing,
     * updatePlayState(3) stores 3 and starts the wave on row 4 if that row is on screen.
     */
    public void updatePlayState(int playState) {
        if (this.playState == playState) {
            return;
        }
        if (playingPosition == -1) {
            return;
        }
        this.playState = playState;

        // If the playing row has no bound view, the null check in updateAnimation ends the call,
        // and the stored playState is applied the next time that row binds.
        LottieAnimationView view = (LottieAnimationView) getViewByPosition(playingPosition, R.id.music_state);
        TextView musicNameTxt = (TextView) getViewByPosition(playingPosition, R.id.music_name_tv);
        updateAnimation(view, musicNameTxt, playingPosition);
    }

    /**
     * Rows other than the playing row always have their animation cancelled and the view hidden,
     * which clears a wave left on a recycled holder. Each Lottie call is wrapped so that a failure
     * is printed instead of breaking the bind.
     */
    private void updateAnimation(LottieAnimationView view, TextView musicNameTxt, int position) {
        if (view == null || musicNameTxt == null) {
            return;
        }

        if (playingPosition == position) {
            // state 3 shows and plays the wave animation, state 2 stops and hides it
            if (playState == 3) {
                try {
                    ViewUtils.setVisibility(view, View.VISIBLE);
                    AppUtils.playLottieAnimation(view, "anim_audio_wave.json");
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

    @Override
    protected int getLayoutId(int index) {
        return R.layout.album_detail_item_layout;
    }
}
