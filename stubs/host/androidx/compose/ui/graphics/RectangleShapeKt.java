// Stand-in for Compose's RectangleShapeKt (the rectangle shape), for the module's lookups.
package androidx.compose.ui.graphics;

public final class RectangleShapeKt {
    private static final Shape RectangleShape = new Shape() { };

    public static Shape getRectangleShape() {
        return RectangleShape;
    }
}
