/*
 * An immutable triple kept per registered bar, linking the watched view and its host to the bar
 * that re-renders.
 */
package app.liquidglass.hook;

import android.view.View;

import app.glass.effects.LiquidGlassTabBar;

/**
 * A registered bar: invalidations of argument inside host re-render targetBarView.
 */
public final class ComposeViewRef {
    public final View host;
    public final View argument;
    public final LiquidGlassTabBar targetBarView;

    public ComposeViewRef(View host, View argument, LiquidGlassTabBar targetBarView) {
        this.host = host;
        this.argument = argument;
        this.targetBarView = targetBarView;
    }
}
