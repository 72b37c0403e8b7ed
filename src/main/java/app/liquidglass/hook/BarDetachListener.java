/*
 * Undoes a bar's registration in one step when it detaches. It unhooks the scroll listener from
 * the host's tree observer and the layout listener from the content view, and drops the registry's
 * matching invalidation targets. It then removes itself, so it runs once. The fields must be the
 * instances that were registered, since removal looks for those same listeners.
 */
package app.liquidglass.hook;

import android.view.View;

import app.glass.effects.LiquidGlassTabBar;
import app.liquidglass.listeners.BarScrollListener;
import app.liquidglass.registry.HookRegistry;

import kotlin.collections.CollectionsKt;

/**
 * When the bar leaves the window, its scroll and layout listeners and its registry entries (and
 * cleared ones) go with it.
 */
public final class BarDetachListener implements View.OnAttachStateChangeListener {
    public final View host;
    public final BarScrollListener scrollListener;
    public final View contentView;
    public final LayoutChangeListener layoutListener;
    public final HookRegistry registry;
    public final LiquidGlassTabBar glass;

    public BarDetachListener(View host, BarScrollListener scrollListener, View contentView,
                             LayoutChangeListener layoutListener, HookRegistry registry, LiquidGlassTabBar glass) {
        this.host = host;
        this.scrollListener = scrollListener;
        this.contentView = contentView;
        this.layoutListener = layoutListener;
        this.registry = registry;
        this.glass = glass;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        host.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        contentView.removeOnLayoutChangeListener(layoutListener);
        // The matcher built with this bar decides which entries go; removeAll edits the registry's
        // list in place.
        CollectionsKt.removeAll(registry.invalidationTargets, new ComposeViewMatcher(glass, 1));
        glass.removeOnAttachStateChangeListener(this);
    }
}
