/*
 * Handles a tab dropped at a slot on the glass tab bar over a View-based tab host. The slot
 * indexes the host's visible tabs. A publish tab only snaps the indicator back to the currently
 * selected index. Any other tab is clicked; if it is still unselected, a method named w taking an
 * int and a boolean is looked up by reflection on the host and called with the tab's container
 * index and true. After that, the tab bar's own dispatch is tried, and a DeferredTask is posted.
 */
package app.liquidglass.hook;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.glass.effects.LiquidGlassTabBar;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.lang.reflect.Method;
import java.util.List;

/** Drag tab switch callback for the legacy View-based tab bar. */
public final class LegacyDragSwitch implements Function1 {
    public final GlassHelper helper;
    public final View tabView;
    public final LiquidGlassTabBar tabBar;

    public LegacyDragSwitch(GlassHelper helper, View tabView, LiquidGlassTabBar tabBar) {
        this.helper = helper; this.tabView = tabView; this.tabBar = tabBar;
    }

    @Override
    public Object invoke(Object arg) {
        int slot = ((Integer) arg).intValue();
        final View hostView = tabView;
        List<?> visible = helper.visibleTabs(hostView);
        // A slot outside the visible list does nothing, and Unit is still returned.
        if (slot >= 0 && slot < visible.size()) {
            View tabView = (View) visible.get(slot);
            if (GlassHelper.isPublishContainer(tabView, 0)) {
                tabBar.updateIndicatorPosition(helper.selectedTabIndex(hostView), visible.size());
            } else {
                ViewGroup container = helper.findTabContainer(hostView);
                // target is the tab's index among the container's children, which can differ from
                // the visible slot. It falls back to slot when no container is found or
                // indexOfChild returns -1.
                int target = container != null ? container.indexOfChild(tabView) : slot;
                if (target < 0) target = slot;
                String dbg = "Legacy drag tab switch: slot=" + slot + " raw=" + target + " visible=" + visible.size() + " wasSelected=" + tabView.isSelected() + " hasClick=" + tabView.hasOnClickListeners();
                Log.w("BiliLiquidGlass", dbg);
                helper.xposed.log(Log.WARN, "BiliLiquidGlass", dbg);
                // performClick runs first. The first clickable child is clicked only when
                // performClick returns false.
                boolean clicked = tabView.performClick() || GlassHelper.clickFirstClickableChild(tabView);
                boolean wInvoked = false;
                // Reflection is tried only when the click left the tab unselected.
                if (!tabView.isSelected()) {
                    try {
                        // Look up w(int, boolean) on the host view's class hierarchy.
                        Class<?> cls = hostView.getClass();
                        Method wMethod = null;
                        // Each class up to, but not including, Object is checked. A
                        // NoSuchMethodException moves on to the superclass.
                        while (cls != null && !cls.equals(Object.class)) {
                            try {
                                Method m = cls.getDeclaredMethod("w", new Class[]{Integer.TYPE, Boolean.TYPE});
                                m.setAccessible(true);
                                wMethod = m;
                                break;
                            } catch (NoSuchMethodException e) {
                                cls = cls.getSuperclass();
                            }
                        }
                        if (wMethod != null) {
                            wMethod.invoke(hostView, Integer.valueOf(target), Boolean.TRUE);
                            wInvoked = true;
                        }
                    } catch (Throwable ignored) {}
                }
                // The tab bar's dispatch is the last route, used only if the tab is still
                // unselected.
                if (!tabView.isSelected()) {
                    tabBar.tryDispatchTabClick(slot, visible.size());
                }
                String result = "Legacy drag result: clicked=" + clicked + " wInvoked=" + wInvoked + " nowSelected=" + tabView.isSelected();
                Log.w("BiliLiquidGlass", result);
                helper.xposed.log(Log.WARN, "BiliLiquidGlass", result);
                // Posted to the tab bar's queue, so it runs after the click work above has
                // completed.
                tabBar.post(new DeferredTask(tabBar, helper, hostView, 0));
            }
        }
        return Unit.INSTANCE;
    }
}
