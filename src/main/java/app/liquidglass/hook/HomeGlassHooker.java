/*
 * Xposed hook bodies that attach glass tab bars to home page tab hosts and keep them styled and
 * positioned as tabs change. Each case calls the original method first and then acts on the views
 * it finds, except the draw case, which has to wrap the original call. The attachment cases find
 * the content and tab host views by resource id and fall back to a search by class name. The
 * legacy path also registers pre-draw and hierarchy listeners once per tab host, tracked through
 * the helper's processedViews set. The later cases look up the bar with glassBarOf and do nothing
 * for views that have none.
 */
package app.liquidglass.hook;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.glass.effects.LiquidGlassTabBar;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedInterfaceWrapper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

/**
 * Hooks that attach the glass tab bar to the home page tab hosts and keep it in sync.
 * {@link #kind} selects the hook body; {@link #module} is a {@link GlassHelper} for kinds 0-5
 * and a {@link LiquidGlassHooker} otherwise.
 */
public final class HomeGlassHooker implements XposedInterface.Hooker {

    public final int kind;
    public final Object module;
    /**
     * Class loader of the hooked app, passed unchanged to the helper calls that take one.
     */
    public final ClassLoader loader;

    public HomeGlassHooker(int kind, ClassLoader loader, Object module) {
        this.kind = kind;
        this.module = module;
        this.loader = loader;
    }

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        switch (kind) {

        // 0: Compose home page — attach glass to the tab host once the root view exists
        case 0: {
            // The original call runs before any view lookup, and its result is returned unchanged
            // whatever happens afterwards.
            Object result = chain.proceed();
            Object fragment = chain.getThisObject();
            ViewGroup root = null;
            Object rootObj = chain.getArg(0);
            if (rootObj instanceof ViewGroup) root = (ViewGroup)rootObj;
            if (root != null) {
                GlassHelper m = (GlassHelper) module;
                String packageName = root.getContext().getPackageName();
                Resources res = root.getResources();
                // getIdentifier returns 0 when the name is not found, which is why each
                // findViewById is guarded; if the tab host stays unresolved, the code falls back
                // to a search by class name.
                int contentId = res.getIdentifier("content", "id", packageName);
                int tabHostId = res.getIdentifier("tab_host", "id", packageName);
                View contentView = (contentId != 0) ? root.findViewById(contentId) : null;
                View tabHost = (tabHostId != 0) ? root.findViewById(tabHostId) : null;
                if (tabHost == null) tabHost = GlassHelper.findChildByClassName(root, "WindowAwareComposeView");
                if (contentView != null && tabHost != null) {
                    m.attachTabSelection(fragment, root, contentView, tabHost, this.loader);
                } else {
                    m.xposed.log(Log.WARN, "BiliLiquidGlass", "Compose Home views missing: content=" + contentView + " tabHost=" + tabHost);
                }
            }
            return result;
        }

        // 1: attach glass to a Compose tab host that is not wrapped yet
        case 1: {
            Object result = chain.proceed();
            Object viewModel = chain.getThisObject();
            if (viewModel == null) return result;
            GlassHelper m = (GlassHelper) module;
            BindingViews target = GlassHelper.findBottomBarViews(viewModel);
            View tabHost = target.barView;
            // A tab host that already has an entry in glassBars is skipped, so this hook does not
            // attach a second bar to the same host.
            if (tabHost == null || m.glassBars.containsKey(tabHost)) return result;
            ViewGroup compose = target.coordinator;
            // attachTabSelection needs all three views, so if any one is missing the hook just
            // returns the original result.
            if (compose == null) return result;
            View contentView = target.contentView;
            if (contentView == null) return result;
            m.attachTabSelection(viewModel, compose, contentView, tabHost, this.loader);
            return result;
        }

        // 2: legacy home page — wrap the tab host in a glass bar
        case 2: {
            Object result = chain.proceed();
            Object rootObj = chain.getArg(0);
            ViewGroup root = null;
            if (rootObj instanceof ViewGroup) root = (ViewGroup)rootObj;
            if (root != null) {
                GlassHelper m = (GlassHelper) module;
                String packageName = root.getContext().getPackageName();
                Resources res = root.getResources();
                int contentId = res.getIdentifier("content", "id", packageName);
                // This is the same lookup as case 0, but with the bottom_navigation id and a fixed
                // tab host class name as the fallback.
                int tabHostId = res.getIdentifier("bottom_navigation", "id", packageName);
                View contentView = (contentId != 0) ? root.findViewById(contentId) : null;
                View tabHost = (tabHostId != 0) ? root.findViewById(tabHostId) : null;
                if (tabHost == null) tabHost = GlassHelper.findChildByClassName(root, "com.bilibili.lib.homepage.widget.TabHost");
                XposedInterfaceWrapper api = m.xposed;
                if (contentView != null && tabHost != null) {
                    LiquidGlassTabBar glassBar = m.installGlassBar(root, contentView, tabHost);
                    // installGlassBar can return null, and then the tab host is left as it is and
                    // nothing else is set up.
                    if (glassBar != null) {
                        // Alpha is forced back to 1 so the tab host draws fully opaque inside the
                        // bar.
                        tabHost.setAlpha(1.0f);
                        glassBar.setOnTabDragSelectedListener(new LegacyDragSwitch(m, tabHost, glassBar));
                        m.applyGlassToHome(tabHost, glassBar, this.loader);
                        // processedViews.add returns false for a host it has seen before, so the
                        // pre-draw listener and the hierarchy listeners are registered only on the
                        // first wrap and do not pile up when this hook runs again.
                        if (m.processedViews.add(tabHost)) {
                            TabHostGlassTask refreshTask = new TabHostGlassTask(m, tabHost, glassBar, this.loader);
                            tabHost.getViewTreeObserver().addOnPreDrawListener(new PreDrawGlassTask(m, tabHost, glassBar, this.loader));
                            // One listener, holding the refresh task, is shared by the tab host
                            // and its LinearLayout children, so changes at either level reach the
                            // same listener and its refresh task.
                            ChildChangeListener listener = new ChildChangeListener(tabHost, 1, refreshTask);
                            if (tabHost instanceof ViewGroup) {
                                ViewGroup tabGroup = (ViewGroup) tabHost;
                                tabGroup.setOnHierarchyChangeListener(listener);
                                int childCount = tabGroup.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    View child = tabGroup.getChildAt(i);
                                    // Children whose resource name is container do not get the
                                    // listener.
                                    if ((child instanceof LinearLayout) && !Objects.equals(GlassHelper.resourceName(child), "container")) {
                                        ((LinearLayout) child).setOnHierarchyChangeListener(listener);
                                    }
                                }
                            }
                        }
                        // The indicator is positioned on every wrap, not only the first, so a
                        // rewrap starts from the current selection.
                        int tabCount = m.tabCount(tabHost);
                        int selected = m.selectedTabIndex(tabHost);
                        glassBar.updateIndicatorPosition(selected, tabCount);
                        // compareAndSet from false to true succeeds only while the flag is still
                        // false, so the detailed line is logged on the first wrap that reaches
                        // here.
                        if (m.bottomBarLogged.compareAndSet(false, true)) {
                            String className = tabHost.getClass().getName();
                            // Masking widens the int color to its unsigned 32-bit value, so an int
                            // of -1 becomes 4294967295 and logs as ffffffff rather than as a
                            // sign-extended value.
                            long detectedBaseBgColor = glassBar.getDetectedBaseBgColor() & 0xFFFFFFFFL;
                            String hexString;
                            if (detectedBaseBgColor < 0) {
                                // Unsigned hex formatting of a negative long
                                long quotient = ((detectedBaseBgColor >>> 1) / 16) << 1;
                                long remainder = detectedBaseBgColor - quotient * 16;
                                if (remainder >= 16) {
                                    remainder -= 16;
                                    quotient++;
                                }
                                hexString = Long.toString(quotient, 16).concat(Long.toString(remainder, 16));
                            } else {
                                hexString = Long.toString(detectedBaseBgColor, 16);
                            }
                            api.log(Log.WARN, "BiliLiquidGlass", "Wrapped Legacy TabHost: class=" + className + ", tabs=" + tabCount + ", selected=" + selected + ", bg=0x" + hexString + ", tree=[" + m.describeView(tabHost, 0) + "]");
                        }
                    }
                } else {
                    api.log(Log.WARN, "BiliLiquidGlass", "Legacy Home views missing: content=" + contentView + " tabHost=" + tabHost);
                }
            }
            return result;
        }

        // 3: tab switch to a given index — move the indicator
        case 3: {
            // The tab index comes from argument 0 and defaults to 0 when it is not an Integer;
            // resolveTabIndex gets no source tab view in this case.
            Object result = chain.proceed();
            Object fragment = chain.getThisObject();
            View fragmentView = (fragment instanceof View) ? (View)fragment : null;
            Object toObj = chain.getArg(0);
            int toIndex = (toObj instanceof Integer) ? (Integer)toObj : 0;
            GlassHelper m = (GlassHelper) module;
            LiquidGlassTabBar target = (fragmentView != null) ? m.glassBarOf(fragmentView) : null; // null if not ours
            if (fragmentView != null && target != null) {
                int resolved = m.resolveTabIndex(fragmentView, null, toIndex);
                target.updateIndicatorPosition(resolved, m.tabCount(fragmentView));
                m.applyGlassToHome(fragmentView, target, this.loader);
            }
            return result;
        }

        // 4: tab list changed — update the indicator position and tab count
        case 4: {
            Object result = chain.proceed();
            View rootView = null;
            Object thisObj = chain.getThisObject();
            if (thisObj instanceof View) rootView = (View)thisObj;
            Object itemsObj = chain.getArg(0);
            List items = null;
            if (itemsObj instanceof List) items = (List)itemsObj;
            GlassHelper m = (GlassHelper) module;
            LiquidGlassTabBar target = (rootView != null) ? m.glassBarOf(rootView) : null; // null if not ours
            if (rootView != null && target != null) {
                int tabCount = m.tabCount(rootView);
                // The count read from the view is used when it is positive; otherwise the new item
                // list supplies it, so 0 tabs found and a list of 5 items give a count of 5. With
                // neither, the indicator is left alone, but styling is still reapplied below.
                if (tabCount > 0 || items != null && !items.isEmpty()) {
                    if (tabCount <= 0) {
                        tabCount = items.size();
                    }
                    int resolved = m.selectedTabIndex(rootView);
                    target.updateIndicatorPosition(resolved, tabCount);
                }
                m.applyGlassToHome(rootView, target, this.loader);
            }
            return result;
        }

        // 5: reapply glass styling to a wrapped tab host
        case 5: {
            Object result = chain.proceed();
            View rootView = null;
            Object thisObj = chain.getThisObject();
            if (thisObj instanceof View) rootView = (View)thisObj;
            GlassHelper m = (GlassHelper) module;
            LiquidGlassTabBar target = (rootView != null) ? m.glassBarOf(rootView) : null; // null if not ours
            if (rootView != null && target != null) {
                m.applyGlassToHome(rootView, target, this.loader);
            }
            return result;
        }

        // default: draw Compose content with the enclosing glass bar's draw context set
        default: {
            // Unlike the other cases, this one wraps the original call, because the draw context
            // is only set on the thread while proceed runs.
            Object thisObject = chain.getThisObject();
            View composeView = (thisObject instanceof View) ? (View)thisObject : null;
            LiquidGlassHooker hooks = (LiquidGlassHooker) module;
            LiquidGlassTabBar source = null;
            // Walk up at most 8 ancestors looking for a registered glass bar
            View node = composeView;
            // The view itself is the first of the 8 nodes checked, so at most 7 real ancestors are
            // examined; with no match, or a null this object, drawing goes through the original
            // call untouched.
            for (int i = 0; node != null && i < 8; i++) {
                // Registrations are weak references, so a bar that has been collected reads as
                // null and the walk goes on upward.
                WeakReference<LiquidGlassTabBar> ancestorRef = hooks.registeredComposeViews.get(node);
                LiquidGlassTabBar ancestorGlass = ancestorRef != null ? ancestorRef.get() : null;
                if (ancestorGlass != null) { source = ancestorGlass; break; }
                ViewParent parent = node.getParent();
                node = (parent instanceof View) ? (View) parent : null;
            }
            if (composeView == null || source == null) {
                return chain.proceed();
            }
            if (composeView.getBackground() != null) {
                // A transparent color leaves the view with no opaque background.
                composeView.setBackgroundColor(Color.TRANSPARENT);
            }
            hooks.hookBackgroundNode(composeView, this.loader);
            ThreadLocal<DrawContext> registry = hooks.currentDrawContext;
            // The previous context is saved and restored in finally, so a nested draw gets its own
            // bar and an exception from the original draw does not leave a stale context on the
            // thread.
            DrawContext previous = registry.get();
            float density = composeView.getResources().getDisplayMetrics().density;
            // The last value is 2.5 dp converted to pixels, with a floor of 4: density 1 gives
            // 2.5, raised to 4, and density 3 gives 7.5.
            registry.set(new DrawContext(source, composeView.getWidth(), composeView.getHeight(), Math.max(4.0f, 2.5f * density)));
            try {
                return chain.proceed();
            } finally {
                registry.set(previous);
            }
        }
        }
    }
}
