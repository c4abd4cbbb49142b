package com.jalralin.utils;

import android.os.Bundle;

/**
 * What a report dialog does with its buttons, plus the texts the dialog hands over ("Msg.Report",
 * "Msg.Subject"). The dialog calls onYes (report), onNo (the other button) and onCancel; by
 * default these go to onReportButton, onPrimaryButton and onSecondaryButton, the names the
 * editor screens override.
 */
public abstract class AbstractClickWrapper {
    private final Bundle extras = new Bundle();

    void putString(String key, String value) {
        extras.putString(key, value);
    }

    public String getString(String key) {
        return extras.getString(key);
    }

    public String getExtraString(String key) {
        return getString(key);
    }

    public void onYes() {
        onReportButton();
    }

    public void onNo() {
        onPrimaryButton();
    }

    public void onCancel() {
        onSecondaryButton();
    }

    public void onReportButton() {
    }

    public void onPrimaryButton() {
    }

    public void onSecondaryButton() {
    }
}
