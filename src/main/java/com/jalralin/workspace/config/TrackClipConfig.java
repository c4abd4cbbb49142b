package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.data.IntPair;
import com.google.gson.annotations.SerializedName;

/**
 * The track panel and the item on it that were selected when the draft was saved.
 */
public class TrackClipConfig extends BaseProfileConfig {
    @SerializedName("TCC_0")
    public int selectedPanelType;

    @SerializedName("TCC_1")
    public int selectedIndex;

    public TrackClipConfig(Context context) {
        super(context);
    }

    /**
     * The selection has no format migration in any version.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {

    }

    /**
     * The panel type as firstValue and the index as secondValue, as TrackClipManager.applySelection
     * reads them.
     */
    public IntPair parse() {
        IntPair pair = new IntPair();
        pair.firstValue = selectedPanelType;
        pair.secondValue = selectedIndex;
        return pair;
    }
}
