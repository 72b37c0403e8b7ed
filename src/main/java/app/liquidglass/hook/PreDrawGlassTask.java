package app.liquidglass.hook;

import android.view.View;
import android.view.ViewTreeObserver;

import app.glass.effects.LiquidGlassTabBar;

/** Applies glass during pre-draw. */
public final class PreDrawGlassTask implements ViewTreeObserver.OnPreDrawListener {
	public final GlassHelper module;
	public final View view;
	public final LiquidGlassTabBar tabHost;
	public final ClassLoader loader;

	public PreDrawGlassTask(GlassHelper module, View view, LiquidGlassTabBar tabHost, ClassLoader loader) {
	this.module = module;
	this.view = view;
	this.tabHost = tabHost;
	this.loader = loader;
	}

	@Override
	public final boolean onPreDraw() {
	this.module.applyGlassToHome(this.view, this.tabHost, this.loader);
	return true;
	}

}
