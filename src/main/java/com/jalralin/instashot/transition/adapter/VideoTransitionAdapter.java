/*
 * Binds transition entries to thumbnail cells. Each cell shows the label on a background colour
 * parsed from getPath(), and a new_logo marker while isSelected() is true. It shows a pro marker
 * when getOrder() is nonzero and showProLogo is on, plus an animated GIF loaded by Glide from the
 * resource id in getFlags(). selectedPosition tracks the chosen cell by adapter position and
 * drives the tinted cover. clearNewFlag drops an entry's isSelected flag and records its type as
 * seen through StoreElementUtils.
 */
package com.jalralin.instashot.transition.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.instashot.videoengine.MediaMetadata;
import com.jalralin.utils.AppUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class VideoTransitionAdapter extends XBaseAdapter<MediaMetadata> {

  /**
   * -1 means no cell is selected, so no cover is shown.
   */
  private int selectedPosition = -1;
  private boolean showProLogo = true;

  private Context context;

  public VideoTransitionAdapter(Context context) {
    super(context);
    this.context = context;
  }

  public MediaMetadata getSelectedItem() {
    return getItem(selectedPosition);
  }

  /**
   * Both the old and the new position are redrawn, so the cover leaves the previous cell and
   * appears on the new one.
   */
  public void setSelectedPosition(int selectedPosition) {
    if (this.selectedPosition != selectedPosition) {
      int lastPosition = this.selectedPosition;
      this.selectedPosition = selectedPosition;
      notifyItemChanged(lastPosition);
      notifyItemChanged(this.selectedPosition);
    }
  }

  @Override
  protected void convert(BaseViewHolder holder, MediaMetadata mediaMetadata) {
    bindTransitionItem((XBaseViewHolder) holder, mediaMetadata);
  }

  protected void bindTransitionItem(final XBaseViewHolder xHolder, MediaMetadata mediaMetadata) {
    final int position = xHolder.getAdapterPosition();

    xHolder.setText(R.id.effect_name, mediaMetadata.getLabel());
    AppUtils.setupTextView(xHolder.getView(R.id.effect_name), context);
    // Any nonzero order counts as pro, e.g. 0 is free and 1 or 5 are pro.
    boolean isPro = mediaMetadata.getOrder() != 0;
    // The two branches differ only in new_logo; the pro marker follows the same rule in both.
    if (mediaMetadata.isSelected()) {
      xHolder.setVisible(R.id.new_logo, true);
      xHolder.setVisible(R.id.pro_logo, showProLogo && isPro);
    } else {
      xHolder.setVisible(R.id.new_logo, false);
      xHolder.setVisible(R.id.pro_logo, showProLogo && isPro);
    }
    loadThumbnail(mediaMetadata, xHolder.getView(R.id.filter_thumb), position);
    // getPath() must hold a colour string that Color.parseColor accepts, such as "#FF3366", or it
    // throws IllegalArgumentException during binding.
    xHolder.setBackgroundColor(R.id.effect_name, Color.parseColor(mediaMetadata.getPath()));
    xHolder.setBackgroundColor(R.id.filter_thumb_cover, Color.parseColor(mediaMetadata.getPath()));
    xHolder.setVisible(R.id.filter_thumb_cover, position == selectedPosition);
  }

  private void loadThumbnail(final MediaMetadata item, final ImageView thumbView, final int position) {
    // The tag records which position asked for this load, so the callback can tell if the view was
    // reused meanwhile.
    thumbView.setTag(R.id.filter_thumb, position);

    // Wrapping getFlags() in Integer makes Glide load it as a resource id; the source bytes are
    // kept in the disk cache.
    Glide.with(context).load(Integer.valueOf(item.getFlags()))
        .asGif().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(new SimpleTarget<GifDrawable>() {
      @Override
      public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
        // Skip if the view has been recycled for another position
        if (thumbView.getTag(R.id.filter_thumb) instanceof Integer
            && position != (int) thumbView.getTag(R.id.filter_thumb)) {
          return;
        }
        thumbView.setImageDrawable(resource);
        // Start of the animation is staggered by type: 202 after 0 ms, 201 after 250 ms, 204 after
        // 500 ms, 203 after 750 ms, and any other type starts at once.
        if (item.getType() == 202) {
          thumbView.postDelayed(resource::start, 0);
        } else if (item.getType() == 201) {
          thumbView.postDelayed(resource::start, 250);
        } else if (item.getType() == 204) {
          thumbView.postDelayed(resource::start, 500);
        } else if (item.getType() == 203) {
          thumbView.postDelayed(resource::start, 750);
        } else {
          resource.start();
        }
      }
    });
  }

  public void setShowProLogo(boolean showProLogo) {
    this.showProLogo = showProLogo;
  }

  /**
   * Positions outside the list are ignored; the type is turned into a string to key the seen
   * record.
   */
  public void clearNewFlag(final int position) {
    if (position >= 0 && position <= getData().size() - 1) {
      MediaMetadata metadata = getData().get(position);
      if (metadata != null) {
        metadata.setSelected(false);
        StoreElementUtils.markTransitionSeen(context, metadata.getType() + "");
      }
    }
  }

  @Override
  protected int getLayoutId(int viewType) {
    return R.layout.item_effect_thumb;
  }
}
