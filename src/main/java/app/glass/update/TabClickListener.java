/*
 * Selects a tab on click by recording its index on the bar, moving the glass indicator among all
 * tabs, then recoloring them. selectedIndex must be set first, because refreshTabColors reads it.
 */
package app.glass.update;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {
    public final GlassTabBar bar;
    public final int index;

    public TabClickListener(GlassTabBar bar, int index) {
        this.bar = bar;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GlassTabBar glassTabBar = this.bar;
        int index = this.index;
        glassTabBar.selectedIndex = index;
        glassTabBar.glassBar.updateIndicatorPosition(index, glassTabBar.tabLabels.size());
        glassTabBar.refreshTabColors();
    }
}
