package com.jalralin.instashot.fragment.handler;

import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * A fragment that reports to the handler it was made with (FragmentFactory.instantiateWithHandler).
 */
public class HandlerFragment extends Fragment {
    protected Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
