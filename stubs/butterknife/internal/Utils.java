/* Stand-in for the ButterKnife 8 runtime (butterknife.internal.Utils): the view look-ups that the
   generated _ViewBinding classes call; a missing view or a view of the wrong type fails loudly. */
package butterknife.internal;

import android.view.View;

/** View look-ups for _ViewBinding classes. */
public final class Utils {
    private Utils() {
    }

    /** The view with this id under source; throws IllegalStateException when it is absent. */
    public static View findRequiredView(View source, int id, String who) {
        View view = source.findViewById(id);
        if (view != null) {
            return view;
        }
        String name = getResourceEntryName(source, id);
        throw new IllegalStateException("Required view '" + name + "' with ID " + id + " for " + who
                + " was not found. If this view is optional add '@Nullable' (fields) or '@Optional'"
                + " (methods) annotation.");
    }

    /** As findRequiredView, cast to cls; throws IllegalStateException when the type differs. */
    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        View view = findRequiredView(source, id, who);
        try {
            return cls.cast(view);
        } catch (ClassCastException e) {
            String name = getResourceEntryName(view, id);
            throw new IllegalStateException("View '" + name + "' with ID " + id + " for " + who
                    + " was of the wrong type. See cause for more info.", e);
        }
    }

    private static String getResourceEntryName(View view, int id) {
        if (view.isInEditMode()) {
            return "<unavailable while editing>";
        }
        return view.getContext().getResources().getResourceEntryName(id);
    }
}
