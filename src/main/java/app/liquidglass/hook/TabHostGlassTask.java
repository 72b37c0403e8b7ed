/*
 * Runnable that reapplies home glass styling to a legacy tab host and then invalidates the bar's
 * glass layers.
 */
package app.liquidglass.hook;

import android.view.View;

import app.glass.effects.LiquidGlassTabBar;

/** Configures glass effect on legacy tab host. */
public final class TabHostGlassTask implements Runnable {
	public final GlassHelper module;
	public final View view;
	public final LiquidGlassTabBar glassBar;
	public final ClassLoader loader;

	public TabHostGlassTask(GlassHelper module, View view, LiquidGlassTabBar glassBar, ClassLoader loader) {
	this.module = module;
	this.view = view;
	this.glassBar = glassBar;
	this.loader = loader;

	}

	@Override
	public final void run() {
	this.module.applyGlassToHome(this.view, this.glassBar, this.loader);
	// The invalidation comes after the styling call, so the redraw it requests happens after the
	// styling has been applied.
	this.glassBar.invalidateGlassLayers();
	}

}
