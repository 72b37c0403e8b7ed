package app.glass.effects;

import util.MathUtil;
import kotlin.jvm.internal.Intrinsics;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import chip.ChipBackground;

/**
 * Supplies the view outline. Modes 0 and 1 read the corner fraction from the owner cast to
 * LiquidGlassTabBar; any other mode casts the view to Chip.
 */
public final class GlassOutlineProvider extends ViewOutlineProvider {
    public final int mode;
    public final View view;

    public GlassOutlineProvider(View view, int i) {
        this.mode = i;
        this.view = view;
    }

    public final void getOutline(View view, Outline outline) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(outline, "outline");
                int width = view.getWidth();
                int i = view.getHeight();
                // A zero-sized view leaves the outline untouched.
                if (width > 0 && i > 0) {
                    float f = (float) width;
                    float f2 = (float) i;
                    // The fraction is clamped to 0..1 of half the shorter side. Example: 200x60
                    // with fraction 0.5 gives 0.5 * 30 = 15px; fraction 1 gives a full 30px pill.
                    float clamp = MathUtil.clamp(((LiquidGlassTabBar) this.view).getConfig().getCornerRadiusFraction(), 0.0f, 1.0f);
                    float f3 = 0.0f;
                    if (!(f <= 0.0f) && !(f2 <= 0.0f)) {
                        float min = Math.min(f, f2) * 0.5f;
                        f3 = MathUtil.clamp(clamp * min, 0.0f, min);
                    }
                    outline.setRoundRect(0, 0, width, i, f3);
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(outline, "outline");
                int width2 = view.getWidth();
                int i2 = view.getHeight();
                if (width2 > 0 && i2 > 0) {
                    float f4 = (float) width2;
                    float f5 = (float) i2;
                    float clamp2 = MathUtil.clamp(((LiquidGlassTabBar) this.view).getConfig().getCornerRadiusFraction(), 0.0f, 1.0f);
                    float f6 = 0.0f;
                    if (!(f4 <= 0.0f) && !(f5 <= 0.0f)) {
                        float min2 = Math.min(f4, f5) * 0.5f;
                        f6 = MathUtil.clamp(clamp2 * min2, 0.0f, min2);
                    }
                    outline.setRoundRect(0, 0, width2, i2, f6);
                    return;
                }
                return;
            default:
                ChipBackground drawable = ((Chip) this.view).e;
                if (drawable != null) {
                    drawable.getOutline(outline);
                    return;
                } else {
                    outline.setAlpha(0.0f);
                    return;
                }
        }
    }
}
