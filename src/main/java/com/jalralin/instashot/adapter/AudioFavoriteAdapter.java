/*
 * Turns a list of favorite audio items into rows that show the title, duration, cover art and a
 * wave animation for the one selected, playing row. The list owner picks the row with
 * setSelectedPosition, which rebinds the old and new rows through convert and bindItem. It reports
 * playback changes with setPlayState, which updates only the selected row's animation view in
 * place. Covers come from the album art cache for local items and from Glide for online ones. The
 * download progress methods act on a holder the caller passes in and switch that row's circular
 * indicator.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.target.CoverImageTarget;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.widget.CircularProgressView;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.AlbumArtCache;
import com.jalralin.utils.ViewUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class AudioFavoriteAdapter extends XBaseAdapter {
    /**
     * Placeholder shown while an online cover loads; the drawable resource must be a bitmap, or
     * the cast in the constructor fails.
     */
    private BitmapDrawable defaultCover;
    /**
     * Glide requests are started with this fragment, so they follow its lifecycle rather than the
     * context's.
     */
    private Fragment fragment;

    public AudioFavoriteAdapter(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
        defaultCover = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_music_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item in the data must be an AudioItem, because any other type throws
        // ClassCastException here.
        bindItem((XBaseViewHolder) helper, (AudioItem) item);
    }

    /**
     * Adapter position of the row whose track is current; -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Setting the same position again does nothing; otherwise the previous row is rebound so
        // it loses its marquee and animation, and then the new row is rebound to gain them.
        if (selectedPosition != this.selectedPosition) {
            int preSelectedPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            notifyItemChanged(preSelectedPosition);
            if (this.selectedPosition == -1) {
                return;
            }
            notifyItemChanged(this.selectedPosition);
        }
    }

    /**
     * Last play state pushed by the caller; only 3 and 2 change the animation, and -1 means
     * nothing has been reported yet.
     */
    private int playState = -1;

    public void setPlayState(int state) {
        // A state change while no row is selected is dropped and not remembered, so a later
        // selection starts from the old playState value. For example, with row 4 selected,
        // setPlayState(3) finds row 4's wave view and starts it without rebinding the row.
        if (playState != state && selectedPosition != -1) {
            playState = state;
            updateStateAnimation((LottieAnimationView) getViewByPosition(selectedPosition, R.id.music_state), selectedPosition);
        }
    }

    protected void bindItem(final XBaseViewHolder holder, AudioItem item) {
        // The position is read once per bind and compared with selectedPosition to decide the
        // selected styling.
        final int position = holder.getAdapterPosition();
        holder.addOnClickListener(R.id.album_wall_item_layout);
        holder.setText(R.id.music_name_tv, AlbumArtCache.stripExtension(item.getTitle()));
        holder.setText(R.id.music_duration, item.getDuration());
        // The title is marked selected as well as given MARQUEE, because an Android TextView only
        // scrolls a marquee while it is selected or focused.
        holder.setSelected(R.id.music_name_tv, position == selectedPosition);
        holder.setEllipsize(R.id.music_name_tv, selectedPosition == position ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        LottieAnimationView animationView = holder.getView(R.id.music_state);
        // Binding reapplies the animation state, so a recycled view that played for another row is
        // stopped here unless this row is the selected one.
        updateStateAnimation(animationView, position);
        final ImageView coverImageView = (ImageView) holder.getView(R.id.cover_imageView);

        if (!item.isOnline()) {
            loadCover(item, coverImageView);
        } else {
            loadGlideCover(item, coverImageView);
        }
    }

    private void loadCover(AudioItem item, ImageView imageView){
        String artist = item.getArtist();
        long albumId = item.getAlbumId();
        // An unknown artist falls back to album id -1
        boolean isUnknown = artist == null || artist.equals("<unknown>");
        AlbumArtCache.getInstance().loadAlbumArt(isUnknown ? -1 : albumId, imageView,
                AlbumArtCache.getInstance().getThumbSize(), AlbumArtCache.getInstance().getMaxSize());
    }

    private void loadGlideCover(AudioItem item, final ImageView imageView) {
        // audioType 1 always gets the fixed effect drawable instead of a downloaded cover.
        if (item.audioType == 1) {
            Glide.with(fragment).load(R.drawable.bg_effect_default).dontAnimate().into(new CoverImageTarget(imageView));
        } else {
            String url = StringUtils.toUrl(item.cover);
            // SOURCE caches the downloaded original on disk, and the default cover shows until the
            // image arrives.
            Glide.with(fragment).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(defaultCover).dontAnimate().into(new CoverImageTarget(imageView));
        }
    }

    private void updateStateAnimation(LottieAnimationView animationView, int position) {
        // getViewByPosition gives null when the row has no bound view, so the change is skipped
        // and applied on the next bind.
        if (animationView == null) {
            return;
        }
        if (selectedPosition == position) {
            // State 3 starts the wave animation, state 2 stops and hides it
            if (playState == 3) {
                try {
                    // 0 is the value of View.VISIBLE; the later 8 is View.GONE.
                    ViewUtils.setVisibility((View) animationView, 0);
                    animationView.setImageAssetsFolder("anim_res/");
                    animationView.setAnimation("anim_json/anim_audio_wave.json");
                    // A repeat count of -1 loops the wave animation until it is cancelled.
                    animationView.setRepeatCount(-1);
                    animationView.playAnimation();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            } else if (playState == 2) {
                try {
                    animationView.cancelAnimation();
                    ViewUtils.setVisibility((View) animationView, 8);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        } else {
            // Rows other than the selected one always have their animation stopped and hidden,
            // whatever the play state.
            try {
                animationView.cancelAnimation();
                ViewUtils.setVisible((View) animationView, false);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.album_detail_item_layout;
    }

    public void showDownloadProgress(XBaseViewHolder helper) {
        CircularProgressView progressBar = helper.getView(R.id.downloadProgress);

        // Indeterminate mode is set only when needed, so repeated calls leave a running spinner as
        // it is.
        if (!progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(true);
        }

        helper.setGone(R.id.downloadProgress, true);
    }

    public void setDownloadProgress(XBaseViewHolder helper, int value) {
        CircularProgressView progressBar = helper.getView(R.id.downloadProgress);

        // Leaves indeterminate mode before setting a value, so that a call with 40 after
        // showDownloadProgress draws a fixed arc at 40 instead of a spinner.
        if (progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(false);
        }

        progressBar.setProgress(value);
        helper.setGone(R.id.downloadProgress, true);
    }

    public void hideDownloadProgress(XBaseViewHolder helper) {
        helper.setGone(R.id.downloadProgress, false);
    }

    /**
     * Same effect as hideDownloadProgress; both pass false so the indicator is not shown.
     */
    public void resetDownloadProgress(XBaseViewHolder helper) {
        helper.setGone(R.id.downloadProgress, false);
    }
}
