/*
 * Toggles the accessibility importance of a view held by an E0.m_2 whenever touch exploration
 * turns on or off; the holder is reached through the wrapped delegate's b field. Equality and
 * hashing follow the delegate, so two listeners around equal delegates are interchangeable in
 * equality-based collections.
 */
package app.compat.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import views.ViewTagStore;

import java.util.WeakHashMap;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final E0.l_2 delegate;

    public TouchExplorationListener(E0.l_2 delegate) {
        this.delegate = delegate;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TouchExplorationListener)) return false;
        TouchExplorationListener other = (TouchExplorationListener) o;

        return delegate.equals(other.delegate);
    }

    public int hashCode() {
        return delegate.hashCode();
    }

    public void onTouchExplorationStateChanged(boolean enabled) {
        // The cast throws ClassCastException if delegate.b is not an E0.m_2.
        E0.m_2 holder = (E0.m_2) delegate.b;

        AutoCompleteTextView dropDownView = holder.h;
        if (dropDownView != null && !A0.d_2.V(dropDownView)) {
            // Exploration on makes holder.d unimportant for accessibility, and exploration off
            // makes it important. Nothing changes while h is null or A0.d_2.V returns true for it.
            int importance = enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES;
            // Reading the field makes sure ViewTagStore is initialised before the view is touched.
            WeakHashMap viewMap = ViewTagStore.viewMap;
            holder.d.setImportantForAccessibility(importance);
        }
    }
}
