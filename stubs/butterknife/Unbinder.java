/* Stand-in for the ButterKnife 8 runtime (butterknife.Unbinder): the handle a binding returns; unbind() clears the bound views. */
package butterknife;

/** Releases the views and listeners that a binding set on its target. */
public interface Unbinder {
    void unbind();

    /** Returned by ButterKnife.bind when the target class has no binding. */
    Unbinder EMPTY = new Unbinder() {
        @Override
        public void unbind() {
        }
    };
}
