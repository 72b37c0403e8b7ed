/*
 * Reacts to layout changes with one of two actions chosen by id. Id 0 invalidates a
 * LiquidGlassTabBar's glass layers; any other id posts a CarouselRunnable for a
 * CarouselLayoutManager.
 */
package app.liquidglass.hook;

import android.view.View;

import app.glass.effects.LiquidGlassTabBar;
import anim.CarouselRunnable;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final int id;
    public final Object target;

    public LayoutChangeListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (id) {
            case 0:
                ((LiquidGlassTabBar) target).invalidateGlassLayers();
                return;
            default:
                CarouselLayoutManager mgr = (CarouselLayoutManager) target;
                // Work is posted only when an edge actually moved, so a layout pass with identical
                // bounds does nothing.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    view.post(new CarouselRunnable(13, mgr));
                }
                return;
        }
    }
}
