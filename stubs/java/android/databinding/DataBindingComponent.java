/*
 * Stand-in for the data-binding runtime 3.x (android.databinding.DataBindingComponent), which is not served: the
 * interface through which bindings reach binding adapters. The app's layouts use none, so it has no members.
 */
package android.databinding;

public interface DataBindingComponent {
}
