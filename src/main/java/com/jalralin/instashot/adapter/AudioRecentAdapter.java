/*
 * Turns recently used audio into rows like the favorites list, but adds an edit mode in which each
 * row shows a selection radio in place of the playback animation. setSongs wraps each RecentAudio
 * in an AudioRecentItem that carries a selected flag and hands the same wrapped list to both the
 * adapter and the SelectionPresenter, which keeps the selection count. Selecting the playing row
 * and reporting the play state work through setSelectedPosition and setPlayState. Switching edit
 * mode resets both of these, rebinds every row and clears the presenter's selection.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.target.CoverImageTarget;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.adapter.entity.AudioRecentItem;
import com.jalralin.instashot.widget.CircularProgressView;
import com.jalralin.mvp.presenter.SelectionPresenter;
import com.jalralin.room.entity.RecentAudio;
import com.jalralin.utils.AlbumArtCache;
import com.jalralin.utils.ViewUtils;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AudioRecentAdapter extends XBaseAdapter {
    /**
     * May be null; every use is guarded, and without it getPresenterItemCount reports 0 and
     * selections are not tracked.
     */
    private SelectionPresenter presenter;
    /**
     * Placeholder for remote covers while they download; the resource is cast to BitmapDrawable,
     * so it must be a bitmap.
     */
    private BitmapDrawable defaultCover;
    private Fragment fragment;

    public AudioRecentAdapter(Context context, Fragment fragment, SelectionPresenter presenter) {
        super(context);

        this.fragment = fragment;
        this.presenter = presenter;
        defaultCover = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_music_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be AudioRecentItem wrappers as built by setSongs; a bare RecentAudio would
        // fail the cast.
        bindItem((XBaseViewHolder) helper, (AudioRecentItem) item);
    }

    /**
     * Adapter position of the currently playing row, or -1 when none is selected.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Repeated calls with the same value are ignored; a change rebinds the old row to clear
        // its marquee and wave and then rebinds the new row, unless the new value is -1.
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

    private int playState = -1;

    public void setPlayState(int state) {
        // Only stored while some row is selected. With row 2 selected, state 2 cancels and hides
        // row 2's wave at once, without a full rebind.
        if (playState != state && selectedPosition != -1) {
            playState = state;
            updateStateAnimation((LottieAnimationView) getViewByPosition(selectedPosition, R.id.music_state), this.selectedPosition);
        }
    }

    protected void bindItem(final XBaseViewHolder holder, AudioRecentItem item) {
        final int position = holder.getAdapterPosition();
        RecentAudio audioItem = item.audioItem;

        holder.setText(R.id.music_name_tv, AlbumArtCache.stripExtension(audioItem.getTitle()));
        holder.setText(R.id.music_duration, audioItem.getDuration());
        // The title must be selected as well as set to MARQUEE, because an Android TextView only
        // scrolls while it is selected or focused.
        holder.setSelected(R.id.music_name_tv, position == selectedPosition);
        holder.setEllipsize(R.id.music_name_tv, selectedPosition == position ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);

        // The state icon is tinted with the app's main color on every bind, in both modes.
        ViewUtils.setTint((ImageView) holder.getView(R.id.music_state), mContext.getResources().getColor(R.color.app_main_color));

        final ImageView coverImageView = (ImageView) holder.getView(R.id.cover_imageView);
        // The cover's layout params are changed in place below, so each bind must set the start
        // margin for its own mode or a recycled row would keep the other mode's margin.
        ConstraintLayout.LayoutParams coverLayoutParams = (ConstraintLayout.LayoutParams) holder.getView(R.id.cover_layout).getLayoutParams();

        if (editMode) {
            // In edit mode the radio is shown and the state animation hidden, and the radio image
            // follows the item's selected flag.
            holder.setGone(R.id.music_selected, true)
                    .setGone(R.id.music_state, false)
                    .setImageResource(R.id.music_selected, item.selected ? R.drawable.icon_radio_selected : R.drawable.icon_radio_normal)
                    .addOnClickListener(R.id.album_wall_item_layout);

            coverLayoutParams.setMarginStart(0);
        } else {
            holder.setGone(R.id.music_selected, false).setGone(R.id.music_state, true).addOnClickListener(R.id.album_wall_item_layout);
            // Outside edit mode the cover moves 20dp in, converted to pixels for the current
            // density, to leave room for the state icon.
            coverLayoutParams.setMarginStart(DimensionUtils.dpToPx(mContext, 20f));

            LottieAnimationView animationView = holder.getView(R.id.music_state);
            // The animation is only updated outside edit mode; in edit mode the view stays hidden.
            updateStateAnimation(animationView, position);
        }

        if (audioItem.isRemote()) {
            // Remote items of type 1 use the fixed effect drawable; other remote items build the
            // cover URL from the item's path.
            if (audioItem.type == 1) {
                Glide.with(fragment).load(R.drawable.bg_effect_default).dontAnimate().into(new CoverImageTarget(coverImageView));
            } else {
                String url = StringUtils.toUrl(audioItem.getPath());
                // SOURCE keeps the downloaded original on disk, and the default cover shows until
                // it arrives.
                Glide.with(fragment).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(defaultCover).dontAnimate().into(new CoverImageTarget(coverImageView));
            }
        } else {
            String artist = audioItem.getArtist();
            long albumId = audioItem.getAlbumId();
            // An unknown artist falls back to album id -1
            boolean isUnknown = artist == null || artist.equals("<unknown>");
            AlbumArtCache.getInstance().loadAlbumArt(isUnknown ? -1 : albumId, coverImageView,
                    AlbumArtCache.getInstance().getThumbSize(), AlbumArtCache.getInstance().getMaxSize());
        }
    }

    private void updateStateAnimation(LottieAnimationView animationView, int position) {
        // A row with no bound view gives null here, and the state is applied when the row is next
        // bound.
        if (animationView == null) {
            return;
        }
        if (selectedPosition == position) {
            // State 3 starts the wave animation, state 2 stops and hides it
            if (playState == 3) {
                try {
                    // 0 and the later 8 are the values of View.VISIBLE and View.GONE.
                    ViewUtils.setVisibility((View) animationView, 0);
                    animationView.setImageAssetsFolder("anim_res/");
                    animationView.setAnimation("anim_json/anim_audio_wave.json");
                    // -1 makes the wave loop until cancelled.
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
            try {
                // Any row that is not the selected one is stopped and hidden, whatever playState
                // holds.
                animationView.cancelAnimation();
                ViewUtils.setVisible((View) animationView, false);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public RecentAudio getSongAt(int index) {
        // Out-of-range indexes, including -1, give null instead of throwing. With 5 items, index 5
        // returns null.
        if (index >= 0 && index < getItemCount()) {
            return ((AudioRecentItem)getItem(index)).audioItem;
        } else {
            return null;
        }
    }

    public void setSongs(List<RecentAudio> songs) {
        // Each song gets its own wrapper so the selection flag lives beside the song without
        // changing the RecentAudio.
        List<AudioRecentItem> items = new ArrayList<>();
        for (RecentAudio song : songs) {
            items.add(new AudioRecentItem(song));
        }
        setNewData(items);
        if (presenter != null) {
            // The presenter receives the same list object passed to setNewData, so selection
            // changes it makes are seen on the next bind.
            presenter.setItems(items);
        }
    }

    public int getPresenterItemCount() {
        // This is the presenter's count of selected items, not the number of rows.
        if (presenter != null) {
            return presenter.getSelectedCount();
        } else {
            return 0;
        }
    }

    private boolean editMode;

    public void setEditMode(boolean edit) {
        // Selection and play state are reset so that no row keeps the marquee or wave after the
        // mode switch; notifyDataSetChanged then rebinds all rows with the new layout.
        editMode = edit;
        this.selectedPosition = -1;
        this.playState = -1;
        notifyDataSetChanged();
        if (presenter != null) {
            // Every switch clears the presenter's selection, including leaving edit mode.
            presenter.clearSelection();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.album_detail_item_layout;
    }

    public void showDownloadProgress(XBaseViewHolder helper) {
        CircularProgressView progressBar = helper.getView(R.id.downloadProgress);

        // The spinner mode is only set if not already on, so calling this repeatedly does not
        // restart it.
        if (!progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(true);
        }

        helper.setGone(R.id.downloadProgress, true);
    }

    public void setDownloadProgress(XBaseViewHolder helper, int value) {
        CircularProgressView progressBar = helper.getView(R.id.downloadProgress);

        // Switches from spinner to a fixed arc before applying the value, for example 75 after
        // showDownloadProgress.
        if (progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(false);
        }

        progressBar.setProgress(value);
        helper.setGone(R.id.downloadProgress, true);
    }

    public void hideDownloadProgress(XBaseViewHolder helper) {
        helper.setGone(R.id.downloadProgress, false);
    }

    public void resetDownloadProgress(XBaseViewHolder helper) {
        // Behaves the same as hideDownloadProgress; both pass false to hide the indicator.
        helper.setGone(R.id.downloadProgress, false);
    }
}
