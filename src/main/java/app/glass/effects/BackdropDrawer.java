/*
 * Records what lies behind the active indicator pill. GlassIndicatorView builds one per draw and
 * hands it to GlassRenderer.drawBackdrop as the backdrop callback. When invoked with a
 * RecordingCanvas, it fills the base colour and then draws the owner's backdrop GlassView and the
 * target bar, shifted so the pill's top-left sits at the canvas origin. Both drawings share one
 * save/restore pair, so the canvas ends with the transform it started with.
 */
package app.glass.effects;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.os.Build;
import android.view.View;

public final class BackdropDrawer implements Function1 {
    public final GlassIndicatorView indicator;
    public final LiquidGlassTabBar owner;

    public BackdropDrawer(LiquidGlassTabBar owner, GlassIndicatorView indicator) {
        this.owner = owner;
        this.indicator = indicator;
    }

    @Override
    public final Object invoke(Object obj) {
        RecordingCanvas recordingCanvas = (RecordingCanvas) obj;
        Intrinsics.checkNotNullParameter(recordingCanvas, "recCanvas");

        LiquidGlassTabBar owner = this.owner;
        GlassIndicatorView indicator = this.indicator;

        // Filled first so that any area the backdrop or bar leaves uncovered shows the detected
        // base colour instead of transparency.
        recordingCanvas.drawColor(owner.getDetectedBaseBgColor());

        int saveCount = recordingCanvas.save();
        // Pill bounds are in the indicator's coordinates. Shifting by their negated top-left makes
        // the region under the pill start at the origin. Example: pill left 120, top 8 puts
        // backdrop point (120, 8) at (0, 0).
        recordingCanvas.translate(-indicator.pillBounds.left, -indicator.pillBounds.top);

        GlassView backdropView = owner.backdropView;
        // The GlassView's recorded RenderNode is replayed only when it already holds a display
        // list and the canvas is hardware accelerated; otherwise the view draws itself directly.
        if (Build.VERSION.SDK_INT >= 29) {
            RenderNode node = backdropView.renderNode;
            if (node != null && node.hasDisplayList()) {
                if (Build.VERSION.SDK_INT >= 29) {
                    RenderNode nodeToDraw = backdropView.renderNode;
                    if (nodeToDraw != null && nodeToDraw.hasDisplayList() && recordingCanvas.isHardwareAccelerated()) {
                        recordingCanvas.drawRenderNode(nodeToDraw);
                    } else {
                        backdropView.draw(recordingCanvas);
                    }
                } else {
                    backdropView.draw(recordingCanvas);
                }
            } else {
                backdropView.draw(recordingCanvas);
            }
        } else {
            backdropView.getClass();
            backdropView.draw(recordingCanvas);
        }

        View targetBar = owner.getTargetBarView();
        // The bar is drawn only while visible with a nonzero size, and not when
        // invalidationSuppressed is already set, which blocks a nested draw of the bar during this
        // one.
        if (targetBar != null && !owner.invalidationSuppressed && targetBar.getVisibility() == View.VISIBLE && targetBar.getWidth() > 0 && targetBar.getHeight() > 0) {
            owner.invalidationSuppressed = true;
            try {
                int barCount = recordingCanvas.save();
                recordingCanvas.translate(targetBar.getX(), targetBar.getY());
                targetBar.draw(recordingCanvas);
                recordingCanvas.restoreToCount(barCount);
            } finally {
                // Cleared in finally so a throw inside draw cannot leave the flag set and block
                // every later bar draw.
                owner.invalidationSuppressed = false;
            }
        }

        recordingCanvas.restoreToCount(saveCount);
        return Unit.INSTANCE;
    }
}
