/*
 * Runs the module end to end against the app classes on the test classpath. StandInFramework loads
 * XposedEntry, onPackageLoaded installs the hooks, and HomeFrameFragment then builds its compose
 * home, which the hooks wrap in a LiquidGlassTabBar. home installs the hooks and shows a page,
 * while show only builds and lays out a page, so the recreation test calls show again without
 * reinstalling anything. The tests cover wrapping and indicator sync, release of an old page's
 * views, drag switching with and without the click-action class, suppressed bar drawing with
 * colour detection, and the rebuilt garb colours.
 */
package app.liquidglass.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.RectangleShapeKt;

import app.glass.effects.LiquidGlassTabBar;

import com.bilibili.compose.theme.GarbInfo;

import io.github.synedex.bililiquidglass.XposedEntry;
import io.github.synedex.bililiquidglass.config.GlassConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import standin.framework.StandInFramework;
import tv.danmaku.bili.BiliContext;
import tv.danmaku.bili.home.components.bottomtab.BottomTabComponent;
import tv.danmaku.bili.home.components.bottomtab.BottomTabGarbUi;
import tv.danmaku.bili.home.components.bottomtab.WindowAwareComposeView;
import tv.danmaku.bili.home.page.HomeFrameFragment;
import tv.danmaku.bili.khome.vm.HomeFrameViewModel;

/** The module's compose-home jobs: the stand-in framework loads XposedEntry into the stand-in video app's compose home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeHomeJobsTest {
    private StandInFramework fw;
    private XposedEntry entry;
    private Activity activity;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        fw = new StandInFramework();
        // The first loaded module is the entry; a later test reloads its config through it.
        entry = (XposedEntry) fw.loadModules(getClass().getClassLoader()).get(0);
        // setup drives the activity through create, start and resume, so content can be set on it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private HomeFrameFragment home(ClassLoader appLoader, Bundle saved) {
        // The hooks resolve app classes through the given loader, so a loader that hides a class
        // changes which paths they can take.
        fw.onPackageLoaded("tv.danmaku.bili", appLoader);
        return show(saved);
    }

    /** The app shows its compose home (again, when the page is recreated). */
    private HomeFrameFragment show(Bundle saved) {
        HomeFrameFragment fragment = new HomeFrameFragment();
        View root = fragment.onCreateView(activity);
        activity.setContentView(root);
        fragment.onViewCreated(root, saved);
        // Idling runs the work that the page and the hooks posted to the main looper, before the
        // page is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // 1080 x 1920 px is the 360 x 640 dp screen at the xxhdpi factor of 3.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return fragment;
    }

    private static LiquidGlassTabBar bar(BottomTabComponent component) {
        // The bar is found as the compose view's parent, since wrapping puts it between that view
        // and its old parent.
        return (LiquidGlassTabBar) component.bag.composeView.getParent();
    }

    private static int selected(HomeFrameViewModel viewModel) {
        // Index of the first tab whose e flag is set, or -1 when none is set.
        for (int i = 0; i < viewModel.tabs().size(); i++) if (viewModel.tabs().get(i).e) return i;
        return -1;
    }

    private static void drag(View bar, int fromSlot, int toSlot) {
        float y = bar.getHeight() / 2f;
        // Slot centres on a five-way split: on a 1080 px bar, slot 3 is at 1080 x 3.5 / 5 = 756.
        float from = bar.getWidth() * (fromSlot + 0.5f) / 5, to = bar.getWidth() * (toSlot + 0.5f) / 5;
        long t = SystemClock.uptimeMillis();
        // Down, a move halfway, a move onto the target and then up, all stamped with the same
        // time.
        float[][] events = {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, (from + to) / 2},
                {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}};
        for (float[] e : events) {
            MotionEvent event = MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static Bitmap draw(View view) {
        // Draws the view in software at its laid-out size into a fresh bitmap for pixel checks.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void wrapsComposeTabHostAndFollowsViewModel() {
        Bundle saved = new Bundle();
        // Saved tab 4 must reach the pill without any touch.
        saved.putInt("tab", 4);
        HomeFrameFragment fragment = home(getClass().getClassLoader(), saved);
        LiquidGlassTabBar bar = bar(fragment.bottomTab);
        assertSame(fragment.bottomTab.parent, bar.getParent());
        // The bar is 58 dp tall, which is 58 x 3 = 174 px at this density.
        assertEquals(Math.round(58f * 3), bar.getLayoutParams().height);
        assertEquals(4, bar.pillView.lastSegment);
        assertEquals(5, bar.pillView.segmentCount);
        assertSame(fragment, ((ComposeDragSwitch) bar.getOnTabDragSelectedListener()).owner);
        // The render method (b) re-syncs the indicator whenever the view model recomposes the bar.
        fragment.viewModel.selectTab(3);
        assertEquals(3, bar.pillView.lastSegment);

        // BottomTabComponent's Bundle method wraps on its own, through its bag.
        FrameLayout page = BiliContext.homePage(new BiliContext(activity));
        BottomTabComponent component = new BottomTabComponent(page, new HomeFrameViewModel());
        // a(null) builds the component's view with no saved state.
        component.a(null);
        assertSame(page, bar(component).getParent());
        component.viewModel.selectTab(1);
        assertEquals(1, bar(component).pillView.lastSegment);
    }

    @Test
    public void recreatedHomeLetsTheOldBarAndComposeViewGo() throws Exception {
        HomeFrameFragment fragment = home(getClass().getClassLoader(), null);
        // The helper is reached through the drag listener, so its maps can still be checked after
        // the first page is gone.
        GlassHelper helper = ((ComposeDragSwitch) bar(fragment.bottomTab).getOnTabDragSelectedListener()).helper;
        // Only a weak reference is kept, so the test itself does not hold the old compose view.
        WeakReference<View> oldComposeView = new WeakReference<>(fragment.bottomTab.bag.composeView);
        // Destroying the activity and building a new one recreates the page, and show reuses the
        // hooks already installed.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        fragment = show(null);
        // The old feed's first scroll-bar fade waits 1.2 s; once it has run, only leaks hold the old page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Up to 20 collections with 10 ms pauses give the collector its chance; a view still
        // reachable after that is being held by something.
        for (int i = 0; i < 20 && oldComposeView.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(oldComposeView.get());
        // The helper's registries keep only the new compose view, so the entries for the old one
        // have been dropped.
        assertEquals(Collections.singleton(fragment.bottomTab.bag.composeView), new HashSet<>(helper.composeHelper.registeredComposeViews.keySet()));
        assertEquals(Collections.singleton(fragment.bottomTab.bag.composeView), new HashSet<>(helper.glassBars.keySet()));
    }

    @Test
    public void dragSwitchesThroughClickActionAndSnapsBackOtherwise() {
        HomeFrameFragment fragment = home(getClass().getClassLoader(), null);
        LiquidGlassTabBar bar = bar(fragment.bottomTab);
        // Dragging from slot 0 to slot 3 goes through the click action, which selects tab 3 in the
        // view model at once.
        drag(bar, 0, 3);
        assertEquals(3, selected(fragment.viewModel));
        // After 60 ms of looper time the pill also shows segment 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(3, bar.pillView.lastSegment);

        // Publish slot, current slot and out-of-range slots leave the view model and snap back.
        drag(bar, 3, 2);
        assertEquals(3, bar.pillView.lastSegment);
        // Dropping on slot 3, the current tab, changes nothing.
        drag(bar, 1, 3);
        // Indexes 7 and -1 lie outside the five tabs and are ignored.
        bar.getOnTabDragSelectedListener().invoke(7);
        bar.getOnTabDragSelectedListener().invoke(-1);
        // Idling runs anything these drops posted before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, selected(fragment.viewModel));
        assertEquals(3, bar.pillView.lastSegment);
    }

    @Test
    public void withoutClickActionTapsTheSlot() {
        // A loader that fails on z7k hides that class from the hooks, so a drag has to fall back
        // to tapping the slot.
        ClassLoader noClickAction = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.equals("z7k")) throw new ClassNotFoundException(name);
                return super.loadClass(name, resolve);
            }
        };
        HomeFrameFragment fragment = home(noClickAction, null);
        LiquidGlassTabBar bar = bar(fragment.bottomTab);
        drag(bar, 0, 4);
        // Right after the drag the selection is still 0; the tap has not landed yet.
        assertEquals(0, selected(fragment.viewModel));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // After 60 ms the tap has landed on slot 4.
        assertEquals(4, selected(fragment.viewModel));
        assertEquals(4, bar.pillView.lastSegment);
    }

    @Test
    public void suppressesBarBackgroundAndDividerAndTakesColour() {
        HomeFrameFragment fragment = home(getClass().getClassLoader(), null);
        LiquidGlassTabBar bar = bar(fragment.bottomTab);
        // A dark garb with base colour 0xFF202124 is set, and the bar is re-rendered through b.
        fragment.viewModel.garb = new GarbInfo("dark", 0xFF202124, 0xFFAAAAAA, 0xFF333333, 0xFFFF6699);
        fragment.bottomTab.b(fragment.bottomTab.bag.composeView.composition, 0);
        View tabHost = fragment.bottomTab.bag.composeView;
        Bitmap pixels = draw(tabHost);
        // Pixel value 0 is fully transparent, both at mid-height and on row 0 where the divider
        // would be.
        assertEquals(0, pixels.getPixel(2, tabHost.getHeight() / 2));
        assertEquals(0, pixels.getPixel(2, 0));
        // The background colour is still captured from the draw that was suppressed, and because
        // it is dark the night theme is set.
        assertEquals(0xFF202124, bar.getDetectedBaseBgColor());
        assertTrue(bar.nightTheme);

        // A compose view outside any registered bar draws its background and divider unchanged.
        WindowAwareComposeView other = new WindowAwareComposeView(activity);
        // Compose colours hold sRGB ARGB in the top 32 bits of a long, hence the shift by 32.
        other.composition.modifier = BackgroundKt.background(Modifier.Companion, 0xFF336699L << 32, RectangleShapeKt.getRectangleShape());
        other.composition.dividerColor = 0xFFFF0000L << 32;
        other.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(168, View.MeasureSpec.EXACTLY));
        other.layout(0, 0, 1080, 168);
        pixels = draw(other);
        // Row 84 is mid-height of the 168 px view.
        assertEquals(0xFF336699, pixels.getPixel(2, 84));
        assertEquals(0xFFFF0000, pixels.getPixel(2, 0));
        // Drawing another view leaves the bar's detected colour as it was.
        assertEquals(0xFF202124, bar.getDetectedBaseBgColor());
    }

    @Test
    public void rebuildsGarbColoursByDarknessUnlessDisabled() throws Exception {
        fw.onPackageLoaded("tv.danmaku.bili", getClass().getClassLoader());
        // The method is looked up by name on the loaded class and invoked statically with a
        // GarbInfo and an int.
        Method garbUi = Class.forName("mzo0").getMethod("a", GarbInfo.class, int.class);
        // For the dark garb, i and l take the garb's base colour, m, n and o get fixed values, and
        // p is emptied.
        BottomTabGarbUi dark = (BottomTabGarbUi) garbUi.invoke(null, new GarbInfo("dark", 0xFF202124, 0xFFAAAAAA, 0xFF333333, 0xFFFF6699), 0);
        assertEquals(0xFF202124L << 32, dark.i);
        assertEquals(0xFF202124L << 32, dark.l);
        assertEquals(0xA8FFFFFFL << 32, dark.m);
        assertEquals(0x5CEBF0F7L << 32, dark.n);
        assertEquals(0xFFFB7299L << 32, dark.o);
        assertEquals("", dark.p);
        // The light garb gets different fixed values for m, n and o.
        BottomTabGarbUi light = (BottomTabGarbUi) garbUi.invoke(null, new GarbInfo("light", 0xFFF6F7F8, 0xFF61666D, 0xFFE3E5E7, 0xFFFB7299), 0);
        assertEquals(0x6E3E4452L << 32, light.m);
        assertEquals(0x3E1E222BL << 32, light.n);
        assertEquals(0xFFFF80A6L << 32, light.o);

        // Disabling the module through remote preferences and reloading the config turns the
        // rebuild off.
        fw.getRemotePreferences(GlassConfig.PREF_GROUP).edit().putBoolean(GlassConfig.KEY_ENABLED, false).commit();
        XposedEntry.loadConfig(entry);
        BottomTabGarbUi unchanged = (BottomTabGarbUi) garbUi.invoke(null, new GarbInfo("dark", 0xFF202124, 0xFFAAAAAA, 0xFF333333, 0xFFFF6699), 0);
        // When disabled, the app's own values come through: m keeps the garb's second colour and p
        // its first argument.
        assertEquals(0xFFAAAAAAL << 32, unchanged.m);
        assertEquals("dark", unchanged.p);
    }
}
