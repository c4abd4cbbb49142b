/* Stand-in for support-emoji's android.support.text.emoji.widget.EmojiTextViewHelper: this host has
   no EmojiCompat font data, so the text view keeps its own filters and transformation and emoji are
   drawn by the platform's fonts. */
package android.support.text.emoji.widget;

import android.text.InputFilter;
import android.widget.TextView;

/** Emoji support for a TextView: leaves the view's text handling as it is. */
public final class EmojiTextViewHelper {
    public EmojiTextViewHelper(TextView textView) {
    }

    /** Keeps the view's transformation method (no emoji replacement to add). */
    public void updateTransformationMethod() {
    }

    /** The view's input filters, unchanged (no emoji filter to add). */
    public InputFilter[] getFilters(InputFilter[] filters) {
        return filters;
    }

    /** All-caps is applied by the TextView itself. */
    public void setAllCaps(boolean allCaps) {
    }
}
