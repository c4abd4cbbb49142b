package com.jalralin.workspace;

import android.content.Context;

import com.google.gson.InstanceCreator;

/**
 * A Gson instance creator that keeps the Context the created objects need, so that the drafts'
 * configs and items are built through their own constructors when read back.
 */
public abstract class BaseInstanceCreator<T> implements InstanceCreator<T> {
    protected Context context;

    public BaseInstanceCreator(Context context) {
        this.context = context;
    }
}
