/*
 * Draws the owner's backdrop source view into a recording canvas, offset so the backdrop lines up
 * behind the owning LiquidGlassTabBar. The canvas is first filled with owner.detectedBaseBgColor.
 * The source view is then drawn under a save/restore while owner.invalidationSuppressed is held
 * true. The flag is cleared in a finally block even if drawing throws, and invoke throws
 * ClassCastException unless it is given a RecordingCanvas.
 */
package app.glass.effects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.graphics.Canvas;
import android.graphics.RecordingCanvas;
import android.view.View;

public final class BackdropDrawCallback implements Function1 {
    public final LiquidGlassTabBar owner;
    public final int paddingPx;

    public BackdropDrawCallback(LiquidGlassTabBar owner, int paddingPx) {
        this.owner = owner;
        this.paddingPx = paddingPx;
    }

    @Override
    public final Object invoke(Object recCanvas) {
        Canvas canvasObj = (RecordingCanvas) recCanvas;
        float dx = 0.0F;
        float dy = 0.0F;

        View backdropView = owner.backdropSourceView;

        if (backdropView != null) {
            // Views that share a parent give the offset directly as the difference of getX/getY;
            // otherwise window positions are compared through the owner's scratch arrays, which
            // are overwritten in place. Example: a source at y 0 and a bar at y 1800 in the same
            // parent, with padding 24, gives translate(24, -1776).
            if (backdropView.getParent() == owner.getParent()) {
                dx = backdropView.getX() - owner.getX();
                dy = backdropView.getY() - owner.getY();
            } else {
                int[] pos = owner.scratchPosition;
                backdropView.getLocationInWindow(pos);

                int[] ownerPos = owner.scratchOffset;
                owner.getLocationInWindow(ownerPos);

                dx = (float) (pos[0] - ownerPos[0]);
                dy = (float) (pos[1] - ownerPos[1]);
            }
        }

        canvasObj.drawColor(owner.detectedBaseBgColor);

        // The flag keeps the backdrop view from being drawn again while it is being recorded.
        if (backdropView != null && backdropView.getVisibility() == View.VISIBLE &&
                backdropView.getWidth() > 0 && backdropView.getHeight() > 0 &&
                !owner.invalidationSuppressed) {
            owner.invalidationSuppressed = true;
            try {
                int checkpoint = canvasObj.save();
                canvasObj.translate(dx + (float) paddingPx + 0.0F, dy + (float) paddingPx + 0.0F);
                backdropView.draw(canvasObj);
                canvasObj.restoreToCount(checkpoint);
            } finally {
                owner.invalidationSuppressed = false;
            }
        }

        return Unit.INSTANCE;
    }
}
