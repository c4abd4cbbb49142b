package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.TransitionManager;

/**
 * Supplies the shared TransitionManager instance when the presenter asks for its package
 * manager.
 */
final class PackageManagerProvider {
    public static final PackageManagerProvider INSTANCE = new PackageManagerProvider();

    public final TransitionManager createPackageManager() {
        return TransitionManager.getInstance();
    }

    PackageManagerProvider() {
    }

    public Object get() {
        return createPackageManager();
    }
}
