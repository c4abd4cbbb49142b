/* Stand-in for the data binding runtime (android.databinding.DataBindingComponent): the component
   handed to generated bindings; the layouts of this program use no binding adapters, so it is empty. */
package android.databinding;

/** Holder of the binding adapters a binding uses (none here). */
public interface DataBindingComponent {
}
