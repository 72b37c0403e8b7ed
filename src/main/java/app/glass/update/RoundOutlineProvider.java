/*
 * Gives a view a rounded-rectangle outline covering its full current width and height, with a
 * fixed corner radius in pixels. GlassTabBar uses it together with clipToOutline to round its
 * corners.
 */
package app.glass.update;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import kotlin.jvm.internal.Intrinsics;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final float radius;

    public RoundOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(outline, "outline");
        // The size is read on each call, so a recomputed outline follows the view's new bounds.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radius);
    }
}
