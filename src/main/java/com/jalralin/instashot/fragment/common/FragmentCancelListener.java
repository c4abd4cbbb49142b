package com.jalralin.instashot.fragment.common;

/**
 * Told when a dialog fragment was cancelled; the code tells which dialog it was.
 */
public interface FragmentCancelListener {
    void onFragmentCancel(int requestCode);
}
