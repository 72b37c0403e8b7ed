/*
 * Draws the two layers of a glass surface through retained RenderNodes, and draws nothing on a
 * canvas that is not hardware accelerated. drawBackdrop records caller content into a padded
 * pre-filter node, nests that node inside a backdrop node, and applies a separate RenderEffect at
 * each level. drawHighlight records a clipped, stroked round rectangle into a node composited with
 * PLUS blending. It rebuilds stroke width and blur only when its size key changes or the node has
 * no display list. Each recording is closed in a finally block, so an exception never leaves a
 * node mid-recording.
 */
package app.glass.effects;

import render.RenderNodeUtils;
import util.MathUtil;

import kotlin.jvm.functions.Function1;

import android.graphics.BlendMode;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RecordingCanvas;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.os.Build;

public final class GlassRenderer {
    public final Paint strokePaint;
    public final Paint addPaint;
    public final RenderNode backdropNode = new RenderNode("LiquidGlassBackdrop");
    public final RenderNode preFilterNode = new RenderNode("LiquidGlassPreFilter");
    public final RenderNode highlightNode = new RenderNode("LiquidGlassHighlight");
    /**
     * Size key from the last drawHighlight call. It starts at 0, and the display-list check still
     * forces a rebuild if the first key also happens to be 0.
     */
    public int lastHash;

    public GlassRenderer() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        strokePaint = paint;

        Paint add = new Paint();
        add.setBlendMode(BlendMode.PLUS);
        addPaint = add;
    }

    public final void drawBackdrop(Canvas canvas, int width, int height, int paddingPx,
                                   Object preFilterEffect, Object backdropEffect,
                                   Function1 backdropContentProvider) {
        if (!canvas.isHardwareAccelerated()) return;

        // Example: width 300, height 60 and padding 24 record a 348 by 108 canvas whose bounds run
        // from -24,-24 to 324,84.
        int preFilterWidth = width + 2 * paddingPx;
        int preFilterHeight = height + 2 * paddingPx;

        RenderNodeUtils.setBounds(preFilterNode, -paddingPx, -paddingPx, width + paddingPx, height + paddingPx);

        if (Build.VERSION.SDK_INT >= 31) {
            // Anything other than a RenderEffect clears the node's effect rather than keeping an
            // old one.
            RenderEffect renderEffect = preFilterEffect instanceof RenderEffect ? (RenderEffect) preFilterEffect : null;
            preFilterNode.setRenderEffect(renderEffect);
        }

        RecordingCanvas preFilterCanvas = preFilterNode.beginRecording(preFilterWidth, preFilterHeight);
        try {
            backdropContentProvider.invoke(preFilterCanvas);
        } finally {
            preFilterNode.endRecording();
        }

        RenderNodeUtils.setBounds(backdropNode, width, height);

        if (Build.VERSION.SDK_INT >= 31) {
            RenderEffect renderEffect = backdropEffect instanceof RenderEffect ? (RenderEffect) backdropEffect : null;
            backdropNode.setRenderEffect(renderEffect);
        }

        RecordingCanvas backdropCanvas = backdropNode.beginRecording(width, height);
        try {
            // Nesting applies the pre-filter effect first and then the backdrop effect to its
            // result.
            backdropCanvas.drawRenderNode(preFilterNode);
        } finally {
            backdropNode.endRecording();
        }

        canvas.drawRenderNode(backdropNode);
    }

    public final void drawHighlight(Canvas canvas, int width, int height,
                                    Path clipPath, RectF pillRect,
                                    float cornerRadius, float strokeWidth, float blurRadius,
                                    float alpha, Shader shader) {
        if (!canvas.isHardwareAccelerated()) return;

        float clampedAlpha = MathUtil.clamp(alpha, 0.0F, 1.0F);
        // The PLUS compositing paint adds the highlight's colours to what lies beneath instead of
        // covering it.
        highlightNode.setUseCompositingLayer(true, addPaint);
        highlightNode.setAlpha(clampedAlpha);

        // Example: width 300, height 60, corner 30 and stroke 2 give ((300*31+60)*31+30)*31+2 =
        // 8995892.
        int hash = (MathUtil.roundToInt(cornerRadius) + (width * 31 + height) * 31) * 31
                + MathUtil.roundToInt(strokeWidth);

        if (hash != lastHash || !highlightNode.hasDisplayList()) {
            lastHash = hash;
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setMaskFilter(blurRadius > 0.2F
                    ? new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
                    : null);
        }

        strokePaint.setShader(shader);
        RenderNodeUtils.setBounds(highlightNode, width, height);

        RecordingCanvas highlightCanvas = highlightNode.beginRecording(width, height);
        try {
            highlightCanvas.clipPath(clipPath);
            highlightCanvas.drawRoundRect(pillRect, cornerRadius, cornerRadius, strokePaint);
        } finally {
            highlightNode.endRecording();
            // The shader is dropped after recording so the shared paint does not carry it into the
            // next call.
            strokePaint.setShader(null);
        }

        canvas.drawRenderNode(highlightNode);
    }
}
