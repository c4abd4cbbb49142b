/*
 * Callback interface with four no-argument hooks: ready, start, dismiss and finish.
 */
package com.dalrarix.lib.listener;

public interface StateListener {
    void onReady();

    void onStart();

    void onDismiss();

    void onFinish();
}
