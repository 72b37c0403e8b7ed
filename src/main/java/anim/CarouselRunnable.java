/*
 * One Runnable class serves several posted tasks, with its kind and untyped target fixed at
 * construction, and run casts the target to match the kind. The preview and spring kinds repost
 * the same instance with postOnAnimation until they stop, so one object carries a whole animation.
 * The drag kind does its work once when it fires.
 */
package anim;

import app.glass.effects.GlassIndicatorView;
import app.glass.effects.LiquidGlassTabBar;
import app.glass.update.GlassTabBar;

import com.google.android.material.carousel.CarouselLayoutManager;

import util.MathUtil;

/**
 * Frame and delayed tasks, chosen by kind: 2 is the preview's idle backdrop scroll, 4 the tab bar's
 * drag dwell, 5 the indicator pill's spring, 13 a carousel layout refresh.
 */
public final class CarouselRunnable implements Runnable {
    public final int kind;
    /**
     * Its runtime type must match kind; a mismatch throws ClassCastException in run.
     */
    public final Object target;

    public CarouselRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every kind other than 2, 4 and 5 is treated as a carousel refresh.
        switch (kind) {
            case 2: {
                GlassTabBar preview = (GlassTabBar) target;
                // A finger on the preview owns the scroll; the tick is posted again on release.
                if (preview.dragging) return;
                // Moves the backdrop 0.6 dp per frame converted by density, for example 1.65 px at
                // 2.75. The glass layers are then invalidated so they redraw over the moved
                // content.
                preview.backdrop.scrollBy(0.6F * preview.density);
                preview.glassBar.invalidateGlassLayers();
                preview.postOnAnimation(this);
                return;
            }
            case 4: {
                LiquidGlassTabBar bar = (LiquidGlassTabBar) target;
                // The finger rested 150 ms in one segment: that segment is selected while the
                // drag goes on.
                if (bar.dragging && bar.dragIndex >= 0 && bar.onTabDragSelectedListener != null) {
                    bar.onTabDragSelectedListener.invoke(bar.dragIndex);
                }
                return;
            }
            case 5:
                springIndicator((GlassIndicatorView) target);
                return;
            default:
                ((CarouselLayoutManager) target).refreshKeylineState();
        }
    }

    /**
     * One frame of a damped spring that carries position to lastSegment, and an ease of pressAmount
     * toward targetPress. While the owner drags, the finger sets the position and only the press
     * moves. The task posts itself until both settle.
     */
    private void springIndicator(GlassIndicatorView view) {
        long now = System.nanoTime();
        // Taking the later of the last frame and the animation start keeps the first frame of a
        // new run from counting the idle time before it.
        long last = Math.max(view.lastFrameNanos, view.animStartNanos);
        // The step is clamped to 4–50 ms, so after a stall the spring moves by at most one 50 ms
        // step. For example, a 200 ms gap counts as 0.05 s.
        float dt = MathUtil.clamp((now - last) / 1_000_000_000.0F, 0.004F, 0.05F);
        view.lastFrameNanos = now;
        boolean dragging = view.owner.dragging;
        float target = view.lastSegment;
        if (!dragging) {
            // Velocity is updated before position (semi-implicit Euler), with stiffness 260 and
            // damping 30. For example, 1 segment away at rest with dt 0.016, velocity becomes 4.16
            // and position moves about 0.067.
            view.velocity += (260.0F * (target - view.position) - 30.0F * view.velocity) * dt;
            view.position += view.velocity * dt;
        }
        // Exponential ease: each frame closes 14·dt of the remaining gap, capped at the whole gap;
        // at dt 0.016 that is 22.4%.
        view.pressAmount += (view.targetPress - view.pressAmount) * Math.min(1.0F, 14.0F * dt);
        boolean pressSettled = Math.abs(view.targetPress - view.pressAmount) < 0.005F;
        boolean positionSettled = dragging
                || (Math.abs(target - view.position) < 0.002F && Math.abs(view.velocity) < 0.02F);
        // Once both fall under their thresholds the values snap exactly to their targets, so no
        // small residue is left.
        if (pressSettled && positionSettled) {
            view.pressAmount = view.targetPress;
            if (!dragging) {
                view.position = target;
                view.velocity = 0.0F;
            }
            // Cleared only on this settled path, which is the one path that does not post again.
            view.animating = false;
            view.invalidate();
            return;
        }
        view.invalidate();
        view.postOnAnimation(this);
    }
}
