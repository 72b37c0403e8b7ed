// Stand-in for Compose's AndroidCanvas (the Compose Canvas over an android.graphics.Canvas), for the module's lookups.
package androidx.compose.ui.graphics;

import java.lang.reflect.Method;

import standin.framework.Hooks;

public final class AndroidCanvas implements Canvas {
    private static final Method DRAW_RECT = Hooks.method(AndroidCanvas.class, "drawRect",
            float.class, float.class, float.class, float.class, Paint.class);

    private final android.graphics.Canvas internalCanvas;

    public AndroidCanvas(android.graphics.Canvas internalCanvas) {
        this.internalCanvas = internalCanvas;
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        Hooks.call(this, DRAW_RECT, new Object[]{left, top, right, bottom, paint}, (t, a) -> {
            internalCanvas.drawRect((Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], ((Paint) a[4]).internalPaint);
            return null;
        });
    }
}
