/*
 * Registered on a host's ViewTreeObserver and removed by BarDetachListener, it turns every scroll
 * in that tree into a redraw of the glass layers, so the glass follows the content moving behind
 * it.
 */
package app.liquidglass.listeners;

import android.view.ViewTreeObserver;

import app.glass.effects.LiquidGlassTabBar;

/**
 * Re-renders the glass when anything in the host's view tree scrolls.
 */
public final class BarScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final LiquidGlassTabBar glass;
    public final int kind;

    public BarScrollListener(LiquidGlassTabBar glass, int kind) {
        this.glass = glass;
        this.kind = kind;
    }

    @Override
    public final void onScrollChanged() {
        glass.invalidateGlassLayers();
    }
}
