/*
 * Draws the frosted glass panel behind the tab bar. On API 29 and newer with a hardware canvas,
 * onDraw records drawGlass into this view's own RenderNode and then draws that node.
 * BackdropDrawer replays the same node under the indicator pill whenever it holds a display list.
 * drawGlass layers a blurred, refracted backdrop from GlassRenderer on API 31 and newer, then a
 * tint fill, a vertical gradient, a soft inner stroke and a highlight rim. updateBounds keeps
 * bounds, cornerRadius and clipPath in step, and runs on size changes and on draws where
 * cornerRadius is still zero.
 */
package app.glass.effects;

import util.MathUtil;
import render.RenderNodeUtils;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RecordingCanvas;
import android.graphics.RectF;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import io.github.synedex.bililiquidglass.config.GlassConfig;

public final class GlassView extends View {
    public boolean lastDark;
    public float cornerRadius;
    public final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final GlassRenderer blurRenderer;
    public final RenderNode renderNode;
    public final RectF bounds = new RectF();
    public final Path clipPath = new Path();
    public final Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 matches no real size, so the first drawGlass always builds the gradient shader.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    public final LiquidGlassTabBar owner;
    public final GlassEffectCache shaderFactory = new GlassEffectCache();

    public GlassView(LiquidGlassTabBar owner, Context context) {
        super(context);
        this.owner = owner;
        int sdk = Build.VERSION.SDK_INT;
        blurRenderer = sdk >= 29 ? new GlassRenderer() : null;
        renderNode = sdk >= 29 ? GlassRenderUtils.createCompositeNode() : null;
        highlightPaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        setClipToOutline(true);
        setOutlineProvider(new GlassOutlineProvider(owner, 0x0));
    }

    public final void drawGlass(Canvas canvas, int w, int h, boolean dark, GlassConfig config) {
        GlassEffectCache factory = shaderFactory;
        GlassRenderer renderer = blurRenderer;
        if (renderer != null && Build.VERSION.SDK_INT >= 31) {
            float density = owner.density;
            float blur = config.getBlurRadiusDp() * density;
            // Blur radius in px, rounded up, or 0 when it is at most 0.5 px. Example: 12 dp at
            // density 2.75 gives 33.0, so 33.
            int maxBlur = blur > 0.5f
                ? (int) Math.ceil(blur)
                : 0;

            Object colorFilter = factory.createColorEffect(config.getVibrancy(), blur);
            Object backdropEffect = factory.createBackdropEffect(new BackdropEffectParams(w, h, cornerRadius, config.getRefractionHeightDp() * density, config.getRefractionAmountDp() * density, config.getVibrancy(), config.getChromaticAberration(), config.getDepthEffect()));
            renderer.drawBackdrop(canvas, w, h, maxBlur, colorFilter, backdropEffect, new BackdropDrawCallback(owner, maxBlur));
        }

        float tintOpacity;
        // Below API 31 no backdrop is drawn, so the tint is raised by 0.56 and capped at 0.92.
        // Example: 0.2 becomes 0.76, and 0.5 becomes 0.92.
        if (Build.VERSION.SDK_INT >= 31) {
            tintOpacity = config.getTintOpacity();
        } else {
            tintOpacity = 0.56f + config.getTintOpacity();
            if (tintOpacity > 0.92f) {
                tintOpacity = 0.92f;
            }
        }
        int tint = GlassConfig.Companion.computeSurfaceTintColor(dark, tintOpacity);
        tintPaint.setColor(tint);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, tintPaint);

        // The shader is rebuilt only when size or theme changes, or when none exists yet.
        if (lastWidth != w || lastHeight != h || lastDark != dark || gradientPaint.getShader() == null) {
            lastWidth = w;
            lastHeight = h;
            lastDark = dark;

            int alphaBase = dark ? 385875967 : 889192447;
            int alphaMid = dark ? 16777215 : 117440511;
            int alphaEnd = dark ? 184549375 : 352321535;
            gradientPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, h, new int[]{
                alphaBase,
                alphaMid,
                alphaEnd
            }, new float[]{0.0f, 0.45f, 1.0f}, Shader.TileMode.CLAMP));
        }
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, gradientPaint);

        // Stroke width is doubled because the stroke is centred on the rounded rect and the clip
        // removes its outer half, leaving the nominal width inside. Example: density 2 gives 1.5,
        // a stroke of 3, and 1.5 visible.
        int save = canvas.save();
        canvas.clipPath(clipPath);

        float strokeWidth = Math.max(1.0f, 0.75f * owner.density);
        strokePaint.setStrokeWidth(strokeWidth * 2.0f);
        float blurRadius = 0.9f * owner.density;
        strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        strokePaint.setColor(dark ? 436207616 : 234881024);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);

        canvas.restoreToCount(save);
        float hw = w;
        float hh = h;

        float intensity = owner.getConfig().getHighlightIntensity();
        // Near-zero intensity ends the draw here, skipping both highlight paths.
        if (intensity <= 0.01f) {
            return;
        }

        float alphaF = (dark ? 0.4f : 0.7f) * intensity * 255.0f;
        // Example: light theme with intensity 0.5 gives 0.35 × 255 = 89.25, rounded to 89.
        int alpha = MathUtil.clampInt(MathUtil.roundToInt(alphaF), 0, 255);

        float highlightWidth = Math.max(1.6f, 0.95f * owner.density);
        Shader sheenShader = factory.createSheenShader(hw, hh, cornerRadius);

        // The shader rim needs the renderer and API 33. It returns early, so the gradient stroke
        // below is drawn only when the rim is not.
        if (sheenShader != null && renderer != null && Build.VERSION.SDK_INT >= 33) {
            float tintAlpha = 0.4f * owner.density;
            float sheenIntensity = 0.62f;
            if (dark) sheenIntensity = 0.4f;

            renderer.drawHighlight(
                canvas,
                getWidth(),
                getHeight(),
                clipPath,
                bounds,
                cornerRadius,
                (float) Math.ceil(highlightWidth) * 2.0f,
                tintAlpha,
                sheenIntensity * intensity,
                sheenShader
            );
            return;
        }

        int saveLayer = canvas.save();
        canvas.clipPath(clipPath);

        highlightPaint.setStrokeWidth(highlightWidth * 2.0f);
        highlightPaint.setMaskFilter(null);

        int highlightColorTop = (alpha << 24) | 0x00FFFFFF;
        // The middle stop uses a third of the alpha with integer division, so 89 gives 29.
        int highlightAlphaMid = (alpha / 3) << 24;
        int highlightColorMid = highlightAlphaMid | 0x00FFFFFF;
        int highlightColorBottom = (alpha << 24) | 0x00FFFFFF;

        // A diagonal gradient from top-left to bottom-right, bright at both ends and dimmer
        // midway.
        highlightPaint.setShader(new LinearGradient(0, 0, hw, hh, new int[]{
            highlightColorTop,
            highlightColorMid,
            highlightColorBottom
        }, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, highlightPaint);
        highlightPaint.setShader(null);

        canvas.restoreToCount(saveLayer);
    }

    /**
     * Zero or negative sizes are ignored and the previous geometry stays. Example: 300 × 60 with
     * fraction 0.4 gives maxR 30 and radius 12.
     */
    public final void updateBounds(int w, int h) {
        if (w <= 0 || h <= 0) return;

        float width = w;
        float height = h;

        bounds.set(0.0f, 0.0f, width, height);

        float cornerFraction = owner.getConfig().getCornerRadiusFraction();
        float radius = 0.0f;

        if (!(width <= 0.0f) && !(height <= 0.0f)) {
            float maxR = Math.min(width, height) * 0.5f;
            radius = MathUtil.clamp(cornerFraction, 0.0f, 1.0f) * maxR;
            radius = MathUtil.clamp(radius, 0.0f, maxR);
        }

        cornerRadius = radius;

        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        // Covers a draw that comes before onSizeChanged has set the geometry; with a fraction of 0
        // the radius stays 0, so this repeats on each draw.
        if (cornerRadius <= 0.0f) {
            updateBounds(w, h);
        }

        boolean dark = owner.nightTheme;
        GlassConfig config = owner.getConfig();
        RenderNode renderNode = this.renderNode;

        // Recording into the node lets BackdropDrawer reuse this drawing under the pill.
        if (renderNode != null && Build.VERSION.SDK_INT >= 29 && canvas.isHardwareAccelerated()) {
            RenderNodeUtils.setBounds(renderNode, w, h);
            RecordingCanvas recordingCanvas = renderNode.beginRecording(w, h);
            Intrinsics.checkNotNullExpressionValue(recordingCanvas, "beginRecording(...)");

            try {
                drawGlass(recordingCanvas, w, h, dark, config);
            } finally {
                // Called in finally so a throw inside drawGlass cannot leave the node still
                // recording.
                renderNode.endRecording();
            }

            canvas.drawRenderNode(renderNode);
        } else {
            drawGlass(canvas, w, h, dark, config);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry and outline are refreshed together so the clip follows the new size.
        updateBounds(w, h);
        invalidateOutline();
    }
}
