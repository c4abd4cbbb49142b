/*
 * Builds the music screen's list from store elements and binds each row by its type: setElements
 * turns the elements into typed items, and convert sends each item to its binder. Track rows are
 * marked by adapter position, so the selected position counts the favourites entry when it is
 * shown. setElements clears that mark, because the positions change with the new data. Covers load
 * through Glide into a CoverImageTarget, with one shared placeholder image. setDownloadProgress
 * works on a holder the caller already has and does not go through convert.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.adapter.target.CoverImageTarget;
import com.jalralin.instashot.store.element.AlbumCollection;
import com.jalralin.instashot.store.element.EffectCollection;
import com.jalralin.instashot.store.element.MusicCollection;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.widget.CircularProgressView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A wall of the music screen: the favourites entry (type 0), the albums or sound-effect packs
 * (type 1, opened in their own list) and the tracks of a track list (type 2, picked here).
 */
public class AudioWallAdapter extends BaseMultiItemQuickAdapter<AudioWallAdapter.AdapterItem, XBaseViewHolder> {
    /**
     * Glide requests are tied to this fragment, so they follow its lifecycle rather than the
     * context's.
     */
    private final Fragment fragment;
    /**
     * The cast requires bg_music_default to be a bitmap resource; the same drawable instance is
     * the placeholder for every cover.
     */
    private final BitmapDrawable placeholder;
    /**
     * Held here rather than in an item, so setFavoriteCount can change it without rebuilding the
     * list.
     */
    private int favoriteCount;
    /**
     * An adapter position, not an index into the tracks; -1 means no track is selected.
     */
    private int selectedPosition = -1;

    public AudioWallAdapter(Context context, Fragment fragment) {
        // The list starts empty; rows appear only after setElements calls setNewData.
        super(new ArrayList<AdapterItem>());
        this.fragment = fragment;
        placeholder = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_music_default);
        // Each type number is tied to its row layout; these numbers must match the ones used in
        // setElements and convert.
        addItemType(0, R.layout.item_audio_wall_favorite_layout);
        addItemType(1, R.layout.item_audio_wall_album_layout);
        addItemType(2, R.layout.album_detail_item_layout);
    }

    /**
     * The wall of the store's elements: a track list (MusicCollection) shows its tracks, every other
     * element is a collection; the favourites entry comes first when asked for.
     */
    public void setElements(List<StoreElement> elements, boolean withFavorites) {
        // With favourites and one track list of three tracks, the items are [favourites, track,
        // track, track], so the first track sits at position 1.
        List<AdapterItem> items = new ArrayList<>();
        if (withFavorites) {
            items.add(new AdapterItem(0, null));
        }
        for (StoreElement element : elements) {
            if (element instanceof MusicCollection) {
                for (StoreElement music : ((MusicCollection) element).musics) {
                    items.add(new AdapterItem(2, music));
                }
            } else {
                items.add(new AdapterItem(1, element));
            }
        }
        // Reset before setNewData, so a track row at the old selected position is not drawn as
        // selected.
        selectedPosition = -1;
        setNewData(items);
    }

    public void setFavoriteCount(int count) {
        favoriteCount = count;
        // Every type-0 row is redrawn; setElements only ever puts one at position 0.
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getItemType() == 0) {
                notifyItemChanged(i);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // The old and new rows are both redrawn, so the mark moves; passing -1 only clears it.
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    protected void convert(XBaseViewHolder holder, AdapterItem item) {
        switch (item.getItemType()) {
            case 0:
                holder.setText(R.id.favorite_count, String.valueOf(favoriteCount));
                break;
            case 1:
                bindCollection(holder, item.getElement());
                break;
            case 2:
                // The cast assumes every track of a MusicCollection is a MusicElement.
                bindMusic(holder, (MusicElement) item.getElement());
                break;
            default:
                break;
        }
    }

    private void bindCollection(XBaseViewHolder holder, StoreElement element) {
        String title;
        String artist;
        String cover;
        // Only albums can be Pro; effect packs keep false, so their Pro badge stays gone.
        boolean pro = false;
        if (element instanceof AlbumCollection) {
            AlbumCollection album = (AlbumCollection) element;
            title = album.title;
            artist = album.artist;
            cover = album.coverUrl;
            pro = !album.isFree();
        } else if (element instanceof EffectCollection) {
            EffectCollection effects = (EffectCollection) element;
            title = effects.category;
            artist = effects.artist;
            // A cover starting with "http" is used as is; any other value, null included, goes
            // through AppUtils.getDrawableUri and its string form is used.
            cover = effects.cover != null && effects.cover.startsWith("http") ? effects.cover
                    : AppUtils.getDrawableUri(mContext, effects.cover).toString();
        } else {
            // Any other kind of element leaves the row unbound.
            return;
        }
        holder.setText(R.id.album_title, title);
        holder.setText(R.id.album_artist, artist);
        // Shows the Pro badge when the album is not free and removes it from the layout otherwise.
        holder.setGone(R.id.album_pro, pro);
        // SOURCE keeps the downloaded image in the disk cache. dontAnimate puts the cover in place
        // without a fade, which matters when recycled rows rebind.
        Glide.with(fragment).load(StringUtils.resolvePath(cover))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholder)
                .dontAnimate()
                .into(new CoverImageTarget((ImageView) holder.getView(R.id.album_cover)));
    }

    private void bindMusic(XBaseViewHolder holder, MusicElement music) {
        // Compared with selectedPosition, which is also an adapter position.
        int position = holder.getAdapterPosition();
        holder.setText(R.id.music_name_tv, music.name);
        holder.setText(R.id.music_duration, music.duration);
        holder.setSelected(R.id.music_name_tv, position == selectedPosition);
        // The state icon is always removed here, whatever state the track is in.
        ViewUtils.setVisibleOrGone(holder.getView(R.id.music_state), false);
        Glide.with(fragment).load(StringUtils.resolvePath(music.cover))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholder)
                .dontAnimate()
                .into(new CoverImageTarget((ImageView) holder.getView(R.id.cover_imageView)));
    }

    /**
     * The download of the track at position: its progress (an indeterminate spinner below 0),
     * hidden when done or failed.
     */
    public void setDownloadProgress(XBaseViewHolder holder, int progress, boolean visible) {
        // Rows without a progress view, such as the favourites and album rows, make this a no-op.
        CircularProgressView progressView = holder.getView(R.id.downloadProgress);
        if (progressView == null) {
            return;
        }
        if (visible) {
            // For example, progress -1 shows a spinner and progress 40 shows a ring at 40; a
            // negative value never reaches setProgress.
            progressView.setIndeterminate(progress < 0);
            if (progress >= 0) {
                progressView.setProgress(progress);
            }
        }
        // When visible is false the view is removed and the progress value is left untouched.
        holder.setGone(R.id.downloadProgress, visible);
    }

    /**
     * One entry of the wall: its type and its store element (none for the favourites entry).
     */
    public static class AdapterItem implements MultiItemEntity {
        private final int itemType;
        private final StoreElement element;

        public AdapterItem(int itemType, StoreElement element) {
            this.itemType = itemType;
            this.element = element;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        public StoreElement getElement() {
            return element;
        }
    }
}
