/*
 * Contract for a presenter-side task that runs a Runnable against a given parent ViewGroup.
 */
package com.jalralin.mvp.presenter;

import android.view.ViewGroup;

interface ContainerTask extends BaseContract {
    void runInContainer(ViewGroup parent, Runnable r);
}
