/*
 * Callback that delivers an int result together with a Bundle of extra data.
 */
package com.jalralin.instashot.fragment.common;

import android.os.Bundle;

public interface IntBundleCallback {
    void onFragmentResult(int value, Bundle bundle);
}
