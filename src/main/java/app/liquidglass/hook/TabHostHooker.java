/*
 * Xposed hook bodies, chosen by kind, that run the original method and then adjust the glass tab
 * bar or the tab UI it produced. One case uses reflection to rebuild a returned BottomTabGarbUi
 * object with new color values when the config is enabled. The other cases find the glass bar for
 * a view, move its indicator, restyle tab views for light or dark, and invalidate the bar's
 * layers. Every case returns the original result except the rebuild case, which may return a
 * replacement instance. Views with no glass bar are left alone.
 */
package app.liquidglass.hook;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewParent;

import app.glass.effects.LiquidGlassTabBar;

import io.github.libxposed.api.XposedInterface;
import io.github.synedex.bililiquidglass.config.GlassConfig;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import common.ErrorResult;

/**
 * Hooks that keep an attached glass tab bar in sync with tab changes and restyle tab UI.
 * {@link #kind} selects the hook body.
 */
public final class TabHostHooker implements XposedInterface.Hooker {

    public final int kind;
    public final GlassHelper module;

    public TabHostHooker(GlassHelper module, int kind) {
        this.kind = kind;
        this.module = module;
    }

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        switch (kind) {

        // 0: sync the indicator with the selected tab of the Compose home page
        case 0: {
            // The original call runs first, and the rest of this case sits inside a catch-all, so
            // a failed reflective lookup leaves the indicator where it was and the result
            // unchanged.
            Object result = chain.proceed();
            Object viewModel = chain.getThisObject();
            if (viewModel != null) {
                GlassHelper m = module;
                try {
                    BindingViews target = GlassHelper.findBottomBarViews(viewModel);
                    View tabHost = target.barView;
                    if (tabHost != null) {
                        LiquidGlassTabBar glassBar = m.glassBarOf(tabHost);
                        if (glassBar != null) {
                            Object homeViewModel = GlassHelper.findHomeViewModel(viewModel);
                            // The state pairs the tab list with the selected index; a negative
                            // index, for example -1, is clamped to 0, and the list size is used as
                            // the tab count.
                            Pair state = (homeViewModel != null) ? m.findSelectedIndexState(homeViewModel) : null;
                            if (state != null) {
                                List garbs = (List)state.getFirst();
                                int selectedIndex = ((Number)state.getSecond()).intValue();
                                int resolved = (selectedIndex >= 0) ? selectedIndex : 0;
                                glassBar.updateIndicatorPosition(resolved, garbs.size());
                            }
                        }
                    }
                } catch (Throwable th) {}
            }
            return result;
        }

        // 1: replace the colors of a BottomTabGarbUi with glass-friendly ones
        case 1: {
            Object result = chain.proceed();
            Object returnValue;
            // A null result passes straight through; a non-null one is only replaced when the
            // config is enabled and its toString starts with the BottomTabGarbUi( prefix.
            if (result == null) {
                returnValue = null;
            } else {
                if (module.configSource.invoke().getEnabled()) {
                    Object textResult;
                    // toString on the hooked object may throw, so a failure is wrapped in
                    // ErrorResult and then treated like a non-matching string.
                    try {
                        textResult = result.toString();
                    } catch (Throwable e) {
                        textResult = new ErrorResult(e);
                    }
                    String text = (textResult instanceof ErrorResult) ? null : (String)textResult;
                    if (text != null && text.startsWith("BottomTabGarbUi(")) {
                        try {
                            Constructor constructor = null;
                            Class uiClass = result.getClass();
                            Constructor<?>[] ctors = uiClass.getDeclaredConstructors();
                            // The first declared constructor with exactly 17 parameters is used;
                            // the call below passes 12 copied fields, three colors and two empty
                            // strings, 17 in all.
                            for (int i = 0, length = ctors.length; i < length; i++) {
                                Constructor item = ctors[i];
                                if (item.getParameterCount() == 17) {
                                    constructor = item;
                                    break;
                                }
                            }
                            if (constructor != null) {
                                constructor.setAccessible(true);
                                // Field i is read here for its packed color and then passed again
                                // unchanged as the ninth constructor argument.
                                Object packedField = GlassHelper.readDeclaredField(uiClass, result, "i");
                                Long packed = (packedField instanceof Long) ? (Long)packedField : null;
                                // Packed colors keep the ARGB value in the upper 32 bits
                                int argb = (int) ((packed != null ? packed.longValue() : 0L) >>> 32);
                                // The new colors are picked from two fixed sets depending on
                                // whether that packed color is dark, and each one is shifted into
                                // the upper 32 bits in the same packed form.
                                boolean isDark = GlassConfig.Companion.isColorDark(argb);
                                long primaryColor = ((!isDark ? 1849574482 : -1459617793) & 0xffffffffL) << 32;
                                long secondaryColor = ((!isDark ? 1042162219 : 1558966519) & 0xffffffffL) << 32;
                                int accentArgb = !isDark ? -32602 : -298343;
                                long accentColor = (accentArgb & 0xffffffffL) << 32;
                                returnValue = constructor.newInstance(
                                        GlassHelper.readDeclaredField(uiClass, result, "a"),
                                        GlassHelper.readDeclaredField(uiClass, result, "b"),
                                        GlassHelper.readDeclaredField(uiClass, result, "c"),
                                        GlassHelper.readDeclaredField(uiClass, result, "d"),
                                        GlassHelper.readDeclaredField(uiClass, result, "e"),
                                        GlassHelper.readDeclaredField(uiClass, result, "f"),
                                        GlassHelper.readDeclaredField(uiClass, result, "g"),
                                        GlassHelper.readDeclaredField(uiClass, result, "h"),
                                        GlassHelper.readDeclaredField(uiClass, result, "i"),
                                        GlassHelper.readDeclaredField(uiClass, result, "j"),
                                        GlassHelper.readDeclaredField(uiClass, result, "k"),
                                        GlassHelper.readDeclaredField(uiClass, result, "l"),
                                        primaryColor, secondaryColor,
                                        accentColor,
                                        "", ""
                                );
                            } else {
                                returnValue = null;
                            }
                        } catch (Throwable th) {
                            // A missing constructor or any failure during reflection gives null,
                            // and the original object is returned instead.
                            returnValue = null;
                        }
                        result = (returnValue != null) ? returnValue : result;
                    }
                }
                returnValue = result;
            }
            return returnValue;
        }

        // 2: restyle a tab view with the theme of its enclosing glass bar
        case 2: {
            // The restyle runs after the original call, so it is applied on top of whatever that
            // call set on the view.
            Object result = chain.proceed();
            View view = null;
            Object thisObj = chain.getThisObject();
            if (thisObj instanceof View) view = (View)thisObj;
            if (view != null) {
                GlassHelper m = module;
                if (m.configSource.invoke().getEnabled()) {
                    LiquidGlassTabBar glassBar = null;
                    ViewParent parent = view.getParent();
                    // Walks up the parents until it finds a LiquidGlassTabBar or reaches a parent
                    // that is not a View, such as the view root.
                    while (parent instanceof View) {
                        if (parent instanceof LiquidGlassTabBar) {
                            glassBar = (LiquidGlassTabBar) parent;
                            break;
                        }
                        parent = ((View)parent).getParent();
                    }
                    // Without an enclosing glass bar, fall back to the system night mode
                    m.stylePublishBg(view, (glassBar != null) ? glassBar.nightTheme :
                            (view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
                    if (glassBar != null) {
                        glassBar.invalidateGlassLayers();
                    }
                }
            }
            return result;
        }

        // 3: animated tab selection — move the indicator
        case 3: {
            Object result = chain.proceed();
            // Only calls whose third argument is Boolean true are handled; false, null or a
            // non-Boolean leaves the indicator untouched.
            Object animateArg = chain.getArg(2);
            Boolean animateBool = (animateArg instanceof Boolean) ? (Boolean)animateArg : null;
            if (Objects.equals(animateBool, Boolean.TRUE)) {
                Object bagLayout = chain.getThisObject();
                View layout = null;
                if (bagLayout instanceof View) layout = (View)bagLayout;
                Object fromObj = chain.getArg(0);
                View fromTab = (fromObj instanceof View) ? (View)fromObj : null;
                Object toObj = chain.getArg(1);
                int toIndex = (toObj instanceof Integer) ? (Integer)toObj : 0;
                GlassHelper m = module;
                LiquidGlassTabBar layoutBar = (layout != null) ? m.glassBarOf(layout) : null;
                // null if not ours
                if (layout != null && layoutBar != null) {
                    // resolveTabIndex receives both the source tab view from argument 0 and the
                    // target index from argument 1, which defaults to 0 when it is not an Integer.
                    int resolved = m.resolveTabIndex(layout, fromTab, toIndex);
                    int count = m.tabCount(layout);
                    layoutBar.updateIndicatorPosition(resolved, count);
                    layoutBar.invalidateGlassLayers();
                }
            }
            return result;
        }

        // default: strip a tab view's own decorations and restyle all visible tabs
        default: {
            Object result = chain.proceed();
            View view = null;
            Object thisObj = chain.getThisObject();
            if (thisObj instanceof View) view = (View)thisObj;
            GlassHelper m = module;
            LiquidGlassTabBar defaultBar = (view != null) ? m.glassBarOf(view) : null;
            // null if not ours
            if (view != null && defaultBar != null) {
                Object fromObj = chain.getArg(1);
                View fromTab = (fromObj instanceof View) ? (View)fromObj : null;
                // The dark flag comes from the bar's nightTheme, not from the system configuration
                // that case 2 falls back to.
                boolean isDark = defaultBar.nightTheme;
                // Foreground, background and state list animator are cleared only when they are
                // set, so a tab view that is already stripped is not touched again.
                if (fromTab != null) {
                    if (fromTab.getForeground() != null) {
                        fromTab.setForeground(null);
                    }
                    if (fromTab.getBackground() != null) {
                        fromTab.setBackground(null);
                    }
                    if (fromTab.getStateListAnimator() != null) {
                        fromTab.setStateListAnimator(null);
                    }
                }
                // Every tab returned by visibleTabs is restyled, not only the tab passed in
                // argument 1.
                Iterator vIterator = m.visibleTabs(view).iterator();
                while (vIterator.hasNext()) {
                    m.stylePublishBg((View)vIterator.next(), isDark);
                }
            }
            return result;
        }
        }
    }
}
