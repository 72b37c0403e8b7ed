/*
 * Pre-draw listener that reapplies the helper's home glass styling to one tab host and its bar
 * each time it is called before a draw.
 */
package app.liquidglass.hook;

import android.view.View;
import android.view.ViewTreeObserver;

import app.glass.effects.LiquidGlassTabBar;

/** Applies glass during pre-draw. */
public final class PreDrawGlassTask implements ViewTreeObserver.OnPreDrawListener {
	public final GlassHelper module;
	public final View view;
	public final LiquidGlassTabBar glassBar;
	public final ClassLoader loader;

	public PreDrawGlassTask(GlassHelper module, View view, LiquidGlassTabBar glassBar, ClassLoader loader) {
	this.module = module;
	this.view = view;
	this.glassBar = glassBar;
	this.loader = loader;
	}

	@Override
	public final boolean onPreDraw() {
	this.module.applyGlassToHome(this.view, this.glassBar, this.loader);
	// Returning true lets the pending draw go ahead.
	return true;
	}

}
