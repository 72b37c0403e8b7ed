/*
 * Supplies view outlines for clipping, with the shape chosen by mode. GlassView uses mode 0 and
 * GlassIndicatorView uses mode 1. Both give the outlined view a rounded rectangle whose radius is
 * the owner LiquidGlassTabBar's corner fraction of half the shorter side. Any other mode copies
 * the outline of a Chip's ChipBackground. The owner comes from the view field, while sizes come
 * from the view passed to getOutline.
 */
package app.glass.effects;

import util.MathUtil;
import kotlin.jvm.internal.Intrinsics;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import chip.ChipBackground;

public final class GlassOutlineProvider extends ViewOutlineProvider {
    /**
     * Modes 0 and 1 need view to be a LiquidGlassTabBar, and any other mode needs a Chip, or the
     * cast in getOutline throws.
     */
    public final int mode;
    public final View view;

    public GlassOutlineProvider(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    public final void getOutline(View view, Outline outline) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(outline, "outline");
                int width = view.getWidth();
                int height = view.getHeight();
                // A zero-sized view leaves the outline unchanged.
                if (width > 0 && height > 0) {
                    float w = (float) width;
                    float h = (float) height;
                    float fraction = MathUtil.clamp(((LiquidGlassTabBar) this.view).getConfig().getCornerRadiusFraction(), 0.0f, 1.0f);
                    float radius = 0.0f;
                    if (!(w <= 0.0f) && !(h <= 0.0f)) {
                        float maxRadius = Math.min(w, h) * 0.5f;
                        // Example: 300 × 60 with fraction 0.5 gives maxRadius 30 and radius 15; a
                        // fraction above 1 is first clamped to 1, which gives a full pill.
                        radius = MathUtil.clamp(fraction * maxRadius, 0.0f, maxRadius);
                    }
                    outline.setRoundRect(0, 0, width, height, radius);
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(outline, "outline");
                int pillWidth = view.getWidth();
                int pillHeight = view.getHeight();
                if (pillWidth > 0 && pillHeight > 0) {
                    float pillW = (float) pillWidth;
                    float pillH = (float) pillHeight;
                    float pillFraction = MathUtil.clamp(((LiquidGlassTabBar) this.view).getConfig().getCornerRadiusFraction(), 0.0f, 1.0f);
                    float pillRadius = 0.0f;
                    if (!(pillW <= 0.0f) && !(pillH <= 0.0f)) {
                        float pillMaxRadius = Math.min(pillW, pillH) * 0.5f;
                        pillRadius = MathUtil.clamp(pillFraction * pillMaxRadius, 0.0f, pillMaxRadius);
                    }
                    outline.setRoundRect(0, 0, pillWidth, pillHeight, pillRadius);
                    return;
                }
                return;
            default:
                ChipBackground drawable = ((Chip) this.view).e;
                if (drawable != null) {
                    drawable.getOutline(outline);
                    return;
                } else {
                    // With no drawable, the outline alpha is set to 0.
                    outline.setAlpha(0.0f);
                    return;
                }
        }
    }
}
