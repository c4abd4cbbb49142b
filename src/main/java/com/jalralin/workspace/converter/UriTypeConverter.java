/*
 * Stores a Uri in JSON as the string toString gives and rebuilds it with Uri.parse. A null Uri is
 * written as JSON null and read back as null.
 */
package com.jalralin.workspace.converter;

import android.net.Uri;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a Uri into JSON as its string, and parses it back.
 */
public class UriTypeConverter extends TypeAdapter<Uri> {

    @Override
    public void write(JsonWriter out, Uri uri) throws IOException {
        if (uri == null) {
            out.nullValue();
        } else {
            out.value(uri.toString());
        }
    }

    @Override
    public Uri read(JsonReader in) throws IOException {
        // Peeking first lets a JSON null come back as null rather than failing in nextString.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return Uri.parse(in.nextString());
    }
}
