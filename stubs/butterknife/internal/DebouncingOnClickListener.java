/* Stand-in for the ButterKnife 8 runtime (butterknife.internal.DebouncingOnClickListener): a click
   listener that drops further clicks (on any view) until the current frame's messages have run. */
package butterknife.internal;

import android.view.View;

/** Passes one click to doClick, then ignores clicks until a posted message enables them again. */
public abstract class DebouncingOnClickListener implements View.OnClickListener {
    static boolean enabled = true;

    private static final Runnable ENABLE_AGAIN = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };

    @Override
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            v.post(ENABLE_AGAIN);
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
