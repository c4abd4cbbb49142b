/*
 * Base for an editor workspace backed by a project profile kept as JSON. The constructor asks the
 * subclass for the profile, the profile path and the saved JSON, loads the JSON into the profile
 * and upgrades it with the app version code. Subclasses then restore editor state in openWorkspace
 * and persist it in saveWorkspace. saveWorkspace records the emoji-plus-text item count, and
 * shouldRestoreFromGc later compares it with the live count to decide whether the editor scene
 * must be rebuilt.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.config.BaseProjectProfile;
import com.google.gson.Gson;

public abstract class BaseWorkspace<T extends BaseProjectProfile> {
    protected Gson gson = new Gson();
    protected String profilePath;
    protected int screenType;
    protected T profile;
    protected Context context;
    protected GraphicItemManager itemManager;

    /**
     * Calls overridable methods before any subclass field is assigned, so createProfile,
     * getProfilePath, getConfigJson and restoreProfile may rely only on context and state set
     * here. If the JSON is empty or fails to load, the profile stays as created and is not
     * upgraded.
     */
    BaseWorkspace(Context context) {
        this.context = context;
        screenType = AppUtils.getVersionCode(this.context);
        profile = createProfile();
        profilePath = getProfilePath();
        itemManager = GraphicItemManager.getInstance(this.context);

        if (profile == null) {
            throw new IllegalStateException("You have to create one project profile");
        }
        String configJson = getConfigJson();
        if(TextUtils.isEmpty(configJson)) {
            AppLog.logError("BaseWorkspace", "No workspace config json");
        }
        if (TextUtils.isEmpty(configJson) || !profile.loadProfile(this.context, configJson)) {
            AppLog.logError("BaseWorkspace", "Open workspace failed");
        } else {
            restoreProfile(profile, profile.version, screenType);
        }
    }

    public abstract int openWorkspace();

    /**
     * The stored count is what shouldRestoreFromGc compares against; workspaces of other types
     * store nothing here.
     */
    public boolean saveWorkspace() {
        if (this instanceof VideoWorkspace) {
            AppPreferences.setItemCountForVideoGc(context, getItemCount());
        }
        return true;
    }

    public abstract T createProfile();

    public abstract String getProfilePath();

    public abstract String getConfigJson();

    public abstract void resetWorkspace();

    public String getProfileJson() {
        return profile.coverConfig.findValidCover();
    }

    protected void restoreProfile(T profile, int version, int screenType) {
        if (profile != null) {
            profile.upgrade(profile, version, screenType);
        }
    }


    private int getItemCount() {
        return itemManager.getEmojiItemCount() + itemManager.getTextItemCount();
    }

    private int getCurrentItemCount() {
        return getItemCount();
    }

    private int readGcItemCount(Context context) {
        return AppPreferences.getItemCountForVideoGc(context);
    }

    /**
     * Returns false when the stored count is -1 (nothing saved, or reset) or equals the live
     * count; for example, a stored 3 against a live 0 means the items were lost and returns true.
     */
    public boolean shouldRestoreFromGc(Context context) {
        int itemCountForGc = readGcItemCount(context);
        if (itemCountForGc == -1) {
            AppLog.logError("BaseWorkspace", "From Gc: There is no need to restore the editor scene, No Gc occurred, itemCountForGc=" + itemCountForGc);
            return false;
        }
        int itemCountForCurrent = getCurrentItemCount();
        if (itemCountForGc == itemCountForCurrent) {
            AppLog.logError("BaseWorkspace", "From Gc: There is no need to restore the editor scene, No Gc occurred, itemCountForGc=" + itemCountForGc + ", itemCountForCurrent=" + itemCountForCurrent);
            return false;
        }
        AppLog.logError("BaseWorkspace", "From Gc: restore editor workspace from Gc");
        return true;
    }

}
