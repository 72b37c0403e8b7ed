/*
 * Renders the settings app's live preview on native graphics at density 2 and probes pixels and
 * pill state. In openPreview the Choreographer is paused, so each idle step delivers at most one
 * frame. apply rebuilds the config with only corner, pill, glow, rim highlight and night varied.
 * touch sends events straight to the glass bar. render draws through a RenderNode into a hardware
 * bitmap and copies it to a readable one. Coordinates in the asserts are preview pixels, and the
 * bar spans x 32 to 648 and y 300 to 416.
 */
package app.glass.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.HardwareRenderer;
import android.graphics.RenderNode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.glass.update.GlassTabBar;
import io.github.synedex.bililiquidglass.config.GlassConfig;
import io.github.synedex.bililiquidglass.ui.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The glass bar's drawing and pill on the settings app's live preview (density 2: bar 616x116 at 32,300 in the preview). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class GlassBarJobsTest {
    /**
     * Taken from a freshly resumed MainActivity before each test.
     */
    private GlassTabBar preview;

    @Before
    public void openPreview() {
        // The preview's idle scroll posts itself every frame: unpaused, each frame advances the
        // clock and idling never ends. Paused, one idle step delivers one frame.
        ShadowChoreographer.setPaused(true);
        preview = Robolectric.buildActivity(MainActivity.class).setup().get().previewWidget;
        // 100 ms of idling lets the preview lay out and settle before each test.
        idle(100);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Each idle step delivers one animation frame. */
    static void frames(int count) {
        // 16 ms per step matches one frame at 60 Hz.
        for (int frame = 0; frame < count; frame++) idle(16);
    }

    /** Draws through a RenderNode, the hardware path RuntimeShader and RenderEffect need. */
    static Bitmap render(View view) {
        RenderNode node = new RenderNode("test");
        node.setPosition(0, 0, view.getWidth(), view.getHeight());
        view.draw(node.beginRecording());
        node.endRecording();
        // getPixel cannot read a hardware bitmap, so it is copied to ARGB_8888 first.
        return HardwareRenderer.createHardwareBitmap(node, view.getWidth(), view.getHeight())
                .copy(Bitmap.Config.ARGB_8888, false);
    }

    static int sum(int color) {
        // Summing the channels gives a rough brightness for comparing darker and lighter pixels.
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    private void apply(float corner, boolean pill, boolean touchGlow, float highlight, boolean night) {
        preview.applyConfig(new GlassConfig().copy(true, 58f, 16f, 12f, corner, 6f, 22f, 28f, 1.45f, true,
                true, highlight, 0.27f, 0.14f, pill, touchGlow, true), night);
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y 58 is half of the bar's 116 px height, so every touch lands on its middle row.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 58f, 0);
        preview.glassBar.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void barDrawsGlassShadowAndRimInBothThemesAndCornerFractions() {
        // The bar's top edge sits at y 300 in the preview.
        assertEquals(300f, preview.glassBar.getY(), 0f);
        for (boolean night : new boolean[] {false, true}) {
            for (float corner : new float[] {0.2f, 1f}) {
                apply(corner, false, false, 0.5f, night);
                Bitmap glass = render(preview);
                Bitmap cards = render(preview.backdrop);
                // The same frame with highlight 0 isolates the rim's contribution.
                apply(corner, false, false, 0f, night);
                Bitmap noRim = render(preview);
                String at = (night ? "night " : "day ") + corner;
                // Tinted, blurred glass over the cards; the rim sheen along the top edge.
                assertNotEquals(at, cards.getPixel(280, 312), glass.getPixel(280, 312));
                // x 52 is 20 px in from the bar's left edge. With corner 1 the probe moves to x
                // 332, near the middle of the top edge.
                int rimX = corner < 1f ? 52 : 332;
                assertNotEquals(at, noRim.getPixel(rimX, 301), glass.getPixel(rimX, 301));
                // The shadow darkens the cards below the bar and leaves no hole at its corners.
                assertTrue(at, sum(glass.getPixel(340, 419)) < sum(cards.getPixel(340, 419)));
                // (40, 306) lies just inside the bar's top-left corner. Alpha 255 there means the
                // shadow leaves no hole.
                assertEquals(at, 255, Color.alpha(glass.getPixel(40, 306)));
            }
        }
    }

    @Test
    public void pillFollowsDragDwellsSpringsAndGlows() {
        LiquidGlassTabBar bar = preview.glassBar;
        GlassIndicatorView pill = bar.pillView;
        // The down at x 71 is followed by a move to x 100, which starts the drag.
        touch(MotionEvent.ACTION_DOWN, 71f);
        touch(MotionEvent.ACTION_MOVE, 100f);
        assertTrue(bar.dragging);
        touch(MotionEvent.ACTION_MOVE, 426f);
        // Inset 12 px, track 592 px, five segments: x 426 is 414 / 592 * 5 - 0.5 segments in.
        assertEquals(414f / 592f * 5f - 0.5f, pill.position, 1e-4f);
        render(bar);
        // While dragging, the pill is stretched beyond 1.1 segment widths: 1.1 * 118.4 ≈ 130.2 px.
        assertTrue(pill.pillBounds.width() > 1.1f * 592f / 5f);
        idle(200);
        // After a 200 ms dwell, position 2.997 selects index 3, and the pill stays under the
        // finger.
        assertEquals(3, preview.selectedIndex);
        assertEquals(414f / 592f * 5f - 0.5f, pill.position, 1e-4f);

        // The touch glow and the pill draw only when enabled; with the pill off, drawing keeps it hidden.
        apply(1f, true, false, 0.5f, false);
        Bitmap plain = render(preview);
        apply(1f, true, true, 0.5f, false);
        Bitmap glowing = render(preview);
        apply(1f, false, true, 0.5f, false);
        Bitmap noPill = render(preview);
        assertEquals(View.GONE, pill.getVisibility());
        // (400, 318) is near the finger, and it is brighter with the glow on.
        assertTrue(sum(glowing.getPixel(400, 318)) > sum(plain.getPixel(400, 318)));
        // x 458 is the finger's x 426 plus the bar's 32 px offset, so the pill is drawn there.
        assertNotEquals(noPill.getPixel(458, 315), glowing.getPixel(458, 315));
        // The pill and glow are turned back on so the release below animates them.
        apply(1f, true, true, 0.5f, false);

        // Release at x 545: 533 / 592 * 5 - 0.5 ≈ 4.002, which rounds to index 4.
        touch(MotionEvent.ACTION_UP, 545f);
        assertEquals(4, preview.selectedIndex);
        // The spring steps by real time, at least 4 ms a frame.
        for (int frame = 0; frame < 1000 && pill.animating; frame++) frames(1);
        assertFalse(pill.animating);
        // Once settled, the pill rests exactly on index 4, with no leftover press.
        assertEquals(4f, pill.position, 0f);
        assertEquals(0f, pill.pressAmount, 0f);
        render(bar);
        // The settled pill is one segment wide: 592 / 5 = 118.4 px.
        assertEquals(592f / 5f, pill.pillBounds.width(), 1e-3f);
    }

    @Test
    public void idleBackdropScrollStopsWhileTheBackdropIsDragged() {
        long now = SystemClock.uptimeMillis();
        float start = preview.backdrop.scrollOffset;
        frames(3);
        float idleScrolled = preview.backdrop.scrollOffset;
        // Idle scroll moves 0.6 * 2 = 1.2 px a frame, so three frames add 3.6 px.
        assertEquals(start + 3 * 0.6f * 2f, idleScrolled, 1e-3f);
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300f, 100f, 0));
        frames(3);
        // With a finger down, the frames add no scroll.
        assertEquals(idleScrolled, preview.backdrop.scrollOffset, 0f);
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300f, 60f, 0));
        // Moving the finger from y 100 to y 60 drags the backdrop by 40 px.
        assertEquals(idleScrolled + 40f, preview.backdrop.scrollOffset, 1e-3f);
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300f, 60f, 0));
        frames(3);
        // After release, idle scrolling resumes at 1.2 px a frame on top of the dragged offset.
        assertEquals(idleScrolled + 40f + 3 * 0.6f * 2f, preview.backdrop.scrollOffset, 1e-3f);
    }
}
