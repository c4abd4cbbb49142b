package com.jalralin.baseutils.net.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The store client's text reader over {@link com.jalralin.baseutils.io.stream.StreamReader}:
 * null instead of an exception when reading fails.
 */
public class StreamReader {

    public static String readText(File file, String charset) {
        try {
            return readText(new FileInputStream(file), charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readText(InputStream in, String charset) {
        try {
            return com.jalralin.baseutils.io.stream.StreamReader.readString(in, charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
