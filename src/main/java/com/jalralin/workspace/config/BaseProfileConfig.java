/*
 * Base for each profile section: one JSON string stored under "ConfigJson", plus a Gson that skips
 * final, transient and static fields and converts Matrix through MatrixTypeConverter.
 */
package com.jalralin.workspace.config;

import android.content.Context;
import android.graphics.Matrix;

import com.jalralin.workspace.converter.MatrixTypeConverter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Modifier;

public abstract class BaseProfileConfig {
    transient Context context;
    transient Gson gson;
    transient GsonBuilder gsonBuilder = new GsonBuilder();

    @SerializedName("ConfigJson")
    public String mConfigJson;

    public BaseProfileConfig(Context context) {
        this.context = context;
        // createGson runs here, before subclass fields are initialized, so an override can rely
        // only on gsonBuilder and its argument.
        this.gson = createGson(context);
    }

    protected Gson createGson(Context context) {
        return gsonBuilder
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create();
    }
}
