/*
 * Stands in for androidx.databinding's runtime (databinding-runtime, an AAR that is not served):
 * the component that generated bindings are handed; the app binds no adapters, so it is empty.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
