package app.liquidglass.hook;

import app.glass.effects.LiquidGlassTabBar;
import kotlin.Pair;

import java.util.List;

/** Syncs the tab indicator with the VM's selected index after a drag switch. */
public final class DelayedSlotSelect implements Runnable {
    /**
     * Mode 0 follows the VM switch; any other value follows the synthetic tap. Both branches do
     * the same sync.
     */
    public final int mode;
    public final GlassHelper helper;
    public final Object owner;
    public final LiquidGlassTabBar tabBar;

    public DelayedSlotSelect(GlassHelper helper, Object owner, LiquidGlassTabBar tabBar, int mode) {
        this.mode = mode; this.helper = helper; this.owner = owner; this.tabBar = tabBar;
    }

    @Override
    public void run() {
        // Re-reads the selected index from the VM when it runs, not the drag target. A negative
        // index becomes 0. A null owner does nothing, and any throw is swallowed so the posted
        // runnable cannot fail on the UI thread.
        switch (mode) {
            case 0: {
                // Delayed indicator sync after the VM switch.
                final Object owner2 = owner;
                final LiquidGlassTabBar bar2 = tabBar;
                if (owner2 != null) {
                    try {
                        Object vm2 = GlassHelper.findHomeViewModel(owner2);
                        if (vm2 != null) {
                            Pair pair = helper.findSelectedIndexState(vm2);
                            if (pair != null) {
                                List<?> items2 = (List<?>) pair.getFirst();
                                int idx = ((Number) pair.getSecond()).intValue();
                                bar2.updateIndicatorPosition(idx >= 0 ? idx : 0, items2.size());
                            }
                        }
                    } catch (Throwable ignored) {}
                }
                break;
            }
            default: {
                // Indicator sync after the synthetic touch fallback.
                final Object owner3 = owner;
                final LiquidGlassTabBar bar3 = tabBar;
                if (owner3 != null) {
                    try {
                        Object vm = GlassHelper.findHomeViewModel(owner3);
                        if (vm != null) {
                            Pair pair = helper.findSelectedIndexState(vm);
                            if (pair != null) {
                                List<?> items = (List<?>) pair.getFirst();
                                int sel = ((Number) pair.getSecond()).intValue();
                                bar3.updateIndicatorPosition(sel >= 0 ? sel : 0, items.size());
                            }
                        }
                    } catch (Throwable ignored) {}
                }
                break;
            }
        }
    }
}
