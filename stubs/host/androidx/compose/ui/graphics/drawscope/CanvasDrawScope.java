// Stand-in for Compose's CanvasDrawScope (draws on a Compose Canvas), for the module's lookups.
package androidx.compose.ui.graphics.drawscope;

import androidx.compose.ui.graphics.Canvas;
import androidx.compose.ui.graphics.Paint;

public final class CanvasDrawScope implements ContentDrawScope {
    private final Canvas canvas;
    private final float width;
    private final float height;
    private final Runnable content;

    public CanvasDrawScope(Canvas canvas, float width, float height, Runnable content) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        this.content = content;
    }

    @Override
    public long getSize() {
        return (long) Float.floatToRawIntBits(width) << 32 | (Float.floatToRawIntBits(height) & 0xFFFFFFFFL);
    }

    @Override
    public void drawRect(long color) {
        // Always fills the whole area, unlike Compose's drawRect, which takes a top-left and a
        // size.
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0f, 0f, width, height, paint);
    }

    @Override
    public void drawContent() {
        content.run();
    }
}
