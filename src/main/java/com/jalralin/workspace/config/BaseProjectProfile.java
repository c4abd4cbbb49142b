/*
 * Shared part of a project profile: the version, two watermark flags, and the cover, text, emoji,
 * sticker and animation sections, each a BaseProfileConfig with its own JSON string.
 * fillFromContext captures the current graphic items into these sections, and loadProfile is
 * implemented per project type to restore them. upgrade lets each section migrate its JSON from
 * the saved version. The profile's Gson registers creators for the section and profile classes, so
 * parsing builds them with the context.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.cache.GraphicItemsHelper;
import com.jalralin.graphicproc.cache.ItemsCache;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public abstract class BaseProjectProfile extends BaseProfileConfig {
    @SerializedName("Version")
    public int version;

    @SerializedName("EnabledDrawWatermarkLeft")
    public boolean enabledDrawWatermarkLeft = true;

    @SerializedName("EnabledDrawWatermarkLogo")
    public boolean enabledDrawWatermarkLogo = true;

    @SerializedName("CoverConfig")
    public CoverConfig coverConfig = new CoverConfig(context);

    @SerializedName("TextConfig")
    public TextConfig textConfig = new TextConfig(context);

    @SerializedName("EmojiConfig")
    public EmojiConfig emojiConfig = new EmojiConfig(context);

    @SerializedName("StickerConfig")
    public StickerConfig stickerConfig = new StickerConfig(context);

    @SerializedName("AnimationConfig")
    public AnimationConfig animationConfig = new AnimationConfig(context);

    public BaseProjectProfile(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        // Adds the base adapters to the shared builder; the Gson this call returns is not kept.
        super.createGson(context);
        // Each creator builds its class through the Context constructor. A profile or section
        // produced by parsing is therefore set up like a fresh one, with its own configured Gson.
        gsonBuilder.registerTypeAdapter(VideoProjectProfile.class, new BaseInstanceCreator<VideoProjectProfile>(context) {
            @Override
            public VideoProjectProfile createInstance(Type type) {
                return new VideoProjectProfile(context);
            }
        });
        gsonBuilder.registerTypeAdapter(ImageProjectProfile.class, new BaseInstanceCreator<ImageProjectProfile>(context) {
            @Override
            public ImageProjectProfile createInstance(Type type) {
                return new ImageProjectProfile(context);
            }
        });
        gsonBuilder.registerTypeAdapter(CoverConfig.class, new BaseInstanceCreator<CoverConfig>(context) {
            @Override
            public CoverConfig createInstance(Type type) {
                return new CoverConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(TextConfig.class, new BaseInstanceCreator<TextConfig>(context) {
            @Override
            public TextConfig createInstance(Type type) {
                return new TextConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(EmojiConfig.class, new BaseInstanceCreator<EmojiConfig>(context) {
            @Override
            public EmojiConfig createInstance(Type type) {
                return new EmojiConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(StickerConfig.class, new BaseInstanceCreator<StickerConfig>(context) {
            @Override
            public StickerConfig createInstance(Type type) {
                return new StickerConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(AnimationConfig.class, new BaseInstanceCreator<AnimationConfig>(context) {
            @Override
            public AnimationConfig createInstance(Type type) {
                return new AnimationConfig(context);
            }
        });
        return gsonBuilder.create();
    }

    /**
     * VideoProjectProfile parses the string argument as JSON and copies the parsed sections into
     * this profile, returning false when that fails.
     */
    public abstract boolean loadProfile(final Context context, final String filePath);

    public boolean fillFromContext(Context context) {
        // Replaces the JSON of the text, emoji, sticker and animation sections with the cached
        // items; filling the cover section is left to the subclass.
        ItemsCache itemsCache = GraphicItemsHelper.getItemsCache(context);
        this.version = AppUtils.getVersionCode(context);
        textConfig.mConfigJson = gson.toJson(itemsCache.textItems);
        emojiConfig.mConfigJson = gson.toJson(itemsCache.emojiItems);
        stickerConfig.mConfigJson = gson.toJson(itemsCache.stickerItems);
        animationConfig.mConfigJson = gson.toJson(itemsCache.animationItems);

        // With no watermark item, both flags become false, even though they default to true.
        this.enabledDrawWatermarkLeft = itemsCache.watermarkItem != null && itemsCache.watermarkItem.isEnabledDrawWatermarkLeft();
        this.enabledDrawWatermarkLogo = itemsCache.watermarkItem != null && itemsCache.watermarkItem.isEnabledDrawWatermarkLogo();

        // Always reports success; VideoProjectProfile adds its own check after calling this.
        return true;
    }

    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
        // A null section is skipped. The cover section gets no upgrade step here.
        if (textConfig != null) {
            textConfig.upgrade(profile, oldVersion, newVersion);
        }
        if (emojiConfig != null) {
            emojiConfig.upgrade(profile, oldVersion, newVersion);
        }
        if (stickerConfig != null) {
            stickerConfig.upgrade(profile, oldVersion, newVersion);
        }
        if (animationConfig != null) {
            animationConfig.upgrade(profile, oldVersion, newVersion);
        }
    }
}
