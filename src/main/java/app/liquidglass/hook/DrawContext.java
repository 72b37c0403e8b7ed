/*
 * Value holder for the tab bar view to update and the bar's width, height and divider threshold,
 * which the draw hooks use to classify rects. Floats are compared with Float.compare, so NaN
 * equals NaN and 0.0 differs from -0.0. hashCode uses Float.hashCode to match that.
 */
package app.liquidglass.hook;

import app.glass.effects.LiquidGlassTabBar;

import java.util.Objects;

public final class DrawContext {
    public final LiquidGlassTabBar pillLayout;
    public final float barWidth;
    public final float barHeight;
    public final float maxDividerPx;

    public DrawContext(LiquidGlassTabBar pillLayout, float barWidth, float barHeight, float maxDividerPx) {
        this.pillLayout = pillLayout; this.barWidth = barWidth; this.barHeight = barHeight; this.maxDividerPx = maxDividerPx;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DrawContext)) return false;
        DrawContext that = (DrawContext) other;
        return Objects.equals(pillLayout, that.pillLayout)
            && Float.compare(barWidth, that.barWidth) == 0
            && Float.compare(barHeight, that.barHeight) == 0
            && Float.compare(maxDividerPx, that.maxDividerPx) == 0;
    }

    @Override
    public int hashCode() {
        // pillLayout must be non-null here, because its hashCode is called directly without a null
        // check.
        int result = pillLayout.hashCode();
        result = result * 31 + Float.hashCode(barWidth);
        result = result * 31 + Float.hashCode(barHeight);
        result = result * 31 + Float.hashCode(maxDividerPx);
        return result;
    }

    @Override
    public String toString() {
        return "DrawContext(pillLayout=" + pillLayout + ", barWidth=" + barWidth + ", barHeight=" + barHeight + ", maxDividerPx=" + maxDividerPx + ")";
    }
}
