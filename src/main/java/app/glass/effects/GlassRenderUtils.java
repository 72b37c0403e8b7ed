/*
 * Static helpers over platform APIs that need API 29 or higher. They cover a named RenderNode for
 * the composite layer, Paint blend-mode setters for CLEAR, PLUS and reset, and wrappers around
 * View.saveAttributeDataForStyleable for a CoordinatorLayout and a RecyclerView.
 */
package app.glass.effects;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlendMode;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

public abstract class GlassRenderUtils {
    public static RenderNode createCompositeNode() {
        return new RenderNode("LiquidGlassBarComposite");
    }

    public static void clearBlend(Paint paint) {
        paint.setBlendMode(BlendMode.CLEAR);
    }

    public static void saveCoordinatorAttributes(CoordinatorLayout layout,
                                                  Context context,
                                                  int[] attributeSet,
                                                  AttributeSet attrs,
                                                  TypedArray a) {
        // The CoordinatorLayout wrapper always passes the fixed default style attribute
        // 2130903345, while the RecyclerView wrapper takes it from the caller; both pass 0 as the
        // default style resource.
        layout.saveAttributeDataForStyleable(context, attributeSet, attrs, a, 2130903345, 0);
    }

    public static void saveRecyclerAttributes(RecyclerView recyclerView,
                                              Context context,
                                              int[] attributeSet,
                                              AttributeSet attrs,
                                              TypedArray a,
                                              int defStyleAttr) {
        recyclerView.saveAttributeDataForStyleable(context, attributeSet, attrs, a, defStyleAttr, 0);
    }

    public static void plusBlend(Paint paint) {
        paint.setBlendMode(BlendMode.PLUS);
    }

    /**
     * Null removes any blend mode, returning the paint to its default source-over drawing.
     */
    public static void resetBlend(Paint paint) {
        paint.setBlendMode(null);
    }
}
