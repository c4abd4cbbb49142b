package com.jalralin.instashot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.utils.ActivityUtils;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.MonitorRestoreUtils;

/**
 * Base of the app's screens. Each screen closes a dialog a previous screen left open, and records
 * in the crash footprint that it is in front (on resume) and that it left (on pause).
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.initActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MonitorRestoreUtils.recordCrashFootprint(this, AppUtils.getVersionCode(this), getClass().getSimpleName(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MonitorRestoreUtils.recordCrashFootprint(this, AppUtils.getVersionCode(this), getClass().getSimpleName(), false);
    }

    /**
     * Goes back to the home screen, closing the screens above it.
     */
    protected void returnToMainActivity() {
        if (getClass().equals(MainActivity.class)) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The activity the ad views of this screen belong to.
     */
    public Activity getAdHost() {
        return this;
    }
}
