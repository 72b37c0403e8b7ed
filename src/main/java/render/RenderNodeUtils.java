/*
 * Static wrappers over RenderNode position and display-list calls.
 */
package render;

import android.graphics.RenderNode;

/**
 * RenderNode calls (API 29+) used by the glass renderers.
 */
public final class RenderNodeUtils {
    private RenderNodeUtils() {
    }

    public static void setBounds(RenderNode node, int width, int height) {
        // The node is placed at the origin, so width and height are also its right and bottom.
        node.setPosition(0, 0, width, height);
    }

    public static void setBounds(RenderNode node, int left, int top, int right, int bottom) {
        // The coordinates are the node's left, top, right and bottom edges.
        node.setPosition(left, top, right, bottom);
    }

    /**
     * Drops the recorded display list so the next frame records afresh.
     */
    public static void reset(RenderNode node) {
        node.discardDisplayList();
    }
}
