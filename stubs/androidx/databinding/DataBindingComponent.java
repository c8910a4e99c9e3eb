// Stand-in for Android data binding's component type (type only).
package androidx.databinding;

public interface DataBindingComponent {}
