/*
 * Writes a Matrix into JSON as the 9 values Matrix.getValues gives, row by row, and rebuilds it
 * with setValues when read.
 */
package com.jalralin.workspace.converter;

import android.graphics.Matrix;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a Matrix into the drafts' JSON as the array of its 9 values, and reads it back.
 */
public class MatrixTypeConverter extends TypeAdapter<Matrix> {

    @Override
    public void write(JsonWriter out, Matrix matrix) throws IOException {
        // A null matrix becomes JSON null, which read turns back into null.
        if (matrix == null) {
            out.nullValue();
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        out.beginArray();
        for (float value : values) {
            out.value(value);
        }
        out.endArray();
    }

    @Override
    public Matrix read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Exactly nine numbers are read and narrowed from double to float. An array of another
        // length makes nextDouble or endArray throw.
        float[] values = new float[9];
        in.beginArray();
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) in.nextDouble();
        }
        in.endArray();
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }
}
