/*
 * Mutable holder for a named byte array plus three long time fields.
 */
package com.jalralin.instashot.data;

public class ByteDataRecord {
    public String name;

    public long createTime;

    public long modifyTime;

    public long lastAccessTime;

    public byte[] data;
}
