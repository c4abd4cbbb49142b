/*
 * Holds one video's subtitle settings and carries them across Android parcels. writeToParcel and
 * the CREATOR's readFromParcel must handle the six fields in the same order and with the same
 * types (path, offset, enabled, trackId, textSize, position). A parcel is read back strictly in
 * sequence, so adding, dropping or reordering a field on only one side shifts every later value.
 */
package com.zenvafen.filepicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Subtitle implements Parcelable {
    private String path;
    private int offset;
    private boolean enabled;
    /**
     * These three start at -1 rather than 0 whenever a Subtitle is built without assigned values,
     * including by readFromParcel before it overwrites them.
     */
    private int trackId = -1;
    private int textSize = -1;
    private float position = -1;

    public static final Parcelable.Creator<Subtitle> CREATOR = new Parcelable.Creator<Subtitle>() {


        @Override
        public Subtitle createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Subtitle[] newArray(int size) {
            return createArray(size);
        }

        // Reads the values in exactly the order writeToParcel wrote them.
        public Subtitle readFromParcel(Parcel source) {
            Subtitle subtitle = new Subtitle();
            subtitle.path = source.readString();
            subtitle.offset = source.readInt();
            // The boolean travels as one byte: writeToParcel writes 1 for true and 0 for false,
            // and any nonzero byte reads back as true.
            subtitle.enabled = source.readByte() != 0;
            subtitle.trackId = source.readInt();
            subtitle.textSize = source.readInt();
            subtitle.position = source.readFloat();
            return subtitle;
        }

        public Subtitle[] createArray(int size) {
            return new Subtitle[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(path);
        parcel.writeInt(offset);
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeInt(trackId);
        parcel.writeInt(textSize);
        parcel.writeFloat(position);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
