package app.liquidglass.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.glass.effects.LiquidGlassTabBar;

import com.bilibili.lib.homepage.widget.HomeTabPublishView;
import com.bilibili.lib.homepage.widget.TabHost;

import io.github.synedex.bililiquidglass.XposedEntry;
import io.github.synedex.bililiquidglass.config.GlassConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.framework.Hooks;
import standin.framework.StandInFramework;
import tv.danmaku.bili.BiliContext;
import tv.danmaku.bili.ui.main2.MainFragment;

/** The module's legacy-home jobs, started as the framework starts XposedEntry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyHomeJobsTest {
    /**
     * Created fresh in setUp; its remote preferences must be written before start so the module
     * reads them when the package loads.
     */
    private StandInFramework framework;
    private View page;
    /**
     * Set by showHome to the fragment's TabHost; it is replaced when the page is recreated.
     */
    private TabHost tabHost;
    /**
     * Set to the TabHost's parent only when that parent is a LiquidGlassTabBar, and to null
     * otherwise, which is how tests see that nothing was wrapped.
     */
    private LiquidGlassTabBar bar;
    private ActivityController<Activity> home;

    @Before
    public void setUp() {
        framework = new StandInFramework();
    }

    /**
     * Runs every task waiting on the main looper, including the work the hooks post after views
     * attach.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The framework's part for package pkg, then the app shows its legacy home. */
    private void start(String pkg) throws Exception {
        // Modules must be loaded before the package event, or no module would receive
        // onPackageLoaded.
        framework.loadModules(getClass().getClassLoader());
        framework.onPackageLoaded(pkg, getClass().getClassLoader());
        showHome();
    }

    /** The app shows its legacy home (again, when the page is recreated). */
    private void showHome() {
        home = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = home.get();
        MainFragment fragment = new MainFragment();
        page = fragment.onCreateView(activity);
        activity.setContentView(page);
        fragment.onViewCreated(page, null);
        // Wrapping happens in posted work, so the looper is drained before the TabHost's parent is
        // read.
        idle();
        tabHost = fragment.tabHost;
        bar = tabHost.getParent() instanceof LiquidGlassTabBar ? (LiquidGlassTabBar) tabHost.getParent() : null;
    }

    private GlassHelper helper() {
        // The bar's drag listener is a LegacyDragSwitch, and its helper field is the shared
        // GlassHelper that holds per-bar state.
        return ((LegacyDragSwitch) bar.getOnTabDragSelectedListener()).helper;
    }

    /**
     * Presses at the centre of segment fromTab, moves in eight 10 ms steps and releases at the
     * centre of toTab, on a bar split into five equal segments; for drag(0, 3), step 4 lands at
     * segment × (0.5 + 3 × 4 / 8) = 2.0 segments.
     */
    private void drag(int fromTab, int toTab) {
        float segment = bar.getWidth() / 5f, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, segment * (fromTab + 0.5f), y, 0));
        for (int i = 1; i <= 8; i++) {
            float x = segment * (fromTab + 0.5f + (toTab - fromTab) * i / 8f);
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, segment * (toTab + 0.5f), y, 0));
        idle();
    }

    @Test
    public void entryFromInitListHooksTheVideoAppWithTheRemoteConfig() throws Exception {
        // Written before start so the config the module reads at load carries the 70 dp height and
        // 10 dp margin.
        framework.getRemotePreferences(GlassConfig.PREF_GROUP).edit()
                .putFloat(GlassConfig.KEY_BAR_HEIGHT_DP, 70f).putFloat(GlassConfig.KEY_BOTTOM_MARGIN_DP, 10f).commit();
        start("tv.danmaku.bili");
        assertTrue(framework.modules.get(0) instanceof XposedEntry);
        assertTrue(framework.logs.contains("BiliLiquidGlass: Home hooks initialized (compose=true, legacy=true)"));
        // At xxhdpi the density is 3, so 70 dp gives 210 px and 10 dp gives 30 px.
        assertEquals(210, bar.getHeight());
        assertEquals(30, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).bottomMargin);
    }

    @Test
    public void disabledConfigOrOtherPackageInstallsNothing() throws Exception {
        // A package other than the target gets no hooks, no logs and no wrapped bar.
        start("com.example.other");
        assertTrue(framework.hooked.isEmpty() && framework.logs.isEmpty() && bar == null);

        framework = new StandInFramework();
        // With the enabled flag off, the target package logs exactly one skip line and installs no
        // hooks.
        framework.getRemotePreferences(GlassConfig.PREF_GROUP).edit().putBoolean(GlassConfig.KEY_ENABLED, false).commit();
        start("tv.danmaku.bili");
        assertEquals(Collections.singletonList("BiliLiquidGlass: Module disabled via preferences; skipping Home hooks."), framework.logs);
        assertTrue(framework.hooked.isEmpty() && bar == null);
    }

    @Test
    public void wrapsTheTabHostAndKeepsIndicatorAndStyleInSync() throws Exception {
        start("tv.danmaku.bili");
        assertEquals(View.GONE, tabHost.findViewById(BiliContext.id("tab_background")).getVisibility());
        assertEquals(View.GONE, tabHost.findViewById(BiliContext.id("bottom_tab_divider")).getVisibility());
        assertTrue(tabHost.getBackground() == null && tabHost.container.getBackground() == null);
        // With no skin set, the detected base colour is opaque white.
        assertEquals(0xFFFFFFFF, bar.getDetectedBaseBgColor());
        assertEquals(0, bar.pillView.lastSegment);

        // Both the w and v selection paths move the pill to the chosen segment.
        tabHost.w(3, true);
        assertEquals(3, bar.pillView.lastSegment);
        tabHost.v(tabHost.container.getChildAt(4), 4, true);
        assertEquals(4, bar.pillView.lastSegment);
        // Replacing the tabs with four entries resizes the pill to four segments.
        tabHost.setTabs(Arrays.asList("首页", "+", "我的", "直播"));
        tabHost.w(2, false);
        assertEquals(4, bar.pillView.segmentCount);
        assertEquals(2, bar.pillView.lastSegment);

        // A dark skin turns the glass to night, and a later pass (here w) keeps it.
        tabHost.barColor = 0xFF202124;
        tabHost.r();
        tabHost.w(0, false);
        assertTrue(bar.nightTheme);
        assertEquals(0xFF202124, bar.getDetectedBaseBgColor());

        HomeTabPublishView publish = (HomeTabPublishView) tabHost.container.getChildAt(1);
        // After the publish view restyles itself, its background must be the drawable the helper
        // keeps for that view, so the app's own colours do not stay in place.
        publish.f(0xFF00FF00, 0xFF0000FF, 4f);
        View publishBg = publish.findViewById(BiliContext.id("publish_bg"));
        assertSame(helper().publishBgDrawables.get(publishBg), publishBg.getBackground());
        // All of these passes must reuse the one wrapped bar; a second "Wrapped" log line would
        // mean the TabHost was wrapped again.
        assertEquals(1, framework.logs.stream().filter(l -> l.contains("Wrapped Legacy TabHost")).count());
    }

    @Test
    public void recreatedHomeLetsTheOldBarAndTabHostGo() throws Exception {
        start("tv.danmaku.bili");
        // Taken before recreation, so the check below shows that this same shared helper dropped
        // the old bar.
        GlassHelper helper = helper();
        WeakReference<View> oldTabHost = new WeakReference<>(tabHost);
        home.pause().stop().destroy();
        showHome();
        // The old feed's first scroll-bar fade waits 1.2 s; once it has run, only leaks hold the old page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Garbage collection is not guaranteed to run on request, so it is tried up to 20 times,
        // with 10 ms pauses, until the weak reference clears.
        for (int i = 0; i < 20 && oldTabHost.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(oldTabHost.get());
        // The helper's bar map must now hold only the new TabHost, not the old one.
        assertEquals(Collections.singleton(tabHost), new HashSet<>(helper.glassBars.keySet()));
    }

    @Test
    public void draggingThePillSwitchesTabsButNeverToPublish() throws Exception {
        start("tv.danmaku.bili");
        drag(0, 3);
        assertEquals(3, tabHost.selected);
        assertEquals(3, bar.pillView.lastSegment);

        // The drop on segment 2 is undone, and both the selection and the pill stay on 3.
        drag(3, 2);
        assertEquals(3, tabHost.selected);
        assertEquals(3, bar.pillView.lastSegment);

        // An index past the tabs is ignored.
        bar.getOnTabDragSelectedListener().invoke(7);
        assertEquals(3, tabHost.selected);

        // A tab without a click listener is switched through w(index, true).
        tabHost.container.getChildAt(1).setOnClickListener(null);
        drag(3, 1);
        assertEquals(1, tabHost.selected);
        assertEquals(1, bar.pillView.lastSegment);
    }

    @Test
    public void feedGetsBarPaddingOnceWithoutClipping() throws Exception {
        start("tv.danmaku.bili");
        FrameLayout content = page.findViewById(BiliContext.id("content"));
        View feed = content.getChildAt(0);
        // The default bar is 58 dp tall with a 12 dp bottom margin, which is (58 + 12) × 3 = 210
        // px at density 3; clipping is turned off so content scrolls under the glass.
        assertEquals((58 + 12) * 3, feed.getPaddingBottom());
        assertFalse(((ViewGroup) feed).getClipToPadding());

        // Adding a child and laying out again must not add the padding a second time.
        content.addView(new View(page.getContext()));
        content.requestLayout();
        idle();
        assertEquals((58 + 12) * 3, feed.getPaddingBottom());
    }

    @Test
    public void invalidationScrollAndLayoutRerenderTheGlassUntilDetached() throws Exception {
        start("tv.danmaku.bili");
        FrameLayout content = page.findViewById(BiliContext.id("content"));
        Method onDescendantInvalidated = ViewGroup.class.getDeclaredMethod("onDescendantInvalidated", View.class, View.class);
        ViewTreeObserver window = page.getViewTreeObserver();
        // Run before the first check, so listeners that the hooks hold only weakly would already
        // be gone and make it fail.
        System.gc();
        // Content invalidation, scrolling and layout changes re-render the glass, but the bar's
        // own invalidation does not, so the bar cannot re-render itself in a loop.
        assertEquals(Arrays.asList(true, false, true, true), rerenders(content, onDescendantInvalidated, window));

        ((ViewGroup) page.getParent()).removeView(page);
        // Detaching the page must drop every invalidation target, after which none of the four
        // events re-renders the glass.
        assertTrue(helper().hookManager.invalidationTargets.isEmpty());
        assertEquals(Arrays.asList(false, false, false, false), rerenders(content, onDescendantInvalidated, window));
    }

    /** Whether the glass re-renders on: content invalidation, bar invalidation, a scroll, a content layout change. */
    private List<Boolean> rerenders(FrameLayout content, Method onDescendantInvalidated, ViewTreeObserver window) {
        List<Boolean> result = new ArrayList<>();
        // The invalidation events go through Hooks.call, so installed hooks run before the
        // original method is invoked.
        Runnable[] events = {
                () -> Hooks.call(page, onDescendantInvalidated, new Object[]{content, content.getChildAt(0)}, (t, a) -> onDescendantInvalidated.invoke(t, a)),
                () -> Hooks.call(page, onDescendantInvalidated, new Object[]{bar, bar}, (t, a) -> onDescendantInvalidated.invoke(t, a)),
                () -> ReflectionHelpers.callInstanceMethod(window, "dispatchOnScrollChanged"),
                () -> content.layout(0, 0, content.getWidth(), content.getHeight() - result.size()),
        };
        for (Runnable event : events) {
            // The flag is cleared before each event, so each result reflects only that one event.
            shadowOf(bar.backdropView).clearWasInvalidated();
            event.run();
            result.add(shadowOf(bar.backdropView).wasInvalidated());
        }
        return result;
    }
}
