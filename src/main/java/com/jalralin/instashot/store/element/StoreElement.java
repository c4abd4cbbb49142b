/*
 * Base for every store item. It keeps the application context and a per-type storage directory,
 * and offers instanceof checks with checked casts to the concrete types. It parses "width,height"
 * strings and builds the local and temporary file paths from the directory and the source URL's
 * file name. Subclasses supply the id, type codes, source URL, unlock time and directory.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.StringUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StoreElement {
    protected Context appContext;

    protected String storeDir;

    public StoreElement(Context context) {
        // appContext is set before getDefaultDirectory runs, so overrides may use it.
        appContext = context.getApplicationContext();
        // This runs inside the super constructor before any subclass field is initialized.
        // Overrides must therefore rely only on the context argument, never on subclass fields.
        storeDir = getDefaultDirectory(context);
    }

    public boolean isFont() {
        return this instanceof FontElement;
    }

    public boolean isMusic() {
        return this instanceof MusicElement;
    }

    public boolean isEffect() {
        return this instanceof EffectElement;
    }

    public boolean isFontCollection() {
        return this instanceof FontCollection;
    }

    public boolean isAlbumCollection() {
        return this instanceof AlbumCollection;
    }

    public boolean isEffectCollection() {
        return this instanceof EffectCollection;
    }

    public FontElement asFont() {
        if (!isFont()) {
            throw new IllegalStateException("Not a FontElement Object: " + this);
        }
        return (FontElement) this;
    }

    public FontCollection asFontCollection() {
        if (!isFontCollection()) {
            throw new IllegalStateException("Not a FontCollection Object: " + this);
        }
        return (FontCollection) this;
    }

    public AlbumCollection asAlbumCollection() {
        if (!isAlbumCollection()) {
            throw new IllegalStateException("Not a AlbumCollection Object: " + this);
        }
        return (AlbumCollection) this;
    }

    public EffectCollection asEffectCollection() {
        if (!isEffectCollection()) {
            throw new IllegalStateException("Not a AlbumCollection Object: " + this);
        }
        return (EffectCollection) this;
    }

    /**
     * Takes the first "digits,digits" pair anywhere in the string: "1080,1920" gives 1080×1920,
     * and "w640,480px" gives 640×480. A null string or no match yields -1×-1. A number beyond int
     * range makes parseInt throw.
     */
    public ImageSize parseSize(String size) {
        if (size != null) {
            Pattern pattern = Pattern.compile("(\\d+),(\\d+)");
            Matcher matcher = pattern.matcher(size);
            if (matcher.find() && matcher.groupCount() >= 2) {
                return new ImageSize(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
            }
        }
        return new ImageSize(-1, -1);
    }

    public String getLocalPath() {
        // Joins storeDir with the file name StringUtils extracts from getSourceUrl. Subclasses
        // that name files differently override this.
        return storeDir + File.separator + StringUtils.getFileName(getSourceUrl());
    }

    public String getTempVideoPath() {
        return storeDir + File.separator + ".Temp_Video.Guru_" + StringUtils.getFileName(getSourceUrl());
    }

    abstract String getDefaultDirectory(Context context);

    public abstract String getId();

    public abstract int getType();

    public abstract int getActiveType();

    public abstract String getSourceUrl();

    public abstract long getUnlockTime();
}
