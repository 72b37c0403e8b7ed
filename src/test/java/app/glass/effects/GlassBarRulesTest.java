/*
 * Pins the tab bar's indicator and touch rules on a laid-out LiquidGlassTabBar that has a plain
 * View attached as its tab row. Before each test, layOut wraps the bar in a FrameLayout that
 * records requestDisallowInterceptTouchEvent, copies every event the row receives and collects
 * each index passed to the drag-selected listener. Touches go in through the bar's
 * dispatchTouchEvent, so interception, drag start and forwarding to the row are exercised
 * together. The pill is read and poked directly through the bar's pillView field.
 */
package app.glass.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import io.github.synedex.bililiquidglass.config.GlassConfig;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A bar 412x58 px at density 1: the tab row is 400 px wide, the pill's track 400 px (inset 6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlassBarRulesTest {
    private LiquidGlassTabBar bar;
    private GlassIndicatorView pill;
    /**
     * Copies of every event the tab row received, in order, made with MotionEvent.obtain so later
     * assertions read the values as they were dispatched.
     */
    private final List<MotionEvent> rowEvents = new ArrayList<>();
    /**
     * Each value the drag-selected listener received, in order.
     */
    private final List<Object> dropped = new ArrayList<>();
    /**
     * Last flag the bar passed to its parent's requestDisallowInterceptTouchEvent; it stays null
     * until the first call.
     */
    private Boolean parentDisallows;

    @Before
    public void layOut() {
        // The override only records the flag and never forwards it, so the assertions see exactly
        // what the bar asked for.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication()) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                parentDisallows = disallow;
            }
        };
        bar = new LiquidGlassTabBar(RuntimeEnvironment.getApplication());
        pill = bar.pillView;
        View row = new View(RuntimeEnvironment.getApplication());
        row.setOnTouchListener((v, e) -> rowEvents.add(MotionEvent.obtain(e)));
        bar.attachBarView(row);
        // The listener is a Kotlin function type, so it must return Unit.INSTANCE.
        bar.setOnTabDragSelectedListener(index -> {
            dropped.add(index);
            return Unit.INSTANCE;
        });
        // Measuring and laying out at exactly 412 x 58 gives the geometry the class comment
        // assumes; without this pass the bar would have no size to split into segments.
        parent.addView(bar, 412, 58);
        parent.measure(View.MeasureSpec.makeMeasureSpec(412, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(58, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 412, 58);
    }

    /**
     * Builds a fresh event stamped with the current uptime, sends it through the bar's dispatch
     * and returns whether the bar handled it.
     */
    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void updateIndicatorPositionClampsAndAnimatesOnlyOnChange() {
        // Index 9 with 12 tabs: the count is clamped to at most 8 and the index to count - 1 = 7,
        // and this change starts the animation.
        bar.updateIndicatorPosition(9, 12);
        assertEquals(8, pill.segmentCount);
        assertEquals(7, pill.lastSegment);
        assertTrue(pill.animating);
        // Reset by hand so the next call shows whether an unchanged state restarts it.
        pill.animating = false;
        // 7 of 8 is the state already set, so nothing animates.
        bar.updateIndicatorPosition(7, 8);
        assertFalse(pill.animating);
        // A negative index and a zero count clamp to 1 segment at index 0.
        bar.updateIndicatorPosition(-3, 0);
        assertEquals(1, pill.segmentCount);
        assertEquals(0, pill.lastSegment);
    }

    @Test
    public void segmentMathsMapTheTrackToFiveSegments() {
        // Continuous position: the centre of segment 2 at x = 6 + 200; truncated segment indices.
        assertEquals(2f, pill.updatePosition(206f, 29f, 6f), 0f);
        assertEquals(2f, pill.position, 0f);
        // With five segments each is 80 px wide: (85 - 6) / 80 = 79/80, minus 0.5 to centre it,
        // while segmentAt truncates the same 79/80 to 0.
        assertEquals(79f / 80f - 0.5f, pill.updatePosition(85f, 29f, 6f), 1e-6f);
        assertEquals(0, pill.segmentAt(85f, 6f));
        assertEquals(2, pill.segmentAt(206f, 6f));
        // A point left of the track clamps to 0, and one far right clamps to the last segment, 4.
        assertEquals(0f, pill.updatePosition(-50f, 29f, 6f), 0f);
        assertEquals(0, pill.segmentAt(-50f, 6f));
        assertEquals(4f, pill.updatePosition(1000f, 29f, 6f), 0f);
        assertEquals(4, pill.segmentAt(1000f, 6f));
        // Velocity is read right after the position jumped from 0 to 4 in the previous call.
        assertEquals(10f, pill.velocity, 0f);
        // With a single segment, every x maps to 0.
        pill.segmentCount = 1;
        assertEquals(0, pill.segmentAt(300f, 6f));
    }

    @Test
    public void tryDispatchTabClickTapsTheSegmentCentre() {
        // Index 2 of 4: the 400 px row splits into 100 px slots, so the tap lands at 2.5 x 100 =
        // 250 in row coordinates and at half the 58 px height, y = 29.
        assertTrue(bar.tryDispatchTabClick(2, 4));
        assertEquals(2, rowEvents.size());
        assertEquals(250f, rowEvents.get(0).getX(), 0f);
        assertEquals(29f, rowEvents.get(1).getY(), 0f);
        // The two events of one tap are stamped 18 ms apart.
        assertEquals(18L, rowEvents.get(1).getEventTime() - rowEvents.get(0).getEventTime());
        // 12 tabs clamp to 8 slots of 50 px, so slot 7's centre is 7.5 x 50 = 375.
        assertTrue(bar.tryDispatchTabClick(7, 12));
        assertEquals(375f, rowEvents.get(2).getX(), 0f);
        // An index at or past the count, or a negative one, sends nothing, so only the four events
        // from the two accepted taps remain.
        assertFalse(bar.tryDispatchTabClick(4, 4));
        assertFalse(bar.tryDispatchTabClick(-1, 4));
        assertEquals(4, rowEvents.size());
    }

    @Test
    public void dragStartsOnSidewaysMotionAndVerticalMotionGoesToTheScroll() {
        // Touch slop 16 px here: mostly vertical past the slop scrolls; sideways past 0.65 slop drags.
        touch(MotionEvent.ACTION_DOWN, 100f, 29f);
        // A down inside the bar first asks the parent not to intercept.
        assertTrue(parentDisallows);
        // dy 21 is past the 16 px slop and larger than dx 2, so the bar hands the gesture to the
        // scroll and releases the parent.
        touch(MotionEvent.ACTION_MOVE, 102f, 50f);
        assertTrue(bar.scrollIntercepted);
        assertFalse(parentDisallows);
        // Once the scroll has the gesture, later sideways motion starts no drag.
        touch(MotionEvent.ACTION_MOVE, 140f, 40f);
        assertFalse(bar.dragging);
        touch(MotionEvent.ACTION_UP, 140f, 40f);

        touch(MotionEvent.ACTION_DOWN, 100f, 29f);
        // dx 10 is under 0.65 x 16 = 10.4, so no drag starts yet.
        touch(MotionEvent.ACTION_MOVE, 110f, 29f);
        assertFalse(bar.dragging);
        // Cleared so that the first event the row gets once the drag starts sits at index 0.
        rowEvents.clear();
        // dx 11 passes 10.4: the drag starts, the parent is blocked again and the row is sent
        // ACTION_CANCEL.
        touch(MotionEvent.ACTION_MOVE, 111f, 30f);
        assertTrue(bar.dragging);
        assertTrue(parentDisallows);
        assertEquals(MotionEvent.ACTION_CANCEL, rowEvents.get(0).getAction());
        // Dropping at x 330 gives (330 - 6) / 80 = 4.05, which truncates to segment 4; it is
        // reported once to the listener and kept as the pill's segment.
        assertTrue(touch(MotionEvent.ACTION_UP, 330f, 29f));
        assertEquals(List.of(4), dropped);
        assertEquals(4, pill.lastSegment);
        // The drag consumes the up, so the cancel is the only event the row saw.
        assertEquals(1, rowEvents.size());

        // Without the active pill the same motion stays with the children.
        bar.setConfig(new GlassConfig().copy(true, 58f, 16f, 12f, 1f, 6f, 22f, 28f, 1.45f, true, true,
                0.5f, 0.27f, 0.14f, false, true, true));
        touch(MotionEvent.ACTION_DOWN, 100f, 29f);
        // 40 px sideways is far past 10.4 px, so only the changed config keeps this from becoming
        // a drag.
        touch(MotionEvent.ACTION_MOVE, 140f, 29f);
        assertFalse(bar.dragging);
        assertEquals(MotionEvent.ACTION_MOVE, rowEvents.get(rowEvents.size() - 1).getAction());
    }
}
