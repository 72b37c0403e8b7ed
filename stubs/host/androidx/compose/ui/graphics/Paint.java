// Stand-in for Compose's Paint (over an android.graphics.Paint), for the module's lookups.
package androidx.compose.ui.graphics;

public final class Paint {
    public final android.graphics.Paint internalPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    /** Takes a packed colour (ARGB in the upper 32 bits). */
    public void setColor(long color) {
        // Ignores the colour-space bits, unlike Compose's colour conversion.
        internalPaint.setColor((int) (color >>> 32));
    }
}
