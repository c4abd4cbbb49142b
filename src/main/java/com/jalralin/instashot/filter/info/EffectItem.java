/*
 * A Gson-mapped effect record with id, category, name and item type. When deserialising, each
 * field is read from either its serialized name or its single-letter alternate. clone is the
 * shallow Object.clone.
 */
package com.jalralin.instashot.filter.info;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class EffectItem implements MultiItemEntity, Cloneable {
    @SerializedName(alternate = "a", value = "AI_0")
    public int effectId;
    @SerializedName(alternate = "b", value = "AI_1")
    public int category;
    @SerializedName(alternate = "c", value = "AI_2")
    public String name;
    @SerializedName(alternate = "d", value = "AI_3")
    public int itemType;

    public EffectItem(int effectId, int itemType, String name, int category) {
        this.effectId = effectId;
        this.itemType = itemType;
        this.name = name;
        this.category = category;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EffectItem) {
            EffectItem item = (EffectItem) obj;
            // Equality looks only at effectId and name, and TextUtils.equals treats two null names
            // as equal. Two items that differ only in category or itemType are equal.
            return this.effectId == item.effectId && TextUtils.equals(this.name, item.name);
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
