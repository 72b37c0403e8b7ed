package app.liquidglass.hook;

import android.view.View;
import android.view.ViewGroup;

import app.liquidglass.tasks.DeferredRunnable;

/** Reacts to children added to a watched ViewGroup. */
public final class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
    /**
     * mode decides the casts: 0 expects a DeferredRunnable, 1 a TabHostGlassTask, any other value a
     * ClassLoader with target a LiquidGlassHooker.
     */
    public final int mode; public final Object target; public final Object extra;
    public ChildChangeListener(Object target, int mode, Object extra) { this.mode = mode; this.target = target; this.extra = extra; }
    @Override public void onChildViewAdded(View parent, View child) {
        switch (mode) {
            default: // apply to the added child's subtree
                if (child != null) { ((LiquidGlassHooker) target).applyToTree(child, (ClassLoader) extra); }
                break;
            case 1: { // repost the pending task
                View view = (View) target; TabHostGlassTask r = (TabHostGlassTask) extra;
                // Removing before posting keeps at most one pending copy, so several additions
                // before the queue drains cause one run.
                view.removeCallbacks(r); view.post(r); break;
            }
            case 0: { // repost the deferred runnable
                DeferredRunnable r = (DeferredRunnable) extra;
                ((View) target).removeCallbacks(r); ((View) target).post(r); break;
            }
        }
    }
    /**
     * Removals are ignored in every mode.
     */
    @Override public void onChildViewRemoved(View parent, View child) {
        switch (mode) { default: break; }
    }
    private void handleChanged(View target, View extra) { }
    private void handleAdded(View target, View extra) { }
    private void handleRemoved(View target, View extra) { }
}
