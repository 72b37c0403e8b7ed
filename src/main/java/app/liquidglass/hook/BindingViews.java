/*
 * Immutable holder for a binding object and the coordinator ViewGroup, content view and bar view
 * taken from it. equals, hashCode and toString all cover the same four fields, so two holders are
 * equal only when every pair of references is equal under Objects.equals.
 */
package app.liquidglass.hook;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

/**
 * Views resolved from a binding: the coordinator, the content view and the bar view.
 */
public final class BindingViews {
    public final Object binding;
    public final ViewGroup coordinator;
    public final View contentView;
    public final View barView;

    public BindingViews(Object binding, ViewGroup coordinator, View contentView, View barView) {
        this.binding = binding; this.coordinator = coordinator; this.contentView = contentView; this.barView = barView;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BindingViews)) return false;
        BindingViews that = (BindingViews) other;
        return Objects.equals(binding, that.binding)
            && Objects.equals(coordinator, that.coordinator)
            && Objects.equals(contentView, that.contentView)
            && Objects.equals(barView, that.barView);
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the usual 31 multiplier, and a null field counts as 0. This
        // keeps hashCode consistent with equals, which compares the same fields and also accepts
        // nulls.
        int result = binding == null ? 0 : binding.hashCode();
        result = result * 31 + (coordinator == null ? 0 : coordinator.hashCode());
        result = result * 31 + (contentView == null ? 0 : contentView.hashCode());
        result = result * 31 + (barView == null ? 0 : barView.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "BindingViews(binding=" + binding + ", coordinator=" + coordinator + ", contentView=" + contentView + ", barView=" + barView + ")";
    }
}
