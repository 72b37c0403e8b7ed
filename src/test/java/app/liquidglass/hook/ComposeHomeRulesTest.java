/*
 * Unit-tests the reflective rules the compose-home hooks rely on, using small local classes shaped
 * like the app's view model, canvases and hooked calls. GlassHelper is checked for finding the tab
 * list and the selected index, sending the click action and spotting the publish tab.
 * LiquidGlassHooker is checked for finding the canvas class and its rect method. DrawColorHook and
 * ThemeColorHook are checked for which draws they skip while a DrawContext is set. Call implements
 * the hook chain and records whether the original call was allowed to run.
 */
package app.liquidglass.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.AndroidCanvas;
import androidx.compose.ui.graphics.Canvas;
import androidx.compose.ui.graphics.Paint;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.node.DelegatableNode;

import app.glass.effects.LiquidGlassTabBar;
import app.hook.EntrySupplier;

import io.github.libxposed.api.XposedInterface;
import io.github.synedex.bililiquidglass.XposedEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.StateFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.framework.StandInFramework;
import tv.danmaku.bili.home.components.bottomtab.WindowAwareComposeView;
import tv.danmaku.bili.khome.vm.HomeFrameViewModel;

/** The rules the compose jobs rest on: view model reading, click action, publish test, draw hooks. */
@RunWith(RobolectricTestRunner.class)
public class ComposeHomeRulesTest {
    /**
     * A tab item with three booleans, so the selected-flag search has several candidates.
     */
    record Item(boolean c, boolean e, boolean n) {}
    record Tabs(List<Item> a) {}
    record State(Tabs a) {}
    /**
     * Has the same field name n as Item but as an int, to show that publish detection reads only a
     * boolean.
     */
    record IntFlag(int n) {}

    /**
     * A view-model shape whose StateFlow field holds a value that nests the item list two records
     * deep.
     */
    static final class Vm {
        final StateFlow<State> state;

        Vm(List<Item> items) {
            State current = new State(new Tabs(items));
            // The flow always returns the one snapshot built here.
            state = () -> current;
        }
    }

    /**
     * Has a click-style method taking a Function0, but no StateFlow.
     */
    static final class OtherActionVm {
        public void k1(Function0<?> action) {
        }
    }

    /**
     * Both methods take four floats and a paint slot, yet findDrawRectMethod accepts neither.
     */
    static class OvalCanvas {
        void drawOval(float l, float t, float r, float b, Object paint) {}
        void fillRect(float l, float t, float r, float b, String paint) {}
    }

    /**
     * A rect method with another name, whose Object parameter can take a Paint.
     */
    static class RectCanvas {
        void fillRect(float l, float t, float r, float b, Object paint) {}
    }

    /**
     * A Surface is reachable only through HolderView.holder.surface, which exercises the field
     * search in findCanvasClass.
     */
    interface Surface {}
    static final class SurfaceImpl implements Surface {}
    static final class Holder { final Surface surface = new SurfaceImpl(); }
    static final class HolderView extends FrameLayout {
        final Holder holder = new Holder();

        HolderView(Context context) {
            super(context);
        }
    }

    /** A hooked call: records whether the original ran. */
    static final class Call implements XposedInterface.Chain {
        final Object self;
        final Object[] args;
        boolean proceeded;

        Call(Object self, Object... args) {
            this.self = self;
            this.args = args;
        }

        /**
         * proceed only marks that the original ran, and returns null.
         */
        @Override public Object proceed() { proceeded = true; return null; }
        @Override public Object getArg(int index) { return args[index]; }
        @Override public Object getThisObject() { return self; }
    }

    private StandInFramework fw;
    private XposedEntry entry;

    @Before
    public void setUp() throws Exception {
        fw = new StandInFramework();
        entry = (XposedEntry) fw.loadModules(getClass().getClassLoader()).get(0);
    }

    private GlassHelper helper() {
        // Builds a new helper on every call.
        return new GlassHelper(entry, new EntrySupplier(entry, 0));
    }

    @Test
    public void findSelectedIndexStateReadsTheTabListAndItsSelectedFlag() {
        GlassHelper helper = helper();
        HomeFrameViewModel vm = new HomeFrameViewModel();
        vm.selectTab(3);
        // The pair holds the tab list object itself and the selected index.
        assertSame(vm.tabs(), helper.findSelectedIndexState(vm).getFirst());
        assertEquals(3, (int) helper.findSelectedIndexState(vm).getSecond());
        // The flag found first is kept; with no tab selected the index is 0.
        for (HomeFrameViewModel.Tab tab : vm.tabs()) tab.e = false;
        assertEquals(0, (int) helper.findSelectedIndexState(vm).getSecond());
        // Without a unique e flag, the first boolean set on exactly one item is taken.
        Vm noUniqueE = new Vm(List.of(new Item(false, true, false), new Item(true, true, false), new Item(false, false, false)));
        // e is set on items 0 and 1, so it is not unique; c is set only on item 1, giving index 1.
        assertEquals(1, (int) helper().findSelectedIndexState(noUniqueE).getSecond());
        // A list is a tab list only with 2 to 8 items; no StateFlow gives null too.
        assertNull(helper().findSelectedIndexState(new Vm(Collections.nCopies(9, new Item(false, true, false)))));
        // A single item is below the lower bound of 2.
        assertNull(helper().findSelectedIndexState(new Vm(List.of(new Item(false, true, false)))));
        assertNull(helper().findSelectedIndexState(new OtherActionVm()));
    }

    @Test
    public void triggerTabClickSendsClickActionOnlyWhereItFits() throws Exception {
        HomeFrameViewModel vm = new HomeFrameViewModel();
        // Clicking tab 4 on the real view model returns true and sets that tab's e flag.
        assertTrue(helper().triggerTabClick(4, getClass().getClassLoader(), vm));
        assertTrue(vm.tabs().get(4).e);
        // A click method whose action type the click action does not implement is left uncalled.
        assertFalse(helper().triggerTabClick(1, getClass().getClassLoader(), new OtherActionVm()));
        // An empty tab list gets no click.
        assertFalse(helper().triggerTabClick(1, getClass().getClassLoader(), new Vm(new ArrayList<>())));
    }

    @Test
    public void isPublishStateReadsTextFirstThenFlagN() {
        GlassHelper helper = helper();
        List<HomeFrameViewModel.Tab> tabs = new HomeFrameViewModel().tabs();
        // Tab 2 of the default list is the publish tab.
        assertTrue(helper.isPublishState(tabs.get(2)));
        assertFalse(helper.isPublishState(tabs.get(0)));
        assertFalse(helper.isPublishState(null));
        // Item has no text, so the n flag decides.
        assertTrue(helper.isPublishState(new Item(false, false, true)));
        assertFalse(helper.isPublishState(new Item(false, false, false)));
        // An int n is not taken as the flag.
        assertFalse(helper().isPublishState(new IntFlag(1)));
    }

    @Test
    public void drawRectMethodAndCanvasClassAreFound() throws Exception {
        // AndroidCanvas declares drawRect with four floats and a Paint, and that method is
        // returned.
        assertEquals(AndroidCanvas.class.getDeclaredMethod("drawRect", float.class, float.class, float.class, float.class, Paint.class),
                LiquidGlassHooker.findDrawRectMethod(AndroidCanvas.class, Paint.class));
        // RectCanvas has no drawRect, yet its fillRect with an Object last parameter is accepted.
        assertEquals(RectCanvas.class.getDeclaredMethod("fillRect", float.class, float.class, float.class, float.class, Object.class),
                LiquidGlassHooker.findDrawRectMethod(RectCanvas.class, Paint.class));
        assertNull(LiquidGlassHooker.findDrawRectMethod(OvalCanvas.class, Paint.class));

        Context context = RuntimeEnvironment.getApplication();
        // For a compose view, the Canvas type resolves to AndroidCanvas.
        assertEquals(AndroidCanvas.class, LiquidGlassHooker.findCanvasClass(new WindowAwareComposeView(context), Canvas.class));
        // Neither named class fits: the view's fields are searched for a holder of one.
        assertEquals(SurfaceImpl.class, LiquidGlassHooker.findCanvasClass(new HolderView(context), Surface.class));
        // A plain FrameLayout holds no Surface, which gives null.
        assertNull(LiquidGlassHooker.findCanvasClass(new FrameLayout(context), Surface.class));
    }

    private static boolean drawRect(DrawColorHook hook, float l, float t, float r, float b, int color) {
        Paint paint = new Paint();
        // The paint colour is set as a Compose long, with ARGB in the top 32 bits.
        paint.setColor((long) color << 32);
        Call call = new Call(null, l, t, r, b, paint);
        hook.intercept(call);
        return call.proceeded;
    }

    @Test
    public void drawColorHookSkipsBarAndDividerRectsOnly() {
        LiquidGlassHooker hooker = new LiquidGlassHooker(entry);
        LiquidGlassTabBar bar = new LiquidGlassTabBar(RuntimeEnvironment.getApplication());
        DrawColorHook hook = new DrawColorHook(0, hooker);
        // With no DrawContext set, even a bar-sized rect is drawn.
        assertTrue(drawRect(hook, 0, 0, 1000, 150, 0xFF202124));
        hooker.currentDrawContext.set(new DrawContext(bar, 1000f, 150f, 7.5f));
        // The 900 x 120 rect at alpha 0x30 is skipped, but its colour is too faint to record, so
        // the detected colour stays at its white default.
        assertFalse(drawRect(hook, 2, 2, 902, 122, 0x30202124));
        assertEquals(0xFFFFFFFF, bar.getDetectedBaseBgColor());
        // The full 1000 x 150 rect at alpha 0x80 is skipped, and its colour is recorded as opaque
        // 0xFF202124, which counts as dark.
        assertFalse(drawRect(hook, 0, 0, 1000, 150, 0x80202124));
        assertEquals(0xFF202124, bar.getDetectedBaseBgColor());
        assertTrue(bar.nightTheme);
        // A full-width rect 3 px tall is treated as the divider: it is skipped and leaves the
        // detected colour unchanged.
        assertFalse(drawRect(hook, 0, 0, 1000, 3, 0xFFFFFFFF));
        assertEquals(0xFF202124, bar.getDetectedBaseBgColor());
        // Off the corner, narrower than 90%, between divider and bar height, or under 0.25 px: drawn.
        assertTrue(drawRect(hook, 3, 0, 1003, 150, 0xFFFFFFFF));
        assertTrue(drawRect(hook, 0, 0, 899, 150, 0xFFFFFFFF));
        assertTrue(drawRect(hook, 0, 0, 1000, 50, 0xFFFFFFFF));
        assertTrue(drawRect(hook, 0, 0, 1000, 0.2f, 0xFFFFFFFF));
    }

    private boolean drawBackground(LiquidGlassHooker hooker, long color, float width, float height, int[] drawn) throws Exception {
        // A real background modifier node, whose private color field the hook reads by reflection.
        DelegatableNode node = BackgroundKt.background(Modifier.Companion, color, RectangleShapeKt.getRectangleShape()).create();
        Field colorField = node.getClass().getDeclaredField("color");
        colorField.setAccessible(true);
        // The hook calls getSize and drawContent through the framework's invokers.
        ThemeColorHook hook = new ThemeColorHook(hooker, fw.getInvoker(DrawScope.class.getDeclaredMethod("getSize")), colorField,
                fw.getInvoker(ContentDrawScope.class.getDeclaredMethod("drawContent")));
        // The draw scope reports the given size and counts each drawContent call in drawn[0].
        Call call = new Call(node, new CanvasDrawScope(null, width, height, () -> drawn[0]++));
        hook.intercept(call);
        return call.proceeded;
    }

    @Test
    public void themeColorHookDrawsOnlyContentForBarAndDividerSizes() throws Exception {
        LiquidGlassHooker hooker = new LiquidGlassHooker(entry);
        LiquidGlassTabBar bar = new LiquidGlassTabBar(RuntimeEnvironment.getApplication());
        hooker.currentDrawContext.set(new DrawContext(bar, 1000f, 150f, 7.5f));
        int[] drawn = new int[1];
        // Colours under alpha 64 or outside sRGB (colour space bits set) are not taken.
        assertFalse(drawBackground(hooker, 0x30202124L << 32, 1000, 150, drawn));
        assertFalse(drawBackground(hooker, 0xFF202124L << 32 | 5, 1000, 150, drawn));
        // Neither rejected colour replaced the white default.
        assertEquals(0xFFFFFFFF, bar.getDetectedBaseBgColor());
        // Height 120 counts as the bar: the colour is recorded and the night theme turns on.
        assertFalse(drawBackground(hooker, 0xFF202124L << 32, 1000, 120, drawn));
        assertEquals(0xFF202124, bar.getDetectedBaseBgColor());
        assertTrue(bar.nightTheme);
        // Height 3 is the divider: it is skipped without being recorded.
        assertFalse(drawBackground(hooker, 0xFFFFFFFFL << 32, 1000, 3, drawn));
        assertEquals(0xFF202124, bar.getDetectedBaseBgColor());
        // Each of the four skipped calls drew only the content.
        assertEquals(4, drawn[0]);
        // Height 50 and width 899 fit neither shape, so the original runs; here that does not call
        // drawContent, so the count stays at 4.
        assertTrue(drawBackground(hooker, 0xFFFFFFFFL << 32, 1000, 50, drawn));
        assertTrue(drawBackground(hooker, 0xFFFFFFFFL << 32, 899, 150, drawn));
        assertEquals(4, drawn[0]);
    }
}
