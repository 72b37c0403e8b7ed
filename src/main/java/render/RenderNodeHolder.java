/*
 * Pairs a named RenderNode with an int key that starts at 0. Kind 1 names the node
 * LiquidGlassShadow, and any other kind LiquidGlassNode.
 */
package render;

import android.graphics.RenderNode;

/**
 * A reusable RenderNode with the key of what it last recorded; kind 1 is the tab bar's shadow.
 */
public final class RenderNodeHolder {
    public final RenderNode node;
    public int key;

    public RenderNodeHolder(int kind) {
        this.node = new RenderNode(kind == 1 ? "LiquidGlassShadow" : "LiquidGlassNode");
    }
}
