// Generated-code counterpart of the data-binding compiler (which this build does not run): the component interface
// of the binding adapters. The app's adapters (reports/CustomBindings.kt) are all static, so it declares no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
