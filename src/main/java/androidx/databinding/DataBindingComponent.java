// Stands where the databinding processor's output would be: the app's generated
// DataBindingComponent. The tree's layouts use no instance binding adapters, so it has no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
