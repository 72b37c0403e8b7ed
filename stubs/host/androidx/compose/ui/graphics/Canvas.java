// Stand-in for Compose's Canvas interface, for the module's lookups.
package androidx.compose.ui.graphics;

public interface Canvas {
    void drawRect(float left, float top, float right, float bottom, Paint paint);
}
