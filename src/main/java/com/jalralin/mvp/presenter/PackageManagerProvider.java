package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.TransitionPackageManager;

/**
 * Supplies the shared TransitionPackageManager instance when the presenter asks for its package
 * manager.
 */
final class PackageManagerProvider extends a.b.b.j implements a.b.a.a_2 {
    public static final PackageManagerProvider INSTANCE = new PackageManagerProvider();

    public final TransitionPackageManager createPackageManager() {
        return TransitionPackageManager.getInstance();
    }

    PackageManagerProvider() {
        super(0);
    }

    @Override
    public Object a() {
        return createPackageManager();
    }
}
