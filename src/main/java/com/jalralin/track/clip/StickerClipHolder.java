package com.jalralin.track.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.R;

import java.io.File;

/**
 * A sticker-track item: an emoji (shown by its text) or an image sticker (shown by its picture).
 */
public class StickerClipHolder extends BaseClipItem<BaseItem> {

    private Drawable overlayIcon;

    public StickerClipHolder(BaseItem clip) {
        super(clip);
    }

    /**
     * 1 when the tile shows the item's text, 2 when it shows the item's picture.
     */
    public int getStickerType() {
        return clip instanceof TextItem ? 1 : 2;
    }

    @Override
    public String getDisplayName() {
        if (clip instanceof TextItem) {
            return ((TextItem) clip).getText();
        }
        String path = getPath();
        return path != null ? new File(path).getName() : "";
    }

    @Override
    public String getPath() {
        return clip instanceof StickerItem ? ((StickerItem) clip).getPath() : null;
    }

    /**
     * The sticker's picture, decoded once at a small size.
     */
    public Drawable getOverlayIcon(Context context) {
        if (overlayIcon == null && getPath() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(getPath(), options);
            if (bitmap != null) {
                overlayIcon = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return overlayIcon;
    }

    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, ItemTypes.isEmojiItem(clip)
                ? R.drawable.icon_track_text : R.drawable.icon_track_effect);
    }

    /**
     * What the tile draws: the picture for image stickers, the icon otherwise.
     */
    public Drawable getDrawable(Context context) {
        Drawable drawable = getStickerType() == 2 ? getOverlayIcon(context) : null;
        return drawable != null ? drawable : getIcon(context);
    }
}
