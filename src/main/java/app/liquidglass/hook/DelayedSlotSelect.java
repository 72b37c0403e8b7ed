/*
 * Runnable posted by the drag-switch callbacks about 60 ms after a tab switch. It re-reads the
 * selected index from the home view model found through owner and moves the tab bar indicator
 * there. Mode 0 is posted after the view-model switch, and any other mode after the
 * synthetic-touch fallback. Both branches read the same state pair of tab list and index.
 */
package app.liquidglass.hook;

import app.glass.effects.LiquidGlassTabBar;
import kotlin.Pair;

import java.util.List;

/** Syncs the tab indicator with the VM's selected index after a drag switch. */
public final class DelayedSlotSelect implements Runnable {
    public final int mode;
    public final GlassHelper helper;
    public final Object owner;
    public final LiquidGlassTabBar tabBar;

    public DelayedSlotSelect(GlassHelper helper, Object owner, LiquidGlassTabBar tabBar, int mode) {
        this.mode = mode; this.helper = helper; this.owner = owner; this.tabBar = tabBar;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Delayed indicator sync after the VM switch.
                if (owner != null) {
                    try {
                        Object vm = GlassHelper.findHomeViewModel(owner);
                        if (vm != null) {
                            Pair pair = helper.findSelectedIndexState(vm);
                            if (pair != null) {
                                List<?> items = (List<?>) pair.getFirst();
                                int idx = ((Number) pair.getSecond()).intValue();
                                // A negative index is clamped to 0, so the indicator is never
                                // placed before the first tab. The item count is passed so the bar
                                // can size its slots.
                                tabBar.updateIndicatorPosition(idx >= 0 ? idx : 0, items.size());
                            }
                        }
                    } catch (Throwable ignored) {}
                }
                break;
            }
            default: {
                // Indicator sync after the synthetic touch fallback.
                if (owner != null) {
                    try {
                        Object vm = GlassHelper.findHomeViewModel(owner);
                        if (vm != null) {
                            Pair pair = helper.findSelectedIndexState(vm);
                            if (pair != null) {
                                List<?> items = (List<?>) pair.getFirst();
                                int sel = ((Number) pair.getSecond()).intValue();
                                // Same clamp as in mode 0: a selection of -1 puts the indicator on
                                // tab 0.
                                tabBar.updateIndicatorPosition(sel >= 0 ? sel : 0, items.size());
                            }
                        }
                    } catch (Throwable ignored) {}
                }
                break;
            }
        }
    }
}
