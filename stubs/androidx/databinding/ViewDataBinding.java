// Stand-in for Android data binding's generated-binding base class (type only).
package androidx.databinding;

public abstract class ViewDataBinding {}
