/*
 * Acts as a Kotlin one-argument lambda whose behaviour depends on id. Ids 0 and 1 test whether a
 * weakly held ComposeViewRef targets the bar in layout. Any other id treats the argument as a tab
 * index, selects it and repositions the glass indicator.
 */
package app.liquidglass.hook;

import android.widget.FrameLayout;

import app.glass.effects.LiquidGlassTabBar;
import app.glass.update.GlassTabBar;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ComposeViewMatcher implements Function1 {

    public final int id;
    public final FrameLayout layout;

    public ComposeViewMatcher(FrameLayout layout, int id) {
        this.id = id;
        this.layout = layout;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (id) {
            case 0: {
                Reference reference = ((WeakReference) obj);
                ComposeViewRef composeViewRef = (ComposeViewRef) reference.get();
                return (composeViewRef != null ? composeViewRef.targetBarView : null) == ((LiquidGlassTabBar) layout);
            }
            case 1: {
                Reference reference = ((WeakReference) obj);
                ComposeViewRef composeViewRef = (ComposeViewRef) reference.get();
                // Unlike id 0, this also returns true for a reference whose target has been
                // collected.
                return (composeViewRef != null ? composeViewRef.targetBarView : null) == ((LiquidGlassTabBar) layout) || reference.get() == null;
            }
            default: {
                int index = (Integer) obj;
                GlassTabBar tabBar = (GlassTabBar) layout;
                // Index 2 and out-of-range values leave selectedIndex unchanged, but the indicator
                // is still moved to the current selection. For example, with five tabs, index 2 or
                // 7 keeps the old tab.
                if (index != 2 && index >= 0 && index < tabBar.tabViews.size()) {
                    tabBar.selectedIndex = index;
                    tabBar.refreshTabColors();
                }
                tabBar.glassBar.updateIndicatorPosition(tabBar.selectedIndex, tabBar.tabLabels.size());
                return Unit.INSTANCE;
            }
        }
    }
}
