package com.jalralin.instashot.udpate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that this app was replaced by a newer version (the system's MY_PACKAGE_REPLACED
 * broadcast, declared in the manifest) and reports the upgrade.
 */
public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            UpgradeReporter.reportUpgradeSuccess(context);
        }
    }
}
