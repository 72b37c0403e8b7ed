/*
 * Hooks the host app's home screen through reflection and replaces its bottom tab bar with a
 * LiquidGlassTabBar. installHomeHooks finds the home fragments, the bottom-tab component and the
 * tab host by class name and method shape, and intercepts them. Each group of hooks is guarded by
 * an AtomicBoolean, so repeated calls install nothing new. installGlassBar moves the tab host into
 * a new glass bar at the same index in its parent and wires listeners. applyGlassToHome strips the
 * old bar's backgrounds, dividers and thin lines, settles the bar's base colour and theme,
 * restyles the publish button and vertically centres each tab's content. The other methods find
 * tabs and indices in the view tree, or reflect into the view model's StateFlow to read the tab
 * list and selected flag, caching what they find in volatile fields that every later call shares.
 */
package app.liquidglass.hook;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.glass.effects.LiquidGlassTabBar;
import app.liquidglass.registry.HookRegistry;
import app.liquidglass.listeners.BarScrollListener;
import app.liquidglass.tasks.DeferredRunnable;
import util.MathUtil;

import io.github.synedex.bililiquidglass.XposedEntry;
import io.github.synedex.bililiquidglass.config.GlassConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Installs the home-page hooks and wraps the bottom tab bar in a liquid-glass bar.
 */
@SuppressWarnings({"java:S3776", "java:S6541"})
public final class GlassHelper {
    // The hook API; every hook, deoptimization and log line in this class goes through it.
    public final XposedEntry xposed;
    // Invoked again wherever settings are needed instead of being stored, so each install, reuse
    // and restyle sees the preferences current at that moment.
    public final Function0<GlassConfig> configSource;
    // Holds the invalidation target list and the once-only flag for the onDescendantInvalidated
    // hook that installGlassBar sets up.
    public final HookRegistry hookManager;
    // Receives each Compose view found under the tab host or among the home bar's children,
    // together with the bar it belongs to.
    public final LiquidGlassHooker composeHelper;
    // These maps are keyed weakly by view, so a detached bar, tab or publish background can be
    // collected without explicit cleanup. A bar holds its tab host, so bars are held weakly too.
    public final Map<View, Integer> baselineBottomPaddings = Collections.synchronizedMap(new WeakHashMap<>());
    public final Map<View, WeakReference<LiquidGlassTabBar>> glassBars = Collections.synchronizedMap(new WeakHashMap<>());
    public final Set<View> processedViews = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));
    // Night flag last applied to each publish background view; stylePublishBg compares it with the
    // requested theme to decide whether the gradient must be rebuilt.
    public final Map<View, Boolean> styledPublishBgState = Collections.synchronizedMap(new WeakHashMap<>());
    // Gradient that stylePublishBg last set on each publish background view, kept so a later call
    // can tell whether the view's background has since been replaced.
    public final Map<View, Drawable> publishBgDrawables = Collections.synchronizedMap(new WeakHashMap<>());

    // Each flag is flipped by compareAndSet right before its group of hooks is installed, so
    // repeated or concurrent calls install each group at most once per helper. No code here resets
    // them.
    public final AtomicBoolean homeHooksInstalled = new AtomicBoolean(false);
    public final AtomicBoolean garbHooksInstalled = new AtomicBoolean(false);
    public final AtomicBoolean mainHooksInstalled = new AtomicBoolean(false);
    public final AtomicBoolean publishViewHooksInstalled = new AtomicBoolean(false);
    // Limits the "Wrapped Compose bottom bar" log line to the first attachTabSelection call that
    // gets a bar.
    public final AtomicBoolean bottomBarLogged = new AtomicBoolean(false);
    public final AtomicBoolean extraHooksInstalled = new AtomicBoolean(false);

    // Reflection caches, each filled on its first successful discovery and then reused for every
    // later object, so they rely on the host classes staying the same for the process lifetime.
    // volatile makes a stored value visible to other threads; two threads racing may both search
    // and store the same result.
    public volatile Field cachedStateField;
    public volatile Pair<Field, Field> cachedListAccessor;
    public volatile Field selectedFlagField;
    // clickTabMethod and clickActionConstructor are filled by triggerTabClick, publishFlagField by
    // isPublishState; a failed search stores nothing, so it is repeated on the next call.
    public volatile Method clickTabMethod;
    public volatile Constructor<?> clickActionConstructor;
    public volatile Field publishFlagField;

    public GlassHelper(XposedEntry xposed, Function0<GlassConfig> configSource) {
        this.xposed = xposed;
        this.configSource = configSource;
        // A fresh HookRegistry and LiquidGlassHooker are built per helper, so their once-only
        // state belongs to this helper, not to the process.
        this.hookManager = new HookRegistry(xposed);
        this.composeHelper = new LiquidGlassHooker(xposed);
    }

    public void installHomeHooks(ClassLoader loader) {
        // When disabled, nothing is hooked and no install flag changes, so a later call with the
        // module enabled can still install everything.
        boolean enabled = configSource.invoke().getEnabled();
        if (!enabled) {
            xposed.log(Log.WARN, "BiliLiquidGlass", "Module disabled via preferences; skipping Home hooks.");
            return;
        }

        boolean composeHooked = false;
        // BaseHomeFrameFragment is preferred; HomeFrameFragment is used only when the base class
        // is missing. When both exist, the subclass's own onViewCreated is deoptimized too, so
        // calls inlined into it do not skip the hooked base method.
        Class<?> baseFragmentClass = MathUtil.findClass(loader, "tv.danmaku.bili.home.page.BaseHomeFrameFragment");
        Class<?> homeFragmentClass = MathUtil.findClass(loader, "tv.danmaku.bili.home.page.HomeFrameFragment");
        if (baseFragmentClass == null) {
            baseFragmentClass = homeFragmentClass;
        }
        if (baseFragmentClass != null) {
            Method onViewCreated = MathUtil.findMethod(baseFragmentClass, "onViewCreated", View.class, Bundle.class);
            if (onViewCreated != null) {
                // When an earlier call already installed these hooks, the else branch still sets
                // composeHooked, so the final log reports compose=true.
                if (homeHooksInstalled.compareAndSet(false, true)) {
                    deoptimizeMethod(onViewCreated);
                    if (homeFragmentClass != null && !homeFragmentClass.equals(baseFragmentClass)) {
                        deoptimizeMethod(MathUtil.findMethod(homeFragmentClass, "onViewCreated", View.class, Bundle.class));
                    }
                    // The first HomeGlassHooker argument differs per hook point: 0 here, 1 for the
                    // bottom-tab Bundle method, 2 for the legacy fragment, and 3 to 5 for the tab
                    // host methods.
                    xposed.hook(onViewCreated).intercept(new HomeGlassHooker(0, loader, this));

                    Class<?> bottomTabComponent = null;
                    try {
                        // Class.forName with initialize=false loads the class without running its
                        // static initializer; any failure leaves it null and skips every
                        // bottom-tab and garb hook below.
                        bottomTabComponent = Class.forName(
                                "tv.danmaku.bili.home.components.bottomtab.BottomTabComponent",
                                false,
                                loader
                        );
                    } catch (Throwable ignored) {
                    }
                    if (bottomTabComponent != null) {
                        Class<?> composerClass = null;
                        try {
                            composerClass = Class.forName("androidx.compose.runtime.Composer", false, loader);
                        } catch (Throwable ignored) {
                        }
                        if (composerClass != null) {
                            Method renderTabs = null;
                            // The render method is recognised by shape only: the first declared
                            // method whose parameters are exactly (Composer, int).
                            for (Method method : bottomTabComponent.getDeclaredMethods()) {
                                Class<?>[] paramTypes = method.getParameterTypes();
                                if (paramTypes.length == 2
                                        && Intrinsics.areEqual(paramTypes[0], composerClass)
                                        && Intrinsics.areEqual(paramTypes[1], Integer.TYPE)) {
                                    renderTabs = method;
                                    break;
                                }
                            }
                            if (renderTabs != null) {
                                renderTabs.setAccessible(true);
                                xposed.hook(renderTabs).intercept(new TabHostHooker(this, 0));
                            }

                            Method bundleMethod = null;
                            // Second shape search on the same class: the first declared void
                            // method that takes a single Bundle. It only runs when Composer could
                            // be loaded, even though its shape does not involve Composer.
                            for (Method method : bottomTabComponent.getDeclaredMethods()) {
                                Class<?>[] paramTypes = method.getParameterTypes();
                                if (paramTypes.length == 1
                                        && Intrinsics.areEqual(paramTypes[0], Bundle.class)
                                        && Intrinsics.areEqual(method.getReturnType(), Void.TYPE)) {
                                    bundleMethod = method;
                                    break;
                                }
                            }
                            if (bundleMethod != null) {
                                bundleMethod.setAccessible(true);
                                deoptimizeMethod(bundleMethod);
                                xposed.hook(bundleMethod).intercept(new HomeGlassHooker(1, loader, this));
                            }
                        }
                    }

                    // Nested inside the home guard, so the garb hook is tried only on the call
                    // that installs the home hooks; its own flag also limits it to one attempt per
                    // helper.
                    if (garbHooksInstalled.compareAndSet(false, true)) {
                        Class<?> garbInfoClass = null;
                        try {
                            garbInfoClass = Class.forName("com.bilibili.compose.theme.GarbInfo", false, loader);
                        } catch (Throwable ignored) {
                        }
                        if (garbInfoClass != null) {
                            Class<?> garbComponentClass = null;
                            try {
                                // The class is looked up by the literal name mzo0; its method is
                                // chosen by shape: the first declared method taking (GarbInfo,
                                // int) and returning a reference type.
                                garbComponentClass = Class.forName("mzo0", false, loader);
                            } catch (Throwable ignored) {
                            }
                            if (garbComponentClass != null) {
                                Method provideDecor = null;
                                for (Method method : garbComponentClass.getDeclaredMethods()) {
                                    Class<?>[] paramTypes = method.getParameterTypes();
                                    if (paramTypes.length == 2
                                            && Intrinsics.areEqual(paramTypes[0], garbInfoClass)
                                            && Intrinsics.areEqual(paramTypes[1], Integer.TYPE)
                                            && !method.getReturnType().isPrimitive()) {
                                        provideDecor = method;
                                        break;
                                    }
                                }
                                if (provideDecor != null) {
                                    provideDecor.setAccessible(true);
                                    xposed.hook(provideDecor).intercept(new TabHostHooker(this, 1));
                                }
                            }
                        }
                    }
                    // composeHooked only means the home onViewCreated hook is in place, now or
                    // from before; it says nothing about whether the bottom-tab or garb methods
                    // were found.
                    composeHooked = true;
                } else {
                    composeHooked = true;
                }
            }
        }

        // The legacy path runs independently of the Compose path, so both can be installed in one
        // process when both fragment classes exist.
        boolean legacyHooked = false;
        Class<?> mainFragmentClass = MathUtil.findClass(loader, "tv.danmaku.bili.ui.main2.basic.BaseMainFrameFragment");
        if (mainFragmentClass != null) {
            Method onViewCreated = MathUtil.findMethod(mainFragmentClass, "onViewCreated", View.class, Bundle.class);
            if (onViewCreated != null) {
                if (mainHooksInstalled.compareAndSet(false, true)) {
                    deoptimizeMethod(onViewCreated);
                    Class<?> mainFragment = MathUtil.findClass(loader, "tv.danmaku.bili.ui.main2.MainFragment");
                    if (mainFragment != null) {
                        deoptimizeMethod(MathUtil.findMethod(mainFragment, "onViewCreated", View.class, Bundle.class));
                    }
                    xposed.hook(onViewCreated).intercept(new HomeGlassHooker(2, loader, this));

                    // TabHost methods are matched by the literal names w(int, boolean), v(View,
                    // int, boolean) and p(int, View); each one that is missing is skipped, and the
                    // others are still hooked.
                    Class<?> tabHostClass = MathUtil.findClass(loader, "com.bilibili.lib.homepage.widget.TabHost");
                    if (tabHostClass != null) {
                        Method updateSelected = MathUtil.findMethod(tabHostClass, "w", Integer.TYPE, Boolean.TYPE);
                        if (updateSelected != null) {
                            deoptimizeMethod(updateSelected);
                            xposed.hook(updateSelected).intercept(new HomeGlassHooker(3, loader, this));
                        }
                        Method animatedSelect = MathUtil.findMethod(tabHostClass, "v", View.class, Integer.TYPE, Boolean.TYPE);
                        if (animatedSelect != null) {
                            deoptimizeMethod(animatedSelect);
                            xposed.hook(animatedSelect).intercept(new TabHostHooker(this, 3));
                        }
                        Method createProxy = MathUtil.findMethod(tabHostClass, "p", Integer.TYPE, View.class);
                        if (createProxy != null) {
                            xposed.hook(createProxy).intercept(new TabHostHooker(this, 4));
                        }

                        // Both names are tried, so zero, one or two List-taking methods can end up
                        // hooked with HomeGlassHooker mode 4.
                        String[] tabsSetterNames = {"setTabs", "q"};
                        for (String name : tabsSetterNames) {
                            // Look the setter up through the class hierarchy.
                            Method tabsSetter = null;
                            Class<?> current = tabHostClass;
                            while (current != null && !current.equals(Object.class)) {
                                try {
                                    tabsSetter = current.getDeclaredMethod(name, List.class);
                                    tabsSetter.setAccessible(true);
                                    break;
                                } catch (NoSuchMethodException ignored) {
                                    // A miss moves the search up one superclass; the loop stops
                                    // before Object, leaving tabsSetter null when no class
                                    // declares the method.
                                    current = current.getSuperclass();
                                }
                            }
                            if (tabsSetter != null) {
                                xposed.hook(tabsSetter).intercept(new HomeGlassHooker(4, loader, this));
                            }
                        }

                        // No break here: every declared r() and every two-argument s whose second
                        // parameter is boolean gets the same mode-5 hook, so several overloads can
                        // match.
                        for (Method method : tabHostClass.getDeclaredMethods()) {
                            boolean matchesR = Intrinsics.areEqual(method.getName(), "r") && method.getParameterCount() == 0;
                            boolean matchesS = Intrinsics.areEqual(method.getName(), "s")
                                    && method.getParameterCount() == 2
                                    && Intrinsics.areEqual(method.getParameterTypes()[1], Boolean.TYPE);
                            if (matchesR || matchesS) {
                                method.setAccessible(true);
                                deoptimizeMethod(method);
                                xposed.hook(method).intercept(new HomeGlassHooker(5, loader, this));
                            }
                        }
                    }

                    // Inside the legacy guard with its own flag. Every declared d() and every
                    // three-parameter f overload of the publish view is hooked with TabHostHooker
                    // mode 2.
                    if (publishViewHooksInstalled.compareAndSet(false, true)) {
                        Class<?> publishViewClass = null;
                        try {
                            publishViewClass = Class.forName(
                                    "com.bilibili.lib.homepage.widget.HomeTabPublishView",
                                    false,
                                    loader
                            );
                        } catch (Throwable ignored) {
                        }
                        if (publishViewClass != null) {
                            for (Method method : publishViewClass.getDeclaredMethods()) {
                                boolean matchesD = Intrinsics.areEqual(method.getName(), "d") && method.getParameterCount() == 0;
                                boolean matchesF = Intrinsics.areEqual(method.getName(), "f") && method.getParameterCount() == 3;
                                if (matchesD || matchesF) {
                                    method.setAccessible(true);
                                    deoptimizeMethod(method);
                                    xposed.hook(method).intercept(new TabHostHooker(this, 2));
                                }
                            }
                        }
                    }
                    legacyHooked = true;
                } else {
                    legacyHooked = true;
                }
            }
        }

        // Logged at WARN on every call, including calls where every hook was already in place.
        xposed.log(
                Log.WARN,
                "BiliLiquidGlass",
                "Home hooks initialized (compose=" + composeHooked + ", legacy=" + legacyHooked + ")"
        );
    }

    public void applyGlassToHome(View host, LiquidGlassTabBar bar, ClassLoader loader) {
        // Hosts that are not ViewGroups are left untouched, bar included.
        if (host instanceof ViewGroup) {
            Ref.ObjectRef<Integer> detectedBase = new Ref.ObjectRef<>();
            // The host's own opaque background colour seeds the detection before that background
            // is cleared; styleChildren may then replace it with a colour found lower in the tree.
            detectedBase.element = backgroundColorOf(host);
            if (host.getBackground() != null) {
                host.setBackground(null);
            }
            float density = host.getResources().getDisplayMetrics().density;
            // maxThinHeight is the height limit in pixels for thin children that get hidden. It is
            // 2dp but never less than 4px. Example: density 3 gives round(6.0) = 6, and density 1.5
            // gives round(3.0) = 3, raised to 4.
            int maxThinHeight = Math.max(4, Math.max(1, MathUtil.roundToInt(2.0f * density)));
            // depth starts at 1, so the host's direct children are the ones the depth-1 ImageView
            // rule in styleChildren applies to.
            styleChildren(this, bar, loader, maxThinHeight, detectedBase, (ViewGroup) host, 1);

            // A detected background colour wins over the system night mode: a dark colour turns
            // night theme on even in day mode. When no colour is found (an earlier pass cleared
            // the backgrounds), the bar keeps the base and theme it has: the ones detected before,
            // or the system ones installGlassBar set.
            if (detectedBase.element != null) {
                // Both setters run only on an actual change, so repeated passes with the same
                // colour do not reconfigure the bar.
                boolean dark = GlassConfig.Companion.isColorDark(detectedBase.element);
                if (bar.getDetectedBaseBgColor() != detectedBase.element) {
                    bar.setDetectedBaseBgColor(detectedBase.element);
                }
                if (bar.nightTheme != dark) {
                    bar.setNightTheme(dark);
                }
            }

            // The publish button is restyled after the theme is settled, so it follows a theme
            // just derived from the detected colour.
            boolean nightTheme = bar.nightTheme;
            for (View tab : visibleTabs(host)) {
                stylePublishBg(tab, nightTheme);
            }

            boolean textNightTheme = bar.nightTheme;
            // Only top and bottom padding are zeroed, on the host and on the tab row; left and
            // right padding are kept.
            if (host.getPaddingTop() != 0 || host.getPaddingBottom() != 0) {
                host.setPadding(host.getPaddingLeft(), 0, host.getPaddingRight(), 0);
            }
            View tabContainer = findTabContainer(host);
            if (tabContainer != null) {
                if (tabContainer.getPaddingTop() != 0 || tabContainer.getPaddingBottom() != 0) {
                    tabContainer.setPadding(tabContainer.getPaddingLeft(), 0, tabContainer.getPaddingRight(), 0);
                }
                ViewGroup.LayoutParams lp = tabContainer.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    if (mlp.topMargin != 0 || mlp.bottomMargin != 0) {
                        mlp.topMargin = 0;
                        mlp.bottomMargin = 0;
                        tabContainer.setLayoutParams(mlp);
                    }
                }
                // iconSize is 14dp in pixels, the smallest image measureTextBounds counts.
                // Example: density 3 gives 42, so a 30×60 px image is ignored when centring.
                int iconSize = MathUtil.roundToInt(14.0f * host.getResources().getDisplayMetrics().density);
                for (View tab : visibleTabs(host)) {
                    // Tabs containing the publish button get their vertical shift cleared; other
                    // tabs are shifted only after a layout pass has given them a positive height.
                    if (isPublishContainer(tab, 0)) {
                        if (Math.abs(tab.getTranslationY()) > 0.5f) {
                            tab.setTranslationY(0.0f);
                        }
                    } else if (tab.getHeight() > 0) {
                        // Starting from Integer.MAX_VALUE and Integer.MIN_VALUE means that if no
                        // text or icon is found, maxBottom stays below minTop and the tab's
                        // translation is left as it is.
                        Ref.IntRef minTop = new Ref.IntRef();
                        minTop.element = Integer.MAX_VALUE;
                        Ref.IntRef maxBottom = new Ref.IntRef();
                        maxBottom.element = Integer.MIN_VALUE;
                        if (tab instanceof ViewGroup) {
                            ViewGroup tabVg = (ViewGroup) tab;
                            int childCount = tabVg.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View c = tabVg.getChildAt(i);
                                if (c != null) {
                                    // Each direct child starts with offset 0, so the bounds come
                                    // out in the tab's own coordinates.
                                    measureTextBounds(minTop, maxBottom, textNightTheme, tab, this, iconSize, c, 0);
                                }
                            }
                        }
                        if (maxBottom.element > minTop.element) {
                            // The shift moves the middle of the content onto the middle of the
                            // tab, limited to 7dp up and 3dp down. Example: density 3, tab height
                            // 150, content from 20 to 110: centre 65, 75 − 65 = 10, clamped to 9
                            // px.
                            float centerY = (minTop.element + maxBottom.element) * 0.5f;
                            float desired = MathUtil.clamp((tab.getHeight() * 0.5f) - centerY, -7.0f * density, 3.0f * density);
                            // The half-pixel tolerance keeps repeated passes from setting and
                            // redrawing an almost identical translation.
                            if (Math.abs(tab.getTranslationY() - desired) > 0.5f) {
                                tab.setTranslationY(desired);
                            }
                        }
                    }
                }
            }
        }
    }

    public void attachTabSelection(Object tabHostInstance, ViewGroup owner, View contentView, View tabHost, ClassLoader loader) {
        // A tab host that is already wrapped gets its existing bar back, so a repeat call sets a
        // new drag listener and registers the Compose view again on that same bar.
        LiquidGlassTabBar glass = installGlassBar(owner, contentView, tabHost);
        if (glass == null) {
            return;
        }
        glass.setOnTabDragSelectedListener(new ComposeDragSwitch(this, tabHostInstance, tabHost, glass, loader));
        if (tabHost instanceof ViewGroup) {
            composeHelper.registerComposeView((ViewGroup) tabHost, glass, loader);
        }
        // The indicator starts at the index the view model flags, out of the list length. Example:
        // five tabs with the flag on the third gives position 2 of 5. Any failure, including
        // exceptions the lookups rethrow, is swallowed, leaving the indicator where it was.
        if (tabHostInstance != null) {
            try {
                Object viewModel = findHomeViewModel(tabHostInstance);
                if (viewModel != null) {
                    Pair<List<?>, Integer> listInfo = findSelectedIndexState(viewModel);
                    if (listInfo != null) {
                        List<?> tabs = listInfo.component1();
                        int selectedIndex = listInfo.component2();
                        glass.updateIndicatorPosition(selectedIndex >= 0 ? selectedIndex : 0, tabs.size());
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        if (bottomBarLogged.compareAndSet(false, true)) {
            // Class name of the tab host and, for a ViewGroup, its child count; other views report
            // 0.
            String message = "Wrapped Compose bottom bar: tabHost=" + tabHost.getClass().getName()
                    + ", childCount=" + (tabHost instanceof ViewGroup ? ((ViewGroup) tabHost).getChildCount() : 0);
            xposed.log(Log.WARN, "BiliLiquidGlass", message);
        }
    }

    /** The bar wrapping tabHost, or null when there is none. */
    public LiquidGlassTabBar glassBarOf(View tabHost) {
        WeakReference<LiquidGlassTabBar> bar = glassBars.get(tabHost);
        return bar != null ? bar.get() : null;
    }

    public LiquidGlassTabBar installGlassBar(ViewGroup host, View contentView, View tabHost) {
        // The reuse path only reapplies config, height and margins; gravity, listeners and
        // registry entries from the first install stay as they were.
        LiquidGlassTabBar existing = glassBarOf(tabHost);
        if (existing != null) {
            GlassConfig cfg = configSource.invoke();
            existing.setConfig(cfg);
            float density = existing.getResources().getDisplayMetrics().density;
            ViewGroup.LayoutParams lp = existing.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // Example: barHeightDp 64 at density 2.75 gives round(176.0) = 176 px.
                mlp.height = MathUtil.roundToInt(cfg.getBarHeightDp() * density);
                mlp.leftMargin = MathUtil.roundToInt(cfg.getHorizontalMarginDp() * density);
                mlp.rightMargin = mlp.leftMargin;
                mlp.bottomMargin = MathUtil.roundToInt(cfg.getBottomMarginDp() * density);
                existing.setLayoutParams(mlp);
            }
            return existing;
        }

        // Returns null, changing nothing, when the tab host is detached or its parent is not a
        // ViewGroup.
        ViewParent parent = tabHost.getParent();
        ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (parentGroup == null) {
            return null;
        }
        int index = parentGroup.indexOfChild(tabHost);
        if (index < 0) {
            return null;
        }

        GlassConfig cfg = configSource.invoke();
        Configuration config = host.getResources().getConfiguration();
        // The bar starts from the system night mode; applyGlassToHome later replaces theme and
        // base colour if it finds an opaque background colour in the old bar.
        boolean isNightMode = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        Context context = host.getContext();
        LiquidGlassTabBar glass = new LiquidGlassTabBar(context);
        glass.setConfig(cfg);
        glass.setBackdropSourceView(contentView);
        glass.setNightTheme(isNightMode);
        glass.setDetectedBaseBgColor(isNightMode ? 0xFF17181A : 0xFFFFFFFF);
        glass.setElevation(0.0f);

        // The host stops clipping to its bounds and padding, so the bar and its content can draw
        // past them.
        host.setClipChildren(false);
        host.setClipToPadding(false);

        ViewGroup.LayoutParams lpIn = tabHost.getLayoutParams();
        float density = parentGroup.getResources().getDisplayMetrics().density;
        int h = MathUtil.roundToInt(cfg.getBarHeightDp() * density);
        int m = MathUtil.roundToInt(cfg.getHorizontalMarginDp() * density);
        int b = MathUtil.roundToInt(cfg.getBottomMarginDp() * density);
        // When the tab host already has MarginLayoutParams, that same object is changed and given
        // to the bar; otherwise new params are created with MATCH_PARENT width and height h.
        ViewGroup.MarginLayoutParams lp = lpIn instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) lpIn
                : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = h;
        lp.leftMargin = m;
        lp.rightMargin = m;
        lp.bottomMargin = b;
        // Only layout-specific subclasses carry a gravity field.
        try {
            // getField only finds public fields, including inherited ones; a params class without
            // one, such as plain MarginLayoutParams, throws and is left without gravity.
            lp.getClass().getField("gravity").setInt(lp, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } catch (Throwable ignored) {
        }

        // The tab host leaves its parent first because an Android view can have only one parent;
        // the bar then takes the freed index, so the siblings keep their order.
        parentGroup.removeView(tabHost);
        glass.attachBarView(tabHost);
        parentGroup.addView(glass, index, lp);
        // Keyed by tab host so glassBarOf and the reuse path at the top of this method find this
        // bar.
        glassBars.put(tabHost, new WeakReference<>(glass));

        HookRegistry registry = hookManager;
        // The onDescendantInvalidated hook is installed once per registry; the search starts at
        // ViewGroup and climbs to its superclasses until one declares the (View, View) method.
        if (registry.descendantHookInstalled.compareAndSet(false, true)) {
            Class<?>[] parameterTypes = {View.class, View.class};
            Method onDescendantInvalidated = null;
            Class<?> current = ViewGroup.class;
            while (current != null && !current.equals(Object.class)) {
                try {
                    onDescendantInvalidated = current.getDeclaredMethod("onDescendantInvalidated", parameterTypes);
                    onDescendantInvalidated.setAccessible(true);
                    break;
                } catch (NoSuchMethodException ignored) {
                    current = current.getSuperclass();
                }
            }
            if (onDescendantInvalidated != null) {
                registry.xposed.hook(onDescendantInvalidated)
                        .intercept(new DrawColorHook(1, registry));
            }
        }
        // invalidationTargets is a CopyOnWriteArrayList, so the descendant hook can iterate it
        // while entries are removed and added here.
        CopyOnWriteArrayList targets = registry.invalidationTargets;
        CollectionsKt.removeAll(targets, new ComposeViewMatcher(null, 1));
        CollectionsKt.removeAll(targets, new ComposeViewMatcher(glass, 0));
        ComposeViewRef target = new ComposeViewRef(host, contentView, glass);
        targets.add(new WeakReference<>(target));
        // The weak reference alone would lose the entry at the next collection; the bar holds it,
        // so it lives as long as the bar.
        glass.setTag(target);
        // The scroll listener goes on the host's view tree observer and the layout listener on the
        // content view; both, with the host, content view and registry, are handed to the
        // BarDetachListener registered on the bar.
        BarScrollListener scrollListener = new BarScrollListener(glass, 1);
        LayoutChangeListener layoutListener = new LayoutChangeListener(0, glass);
        host.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        contentView.addOnLayoutChangeListener(layoutListener);
        glass.addOnAttachStateChangeListener(
                new BarDetachListener(host, scrollListener, contentView, layoutListener, registry, glass));

        if (cfg.getAdjustFeedPadding()) {
            // One DeferredRunnable instance is posted now and also given to a layout relay and,
            // for a ViewGroup content view, a hierarchy listener. A ViewGroup keeps a single
            // hierarchy change listener, so this one replaces any set earlier.
            DeferredRunnable adjust = new DeferredRunnable(contentView, 2, this);
            contentView.post(adjust);
            contentView.addOnLayoutChangeListener(new LayoutChangeRelay(contentView, adjust));
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setOnHierarchyChangeListener(new ChildChangeListener(contentView, 0, adjust));
            }
        }
        return glass;
    }

    // Decides per child, in order of priority. A view with id tab_background, or an ImageView at
    // depth 1, is hidden and emptied. A bottom_tab_divider, or any non-group thinner than
    // maxThinHeight, is hidden. A view with id container, or a LinearLayout at depth 2 or more, is
    // made transparent. Other groups lose their background and are searched again one level
    // deeper.
    public static void styleChildren(GlassHelper helper, LiquidGlassTabBar bar, ClassLoader loader, int maxThinHeight,
                                     Ref.ObjectRef<Integer> detectedBase, ViewGroup container, int depth) {
        // Children are read by index on each pass. Compose views, meaning class names ending in
        // ComposeView, are registered with composeHelper and skipped, so their backgrounds and
        // subtrees are not touched.
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child == null) {
                continue;
            }
            String className = child.getClass().getName();
            boolean isComposeLike = className.endsWith("ComposeView")
                    || className.endsWith("AndroidComposeView");
            if (isComposeLike) {
                if (child instanceof ViewGroup) {
                    helper.composeHelper.registerComposeView((ViewGroup) child, bar, loader);
                }
                continue;
            }
            // resourceName gives null for views without an app-defined id, so for those only the
            // class, depth and size rules apply.
            String idName = resourceName(child);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // lp.height counts only as an explicit size: MATCH_PARENT (−1) and WRAP_CONTENT (−2)
            // fail the ≥ 1 test, and missing params give 0. Example: with maxThinHeight 6, a plain
            // View with lp height 3 or measured height 5 is hidden, while a ViewGroup of the same
            // height is not.
            int height = lp != null ? lp.height : 0;
            boolean isGroup = child instanceof ViewGroup;
            boolean isImageView = child instanceof ImageView;
            boolean isLinear = child instanceof LinearLayout;
            int measured = child.getHeight();
            boolean boundedHeight = (height >= 1 && height <= maxThinHeight)
                    || (measured >= 1 && measured <= maxThinHeight);

            HomeChildStyleState decision;
            // The order of the tests sets priority: a thin ImageView at depth 1 matches the first
            // rule and also has its image cleared, instead of only being hidden.
            if (Intrinsics.areEqual(idName, "tab_background") || (depth == 1 && isImageView)) {
                decision = HomeChildStyleState.RemoveFromTree;
            } else if (Intrinsics.areEqual(idName, "bottom_tab_divider") || (!isGroup && boundedHeight)) {
                decision = HomeChildStyleState.Hide;
            } else if (Intrinsics.areEqual(idName, "container") || (isLinear && depth >= 2)) {
                decision = HomeChildStyleState.TransparentGroup;
            } else if (isGroup) {
                decision = HomeChildStyleState.ContainerBackground;
            } else {
                decision = HomeChildStyleState.Untouched;
            }

            switch (decision) {
                case Hide: {
                    if (child.getVisibility() != View.GONE) {
                        child.setVisibility(View.GONE);
                    }
                    if (child.getAlpha() != 0.0f) {
                        child.setAlpha(0.0f);
                    }
                    if (child.getBackground() != null) {
                        child.setBackground(null);
                    }
                    break;
                }
                // The view is hidden, made fully transparent and emptied, but it stays in its
                // parent, so its siblings' indices do not change.
                case RemoveFromTree: {
                    if (child.getVisibility() != View.GONE) {
                        child.setVisibility(View.GONE);
                    }
                    if (child.getAlpha() != 0.0f) {
                        child.setAlpha(0.0f);
                    }
                    if (isImageView) {
                        ImageView imageView = (ImageView) child;
                        if (imageView.getDrawable() != null) {
                            imageView.setImageDrawable(null);
                        }
                    }
                    if (child.getBackground() != null) {
                        child.setBackground(null);
                    }
                    break;
                }
                case TransparentGroup: {
                    // A TransparentGroup colour always overwrites the detected base, so the last
                    // such group visited wins. A ContainerBackground colour below only fills the
                    // slot while it is still empty.
                    Integer bg = backgroundColorOf(child);
                    if (bg != null) {
                        detectedBase.element = bg;
                    }
                    if (child.getBackground() != null) {
                        child.setBackground(null);
                    }
                    // Only the direct children lose foreground, background and state list
                    // animator; nothing deeper is visited under a TransparentGroup.
                    if (isGroup) {
                        ViewGroup childGroup = (ViewGroup) child;
                        int grandCount = childGroup.getChildCount();
                        for (int g = 0; g < grandCount; g++) {
                            View grand = childGroup.getChildAt(g);
                            if (grand != null) {
                                if (grand.getForeground() != null) {
                                    grand.setForeground(null);
                                }
                                if (grand.getBackground() != null) {
                                    grand.setBackground(null);
                                }
                                if (grand.getStateListAnimator() != null) {
                                    grand.setStateListAnimator(null);
                                }
                            }
                        }
                    }
                    break;
                }
                case ContainerBackground: {
                    Integer bg = backgroundColorOf(child);
                    if (bg != null && detectedBase.element == null) {
                        detectedBase.element = bg;
                    }
                    if (child.getBackground() != null) {
                        child.setBackground(null);
                    }
                    if (isGroup) {
                        // No depth limit here: recursion ends at leaves, or at groups that an
                        // earlier rule catches.
                        styleChildren(helper, bar, loader, maxThinHeight, detectedBase, (ViewGroup) child, depth + 1);
                    }
                    break;
                }
                case Untouched:
                default:
                    break;
            }
        }
    }

    public static void measureTextBounds(Ref.IntRef minTop, Ref.IntRef maxBottom, boolean nightTheme,
                                         View tab, GlassHelper helper, int iconSize, View node, int offsetY) {
        // Views that are invisible, gone or not yet laid out are skipped together with their whole
        // subtree.
        if (node.getVisibility() != View.VISIBLE || node.getHeight() <= 0) {
            return;
        }
        // offsetY is the sum of the tops of the groups between the tab and this node, so top and
        // bottom are in tab coordinates. Example: a label at top 10 inside a layout at top 40
        // gives 50.
        int top = node.getTop() + offsetY;
        int bottom = node.getBottom() + offsetY;
        if (node instanceof TextView) {
            TextView tv = (TextView) node;
            CharSequence chars = tv.getText();
            if (chars != null) {
                int length = chars.length();
                // A TextView counts only when it holds at least one character that is neither
                // whitespace nor a space character; empty or blank labels add no bounds.
                for (int i = 0; i < length; i++) {
                    char ch = chars.charAt(i);
                    if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                        if (top < minTop.element) {
                            minTop.element = top;
                        }
                        if (bottom > maxBottom.element) {
                            maxBottom.element = bottom;
                        }
                        // Darken mid-grey unselected labels on light backgrounds.
                        if (!nightTheme && !tab.isSelected() && !tv.isSelected()) {
                            int color = tv.getCurrentTextColor();
                            // Needs alpha of at least 180, channels within 18 of each other and
                            // red from 60 to 175. Example: 0xFF999999 (153, 153, 153) is darkened;
                            // 0xFFB0B0B0 has red 176 and is kept.
                            if (((color >>> 24) & 0xFF) >= 180) {
                                int r = (color >>> 16) & 0xFF;
                                int g = (color >>> 8) & 0xFF;
                                int b = color & 0xFF;
                                if (Math.abs(r - g) < 18 && Math.abs(g - b) < 18 && r >= 60 && r < 176) {
                                    tv.setTextColor(0xFF282B30);
                                }
                            }
                        }
                        // Stops the character scan at the first visible character, so bounds and
                        // colour are applied at most once per label.
                        break;
                    }
                }
            }
        } else if (node instanceof ImageView) {
            ImageView iv = (ImageView) node;
            // Both sides must reach iconSize; smaller images add no bounds.
            if (iv.getWidth() >= iconSize && iv.getHeight() >= iconSize) {
                if (top < minTop.element) {
                    minTop.element = top;
                }
                if (bottom > maxBottom.element) {
                    maxBottom.element = bottom;
                }
            }
        } else if (node instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) node;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View c = vg.getChildAt(i);
                if (c != null) {
                    // The child gets this group's own top, already offset, so offsets add up level
                    // by level.
                    measureTextBounds(minTop, maxBottom, nightTheme, tab, helper, iconSize, c, top);
                }
            }
        }
    }

    public void stylePublishBg(View tab, boolean nightTheme) {
        // The publish view is the first descendant whose class name ends in HomeTabPublishView;
        // without one, the tab itself is searched by id, provided it is a ViewGroup.
        ViewGroup publishView = findPublishTabView(tab);
        if (publishView == null && tab instanceof ViewGroup) {
            publishView = (ViewGroup) tab;
        }
        if (publishView == null || publishView.getVisibility() != View.VISIBLE) {
            return;
        }
        Context context = tab.getContext();
        String pkg = context.getPackageName();
        Resources resources = tab.getResources();
        // Ids are looked up by name in the app package; getIdentifier returns 0 for a missing
        // name, so each missing id just leaves its view null. Without a background or a plus id
        // nothing is changed.
        int bgId = resources.getIdentifier("publish_bg", "id", pkg);
        int plusId = resources.getIdentifier("publish_plus", "id", pkg);
        int shadowId = resources.getIdentifier("night_shadow", "id", pkg);
        if (bgId == 0 && plusId == 0) {
            return;
        }
        View bgView = bgId != 0 ? publishView.findViewById(bgId) : null;
        View plusView = plusId != 0 ? publishView.findViewById(plusId) : null;
        View shadowView = shadowId != 0 ? publishView.findViewById(shadowId) : null;
        if (bgView == null && plusView == null) {
            return;
        }
        // The night shadow, when present, is removed from layout on every call regardless of
        // theme.
        if (shadowView != null && shadowView.getVisibility() != View.GONE) {
            shadowView.setVisibility(View.GONE);
        }
        // Everything else under the publish view is hidden, so only the background and plus views,
        // and the groups holding them, stay shown.
        hideOtherChildren(bgView, plusView, this, publishView);
        float density = resources.getDisplayMetrics().density;
        if (bgView != null) {
            if (bgView.getVisibility() != View.VISIBLE) {
                bgView.setVisibility(View.VISIBLE);
            }
            Drawable drawable = publishBgDrawables.get(bgView);
            Boolean appliedNight = styledPublishBgState.get(bgView);
            // The gradient is rebuilt only when none is cached, the theme changed, or the
            // background is no longer the cached drawable. Example: two day-mode calls in a row
            // build once; switching to night builds again.
            if (drawable == null || !Intrinsics.areEqual(appliedNight, nightTheme) || bgView.getBackground() != drawable) {
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadius(14.0f * density);
                gd.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                int[] colors = nightTheme
                        ? new int[]{0x6E424856, 0x3D1F242D}
                        : new int[]{0xCCFFFFFF, 0x84F4F7FB};
                gd.setColors(colors);
                // The stroke is at least 1 px: 1.15dp at density 0.75 gives round(0.8625) = 1, and
                // at density 3 gives round(3.45) = 3.
                int strokeWidth = Math.max(1, MathUtil.roundToInt(1.15f * density));
                gd.setStroke(strokeWidth, nightTheme ? 0x52FFFFFF : 0xDAFFFFFF);
                styledPublishBgState.put(bgView, nightTheme);
                publishBgDrawables.put(bgView, gd);
                bgView.setElevation(0.0f);
                bgView.setBackground(gd);
            }
        }
        if (plusView != null) {
            if (plusView.getVisibility() != View.VISIBLE) {
                plusView.setVisibility(View.VISIBLE);
            }
            int plusColor = nightTheme ? 0xFFFF80A6 : 0xFFFB7299;
            // SRC_IN replaces the image colours with the tint while keeping its alpha. For a group
            // only the direct ImageView children are tinted; the tint is reapplied on every call
            // without caching.
            if (plusView instanceof ImageView) {
                ((ImageView) plusView).setColorFilter(plusColor, PorterDuff.Mode.SRC_IN);
            } else if (plusView instanceof ViewGroup) {
                int childCount = ((ViewGroup) plusView).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = ((ViewGroup) plusView).getChildAt(i);
                    ImageView iv = child instanceof ImageView ? (ImageView) child : null;
                    if (iv != null) {
                        iv.setColorFilter(plusColor, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }
    }

    /**
     * Hides every view under {@code container} except the two kept views and the groups that contain them.
     */
    public static void hideOtherChildren(View bgView, View plusView, GlassHelper helper, ViewGroup container) {
        // The two kept views are skipped, not made visible, and a group holding one of them is
        // searched deeper instead of hidden. A null kept view never matches, so with both null
        // every child is hidden.
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child == null || child == bgView || child == plusView) {
                continue;
            }
            boolean allowedAncestor = false;
            if (child instanceof ViewGroup) {
                ViewGroup childGroup = (ViewGroup) child;
                allowedAncestor = helper.isDescendantOf(bgView, childGroup)
                        || helper.isDescendantOf(plusView, childGroup);
            }
            if (!allowedAncestor) {
                if (child.getVisibility() != View.GONE) {
                    child.setVisibility(View.GONE);
                }
                if (child.getAlpha() != 0.0f) {
                    child.setAlpha(0.0f);
                }
                continue;
            }
            hideOtherChildren(bgView, plusView, helper, (ViewGroup) child);
        }
    }

    public static boolean isPublishContainer(View view, int depth) {
        // Depth counts up from the caller's value to 3; started at 0, the view and three levels
        // below it are checked. A view that is not VISIBLE ends the search for its whole subtree.
        if (view.getVisibility() != View.VISIBLE || depth > 3) {
            return false;
        }
        String idName = resourceName(view);
        // Besides the two ids, any class whose simple name contains Publish in any letter case
        // counts, for example HomeTabPublishView.
        if (Intrinsics.areEqual(idName, "publish_bg")
                || Intrinsics.areEqual(idName, "publish_plus")
                || StringsKt.contains(view.getClass().getSimpleName(), "Publish", true)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if (child != null && isPublishContainer(child, depth + 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ViewGroup findPublishTabView(View view) {
        // Depth-first and pre-order with no depth limit: the view itself is checked first, then
        // each child's subtree in child order, and the first match is returned.
        if (view.getClass().getName().endsWith("HomeTabPublishView") && view instanceof ViewGroup) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if (child != null) {
                    ViewGroup result = findPublishTabView(child);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Performs a click on the first descendant that has a click listener and handles it.
     */
    public static boolean clickFirstClickableChild(View view) {
        // The root view itself is never clicked. A child with listeners is clicked; when it has
        // none or performClick returns false, its own subtree is searched before the next sibling
        // is tried.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if (child != null && (child.hasOnClickListeners() && child.performClick()
                        || clickFirstClickableChild(child))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the view's background colour when it is a reasonably opaque {@link ColorDrawable}.
     */
    public static Integer backgroundColorOf(View view) {
        // Only a ColorDrawable counts; gradients, images and state lists give null. The alpha must
        // be at least 16: 0x10000000 passes, 0x0F000000 does not.
        Drawable background = view.getBackground();
        ColorDrawable colorDrawable = background instanceof ColorDrawable ? (ColorDrawable) background : null;
        if (colorDrawable != null) {
            int color = colorDrawable.getColor();
            if (((color >>> 24) & 0xFF) >= 16) {
                return color;
            }
        }
        return null;
    }

    public static View findChildByClassName(ViewGroup group, String className) {
        // Only direct children are checked; a name matches in full or as the part after a dot.
        // Example: Foo matches a.b.Foo but not a.b.BarFoo.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child != null) {
                String name = child.getClass().getName();
                if (name.equals(className) || name.endsWith(".".concat(className))) {
                    return child;
                }
            }
        }
        return null;
    }

    public static Object findHomeViewModel(Object tabHostInstance) {
        try {
            // The view model class is loaded through the tab host's own class loader; a null
            // loader or a missing class gives null.
            ClassLoader loader = tabHostInstance.getClass().getClassLoader();
            if (loader == null) {
                return null;
            }
            Class<?> viewModelClass = MathUtil.findClass(loader, "tv.danmaku.bili.khome.vm.HomeFrameViewModel");
            if (viewModelClass == null) {
                return null;
            }
            // Fields come first, from the tab host class up to Object; the first whose type is the
            // view model class or a subtype wins, and its value is returned even when null,
            // without trying the methods.
            Class<?> current = tabHostInstance.getClass();
            while (current != null && !current.equals(Object.class)) {
                for (Field field : current.getDeclaredFields()) {
                    if (viewModelClass.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        return field.get(tabHostInstance);
                    }
                }
                current = current.getSuperclass();
            }
            // Otherwise the first public no-argument method whose return type equals the view
            // model class exactly is invoked; subtypes do not match here.
            for (Method method : tabHostInstance.getClass().getMethods()) {
                if (method.getParameterCount() == 0 && Intrinsics.areEqual(method.getReturnType(), viewModelClass)) {
                    method.setAccessible(true);
                    return method.invoke(tabHostInstance);
                }
            }
            return null;
        } catch (Throwable thrown) {
            // Checked reflection exceptions come out unwrapped through sneakyThrow even though the
            // method declares none; attachTabSelection catches them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finds the horizontal tab row: a LinearLayout with id "container", or the first horizontal one.
     */
    public static LinearLayout findHorizontalLinearLayout(GlassHelper helper, ViewGroup group, int depth) {
        // Searches only while depth is at most 3; findTabContainer starts at 1, so it covers the
        // root's children and two levels below them.
        if (depth <= 3) {
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if (child == null) {
                    continue;
                }
                // For each LinearLayout an id of container wins at once; otherwise its subtree is
                // searched before the layout itself is checked, so a nested horizontal row beats
                // an outer one. Example: a horizontal layout holding another horizontal layout
                // returns the inner one.
                if (child instanceof LinearLayout) {
                    if (Intrinsics.areEqual(resourceName(child), "container")) {
                        return (LinearLayout) child;
                    }
                    LinearLayout nested = findHorizontalLinearLayout(helper, (ViewGroup) child, depth + 1);
                    if (nested != null) {
                        return nested;
                    }
                    LinearLayout layout = (LinearLayout) child;
                    if (layout.getOrientation() == LinearLayout.HORIZONTAL) {
                        return layout;
                    }
                } else if (child instanceof ViewGroup) {
                    LinearLayout nested = findHorizontalLinearLayout(helper, (ViewGroup) child, depth + 1);
                    if (nested != null) {
                        return nested;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the bar holder and its compose view, coordinator layout and content view from {@code owner}.
     */
    public static BindingViews findBottomBarViews(Object owner) {
        try {
            // The first field, from the owner's class upward, whose type has full or simple name
            // bag is used. With no such field, or a null value, all four results are null.
            Class<?> current = owner.getClass();
            View contentView = null;
            Field bagField = null;
            search:
            while (current != null && !current.equals(Object.class)) {
                for (Field field : current.getDeclaredFields()) {
                    if (field.getType().getName().equals("bag") || field.getType().getSimpleName().equals("bag")) {
                        field.setAccessible(true);
                        bagField = field;
                        break search;
                    }
                }
                current = current.getSuperclass();
            }
            if (bagField != null) {
                Object bag = bagField.get(owner);
                if (bag != null) {
                    ViewGroup coordinator = null;
                    View composeView = null;
                    // Only bag's own declared fields are read, and for each suffix the last
                    // matching field wins. The continue keeps a compose view field from also being
                    // tested as the coordinator.
                    for (Field field : bag.getClass().getDeclaredFields()) {
                        String name = field.getType().getName();
                        if (name.endsWith("WindowAwareComposeView")) {
                            field.setAccessible(true);
                            Object value = field.get(bag);
                            composeView = value instanceof View ? (View) value : null;
                            continue;
                        }
                        if (name.endsWith("CoordinatorLayout")) {
                            field.setAccessible(true);
                            Object value = field.get(bag);
                            coordinator = value instanceof ViewGroup ? (ViewGroup) value : null;
                        }
                    }
                    // Without a coordinator field, the compose view's parent is used when it is a
                    // ViewGroup.
                    if (coordinator == null && composeView != null) {
                        ViewParent parent = composeView.getParent();
                        coordinator = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                    }
                    if (coordinator != null) {
                        String packageName = coordinator.getContext().getPackageName();
                        // The content view is found by the id name content in the app package;
                        // when the id is 0 or not found it stays null, while bag and the other
                        // views are still returned.
                        int contentId = coordinator.getResources().getIdentifier("content", "id", packageName);
                        if (contentId != 0) {
                            contentView = coordinator.findViewById(contentId);
                        }
                    }
                    return new BindingViews(bag, coordinator, contentView, composeView);
                }
            }
            return new BindingViews(null, null, null, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Object readDeclaredField(Class<?> type, Object target, String name)
            throws IllegalAccessException, NoSuchFieldException {
        // Only fields declared on the given class are searched, not inherited ones; a missing name
        // throws NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Returns the entry name of an app-defined view id, or null.
     */
    public static String resourceName(View view) {
        // The top byte of an app resource id is 0x7F. Example: 0x7F0A0012 is looked up, while a
        // framework id whose top byte is 0x01 gives null. A failed lookup also gives null.
        int id = view.getId();
        if (id != View.NO_ID && id >>> 24 == 0x7F) {
            try {
                return view.getResources().getResourceEntryName(id);
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    public Pair<List<?>, Integer> findSelectedIndexState(Object viewModel) {
        try {
            // StateFlow and its getValue are resolved through the view model's class loader on
            // each call; any missing piece returns null.
            ClassLoader cl = viewModel.getClass().getClassLoader();
            if (cl == null) {
                return null;
            }
            Class<?> stateFlowClass = MathUtil.findClass(cl, "kotlinx.coroutines.flow.StateFlow");
            if (stateFlowClass == null) {
                return null;
            }
            Method getValue = MathUtil.findMethod(stateFlowClass, "getValue");
            if (getValue == null) {
                return null;
            }
            Field stateFlowField = cachedStateField;
            if (stateFlowField == null) {
                // First call only: from the view model class upward, the first StateFlow field
                // whose current value passes findStateFlowListInfo is chosen. A null field, a
                // throwing getValue or a value without the list shape moves on to the next field.
                Class<?> current = viewModel.getClass();
                while (current != null && !current.equals(Object.class)) {
                    for (Field f : current.getDeclaredFields()) {
                        if (stateFlowClass.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            Object sf = f.get(viewModel);
                            if (sf != null) {
                                Object maybeState = null;
                                try {
                                    maybeState = getValue.invoke(sf);
                                } catch (Throwable ignored) {
                                }
                                if (maybeState != null && findStateFlowListInfo(maybeState) != null) {
                                    stateFlowField = f;
                                    break;
                                }
                            }
                        }
                    }
                    if (stateFlowField != null) {
                        break;
                    }
                    current = current.getSuperclass();
                }
                if (stateFlowField == null) {
                    return null;
                }
                // Cached once found and reused for every later call and view model.
                cachedStateField = stateFlowField;
            }

            Object stateFlow = stateFlowField.get(viewModel);
            if (stateFlow == null) {
                return null;
            }
            Object state = getValue.invoke(stateFlow);
            if (state == null) {
                return null;
            }
            // Two fields are found once and cached: the first holds an object on the state, the
            // second holds the list inside that object.
            Pair<Field, Field> listPair = cachedListAccessor;
            if (listPair == null) {
                listPair = findStateFlowListInfo(state);
                if (listPair == null) {
                    return null;
                }
                cachedListAccessor = listPair;
            }

            Object listHolder = listPair.component1().get(state);
            if (listHolder == null) {
                return null;
            }
            Object listObj = listPair.component2().get(listHolder);
            List<?> list = listObj instanceof List<?> ? (List<?>) listObj : null;
            // A non-List value or an empty list returns null, so callers never get a tab list of
            // length zero.
            if (list == null || list.isEmpty()) {
                return null;
            }

            // Searched until a field is found; a failed search stores nothing, so it runs again on
            // the next call.
            Field selectedField = selectedFlagField;
            if (selectedField == null) {
                Object sampleItem = list.isEmpty() ? null : list.get(0);
                Field candidate = null;
                if (sampleItem != null) {
                    // Prefer the boolean "e" flag when exactly one item has it set.
                    try {
                        Field flagE = sampleItem.getClass().getDeclaredField("e");
                        if (Intrinsics.areEqual(flagE.getType(), Boolean.TYPE)) {
                            flagE.setAccessible(true);
                            // Counts the items whose e is true; with exactly one, e is chosen.
                            // Example: two flagged items leave e unused, and the general search
                            // below runs.
                            int trueCount = 0;
                            for (Object item : list) {
                                if (item != null && flagE.getBoolean(item) && ++trueCount < 0) {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                            if (trueCount == 1) {
                                candidate = flagE;
                            }
                        }
                    } catch (NoSuchFieldException ignored) {
                    }
                    // Falls back to the first boolean field, in declaration order, that is true on
                    // exactly one item. Example: five tabs where field a is true on all and field
                    // b only on the third gives b.
                    if (candidate == null) {
                        for (Field f : sampleItem.getClass().getDeclaredFields()) {
                            if (Intrinsics.areEqual(f.getType(), Boolean.TYPE)) {
                                f.setAccessible(true);
                                int trueCount = 0;
                                for (Object item : list) {
                                    if (item == null) {
                                        continue;
                                    }
                                    boolean value = f.getBoolean(item);
                                    if (value) {
                                        trueCount++;
                                        if (trueCount < 0) {
                                            throw new ArithmeticException("Count overflow has happened.");
                                        }
                                    }
                                }
                                if (trueCount == 1) {
                                    candidate = f;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (candidate != null) {
                    selectedFlagField = candidate;
                    selectedField = candidate;
                }
            }

            // With no flag field, or no flagged item, the index falls back to 0. Example: the flag
            // true on index 2 of 5 returns (list, 2).
            int selectedIndex = -1;
            if (selectedField != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Object item = list.get(i);
                    if (item != null && selectedField.getBoolean(item)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            int index = selectedIndex >= 0 ? selectedIndex : 0;
            return new Pair<>(list, index);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finds a state field holding a short list whose items carry at least three boolean flags.
     */
    public static Pair<Field, Field> findStateFlowListInfo(Object state) throws IllegalAccessException {
        // Only the state's own declared fields are searched; primitive and String fields are
        // skipped, as are null values.
        for (Field f : state.getClass().getDeclaredFields()) {
            Class<?> type = f.getType();
            if (type.isPrimitive() || Intrinsics.areEqual(type, String.class)) {
                continue;
            }
            f.setAccessible(true);
            Object holder = f.get(state);
            if (holder == null) {
                continue;
            }
            for (Field inner : holder.getClass().getDeclaredFields()) {
                if (!List.class.isAssignableFrom(inner.getType())) {
                    continue;
                }
                inner.setAccessible(true);
                Object value = inner.get(holder);
                List<?> list = value instanceof List<?> ? (List<?>) value : null;
                if (list == null) {
                    continue;
                }
                int size = list.size();
                // The list must have 2 to 8 items, its first item must be non-null, and that
                // item's class must declare at least three boolean fields of its own; inherited
                // fields are not counted. Example: a five-item list whose items declare three
                // boolean fields matches.
                if (size < 2 || size >= 9) {
                    continue;
                }
                Object item = list.isEmpty() ? null : list.get(0);
                if (item == null) {
                    continue;
                }
                int boolCount = 0;
                for (Field itemField : item.getClass().getDeclaredFields()) {
                    if (Intrinsics.areEqual(itemField.getType(), Boolean.TYPE)) {
                        boolCount++;
                    }
                }
                if (boolCount >= 3) {
                    return new Pair<>(f, inner);
                }
            }
        }
        return null;
    }

    public String describeView(View view, int depth) {
        // Depth 0 and 1 list their children, depth 2 shows only the name and anything deeper gives
        // an empty string. The result reads Name#id(child,child) and describes at most the first
        // four children, with no marker for the rest since the limit passed is −1.
        if (depth > 2) {
            return "";
        }
        String idName = resourceName(view);
        String suffix = idName != null ? "#" + idName : "";
        String base = view.getClass().getSimpleName() + suffix;
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0 && depth != 2) {
            int childCount = ((ViewGroup) view).getChildCount();
            int limit = Math.min(childCount, 4);
            String childDesc = CollectionsKt.joinToString(
                    RangesKt.until(0, limit),
                    ",",
                    "",
                    "",
                    -1,
                    "...",
                    new ChildIndexMapper(this, view, depth)
            );
            return base + "(" + childDesc + ")";
        }
        return base;
    }

    private boolean isDescendantOf(View view, ViewGroup viewGroup) {
        // The walk starts at the view's parent, so a view never counts as its own descendant; it
        // climbs until a parent is not a View, such as the view root.
        if (view == null || viewGroup == null) {
            return false;
        }
        ViewParent current = view.getParent();
        while (current instanceof View) {
            View currentView = (View) current;
            if (currentView == viewGroup) {
                return true;
            }
            current = currentView.getParent();
        }
        return false;
    }

    /**
     * Gives tall scrolling containers that reach under the bar enough bottom padding to clear it.
     */
    public void adjustScrollPadding(View contentView, ViewGroup root, int contentHeight, int bottomPx, int depth) {
        // Recursion stops past depth 8, and only visible ViewGroups are considered.
        if (depth > 8) {
            return;
        }
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            ViewGroup group = child instanceof ViewGroup ? (ViewGroup) child : null;
            if (group == null || group.getVisibility() != View.VISIBLE) {
                continue;
            }
            // The test is on the full class name: containing RecyclerView or NestedScrollView, or
            // ending in ScrollView or ListView.
            boolean isScrollContainer = StringsKt.contains(group.getClass().getName(), "RecyclerView", false)
                    || StringsKt.contains(group.getClass().getName(), "NestedScrollView", false)
                    || group.getClass().getName().endsWith("ScrollView")
                    || group.getClass().getName().endsWith("ListView");
            // A container qualifies when it can scroll either way or is at least 55% of
            // contentHeight tall. Example: contentHeight 2000 needs a height of 1100. Groups that
            // do not qualify are searched one level deeper; qualifying ones are not descended
            // into.
            boolean isScrollable = isScrollContainer
                    && (group.canScrollVertically(1)
                    || group.canScrollVertically(-1)
                    || group.getHeight() >= MathUtil.roundToInt(contentHeight * 0.55f));
            if (!isScrollable) {
                adjustScrollPadding(contentView, group, contentHeight, bottomPx, depth + 1);
                continue;
            }
            // The bottom edge is converted to content-view coordinates by adding the top of each
            // ancestor below contentView; if contentView is not an ancestor, the loop runs to the
            // root.
            int bottom = group.getBottom();
            ViewParent p = group.getParent();
            while (p instanceof View && p != contentView) {
                View view = (View) p;
                bottom += view.getTop();
                p = view.getParent();
            }
            // Only containers reaching into the last bottomPx pixels, and not scrollable
            // horizontally, are padded. Example: contentHeight 2000 and bottomPx 200 pad a
            // container ending at 1900 and skip one ending at 1700.
            if (bottom < contentHeight - bottomPx || group.canScrollHorizontally(1)) {
                continue;
            }
            Map<View, Integer> baseline = baselineBottomPaddings;
            // The first bottom padding seen is remembered per view, so later runs start from it
            // instead of stacking. Example: baseline 30 and bottomPx 200 give 200; a later
            // bottomPx of 20 gives back 30.
            Integer base = baseline.get(group);
            if (base == null) {
                base = group.getPaddingBottom();
                baseline.put(group, base);
            }
            int desired = Math.max(base, bottomPx);
            if (group.getPaddingBottom() != desired || group.getClipToPadding()) {
                // With clipToPadding off, content still draws inside the padded area while the
                // padding lets the last item scroll clear of the bar.
                group.setClipToPadding(false);
                group.setPadding(group.getPaddingLeft(), group.getPaddingTop(), group.getPaddingRight(), desired);
            }
        }
    }

    public void deoptimizeMethod(Method method) {
        // Accepts null and swallows failures, so callers can pass a lookup result straight in, and
        // a failed deoptimization never stops hook installation.
        if (method == null) {
            return;
        }
        try {
            xposed.deoptimize(method);
        } catch (Throwable ignored) {
        }
    }

    public int selectedTabIndex(View tabHost) {
        // The first visible tab whose isSelected is true; 0 when none is selected or no tab is
        // found.
        List<View> tabs = visibleTabs(tabHost);
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            if (tabs.get(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    public int tabCount(View rootView) {
        // Example: a container whose four children are all GONE gives 4; no container or an empty
        // one gives 5.
        List<View> tabs = visibleTabs(rootView);
        if (!tabs.isEmpty()) {
            return tabs.size();
        }
        ViewGroup container = findTabContainer(rootView);
        return (container != null && container.getChildCount() > 0) ? container.getChildCount() : 5;
    }

    public int resolveTabIndex(View rootView, View tabView, int explicitIndex) {
        // Tries, in order, the position of tabView among visible tabs, then explicitIndex as a raw
        // child index mapped to its visible position, then the selected tab. With no visible tabs,
        // a non-negative explicitIndex is returned unchanged.
        List<View> tabs = visibleTabs(rootView);
        if (tabs.isEmpty()) {
            return explicitIndex >= 0 ? explicitIndex : 0;
        }
        if (tabView != null) {
            int index = tabs.indexOf(tabView);
            if (index >= 0) {
                return index;
            }
        }
        ViewGroup container = findTabContainer(rootView);
        // Example: children A, B (GONE) and C with explicitIndex 2 pick C, whose visible index is
        // 1.
        if (container != null && explicitIndex >= 0 && explicitIndex < container.getChildCount()) {
            View child = container.getChildAt(explicitIndex);
            if (child != null) {
                int idx = tabs.indexOf(child);
                if (idx >= 0) {
                    return idx;
                }
            }
        }
        return selectedTabIndex(rootView);
    }

    public List<View> visibleTabs(View rootView) {
        ViewGroup container = findTabContainer(rootView);
        if (container == null || container.getChildCount() <= 0) {
            return Collections.emptyList();
        }
        List<View> visible = new ArrayList<>(container.getChildCount());
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            // INVISIBLE children stay in the list; only GONE ones are left out, so indices match
            // the slots that take up space.
            if (child != null && child.getVisibility() != View.GONE) {
                visible.add(child);
            }
        }
        return visible;
    }

    public LinearLayout findTabContainer(View rootView) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        return findHorizontalLinearLayout(this, (ViewGroup) rootView, 1);
    }

    public boolean triggerTabClick(int index, ClassLoader loader, Object tabHostInstance)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // Searched once and cached: the first public void method with a single interface parameter
        // outside java. and android., named k1 or with a name of at most three characters.
        Method method = clickTabMethod;
        if (method == null) {
            for (Method candidate : tabHostInstance.getClass().getMethods()) {
                if (candidate.getParameterCount() != 1 || !Intrinsics.areEqual(candidate.getReturnType(), Void.TYPE)) {
                    continue;
                }
                Class<?> param = candidate.getParameterTypes()[0];
                if (!param.isInterface()) {
                    continue;
                }
                String paramName = param.getName();
                if (paramName.startsWith("java.") || paramName.startsWith("android.")) {
                    continue;
                }
                if (Intrinsics.areEqual(candidate.getName(), "k1") || candidate.getName().length() <= 3) {
                    method = candidate;
                    break;
                }
            }
            if (method == null) {
                return false;
            }
            method.setAccessible(true);
            clickTabMethod = method;
        }

        // The action must fit the chosen method's single parameter type.
        Class<?> actionClass = method.getParameterTypes()[0];
        Constructor<?> ctor = clickActionConstructor;
        if (ctor == null) {
            // The action class is loaded by the literal name z7k and used only if it implements
            // that parameter type and has an (int) constructor; a miss stores nothing, so the
            // search repeats next time.
            Class<?> clickClass = null;
            try {
                clickClass = Class.forName("z7k", false, loader);
            } catch (Throwable ignored) {
            }
            if (clickClass != null && actionClass.isAssignableFrom(clickClass)) {
                try {
                    Constructor<?> declared = clickClass.getDeclaredConstructor(Integer.TYPE);
                    declared.setAccessible(true);
                    ctor = declared;
                } catch (Throwable ignored) {
                }
            }
            if (ctor == null) {
                return false;
            }
            clickActionConstructor = ctor;
        }

        Object action = ctor.newInstance(index);
        // The action's toString must contain BottomTabClickAction( before anything is invoked;
        // otherwise false is returned. Exceptions from the constructor or the invoked method reach
        // the caller.
        if (StringsKt.contains(action.toString(), "BottomTabClickAction(", false)) {
            method.invoke(tabHostInstance, action);
            return true;
        }
        return false;
    }

    public boolean isPublishState(Object state) {
        if (state == null) {
            return false;
        }
        // toString is tried first and decides when it contains isPublish=true or isPublish=false;
        // a throwing toString falls through to the field.
        String repr;
        try {
            repr = state.toString();
        } catch (Throwable ignored) {
            repr = null;
        }
        if (repr != null) {
            if (StringsKt.contains(repr, "isPublish=true", false)) {
                return true;
            }
            if (StringsKt.contains(repr, "isPublish=false", false)) {
                return false;
            }
        }
        // Field n is used only when it is a boolean and is cached once found; a missing or
        // non-boolean n gives false and is searched again next call. A failed read also gives
        // false.
        Field fieldN = publishFlagField;
        if (fieldN == null) {
            Field candidate = null;
            try {
                candidate = state.getClass().getDeclaredField("n");
                if (Intrinsics.areEqual(candidate.getType(), Boolean.TYPE)) {
                    candidate.setAccessible(true);
                } else {
                    candidate = null;
                }
            } catch (NoSuchFieldException ignored) {
            }
            if (candidate == null) {
                return false;
            }
            fieldN = candidate;
            publishFlagField = candidate;
        }

        boolean value;
        try {
            value = fieldN.getBoolean(state);
        } catch (Throwable ignored) {
            value = false;
        }
        return value;
    }

    /** Rethrows any throwable without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not,
        // propagates unwrapped. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t), so the compiler sees that path end.
        throw (T) thrown;
    }

    /** How {@link #styleChildren} treats one child of the bottom bar. */
    private enum HomeChildStyleState {
        /**
         * Despite the name, the view only gets GONE, alpha 0, no background and, for an ImageView,
         * no image; it stays in its parent.
         */
        RemoveFromTree,
        Hide,
        TransparentGroup,
        ContainerBackground,
        Untouched
    }
}
