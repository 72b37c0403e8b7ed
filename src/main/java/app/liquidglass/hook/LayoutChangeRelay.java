package app.liquidglass.hook;

import android.view.View;

import app.liquidglass.tasks.DeferredRunnable;

/** Reposts a runnable on layout changes for deferred refresh, dropping any pending post. */
public final class LayoutChangeRelay implements View.OnLayoutChangeListener {
	public final View view;
	public final DeferredRunnable action;

	public LayoutChangeRelay(View view, DeferredRunnable action) {
	this.view = view;
	this.action = action;

	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	// Removing the pending post first merges a burst of layout changes into a single run on a
	// later loop pass.
	this.view.removeCallbacks(this.action);
	this.view.post(this.action);
	}

}
