/*
 * Draws the sliding pill that marks the selected tab and reacts to touch. updatePosition and
 * segmentAt map a touch x onto a track inset on both sides, giving a fractional or a whole
 * segment. updatePosition also sets position, velocity and the press target, and onDraw turns
 * position, velocity and pressAmount into the pill's size and place. With the active pill enabled,
 * onDraw layers a soft shadow, a refracted backdrop through GlassRenderer and BackdropDrawer, a
 * tint, a vertical gradient and a shader rim or plain stroke; an optional touch glow follows. The
 * last* fields cache paint inputs so shaders and mask filters are rebuilt only when those inputs
 * change.
 */
package app.glass.effects;

import util.MathUtil;
import anim.CarouselRunnable;
import kotlin.jvm.internal.Intrinsics;
import app.compat.accessibility.GlassShaderFactory;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import io.github.synedex.bililiquidglass.config.GlassConfig;

public final class GlassIndicatorView extends View {
    public final Path pillPath = new Path();
    public final RectF innerBounds = new RectF();
    public final Path innerPath = new Path();
    public final RectF blurBounds = new RectF();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at -1, which no computed alpha equals, so the first active-pill draw always sets up
     * blurPaint.
     */
    public int lastAlpha = -1;
    /**
     * NaN never compares equal, so together with lastTop it forces the first draw to build the
     * gradient shader.
     */
    public float lastBottom = Float.NaN;
    /**
     * Number of tabs the track is split into; position mapping, segment lookup and pill width all
     * divide by it.
     */
    public int segmentCount = 0x5;
    /**
     * Segments per second from the last updatePosition, kept within -10..10; onDraw widens the
     * pill with its magnitude.
     */
    public float velocity;
    public long lastFrameNanos;
    public long animStartNanos;
    public boolean lastEnabled;
    public float touchX;
    public float touchY;
    public boolean lastDarkGradient;
    public boolean animating;
    public final GlassRenderer blurRenderer;
    public int lastSegment = 0;
    /**
     * Fractional segment index of the pill centre; 2.0 is the centre of segment 2.
     */
    public float position;
    /**
     * Press strength that scales pill size, alpha and glow; targetPress holds where it is headed,
     * 1 while touching and 0 after release.
     */
    public float pressAmount;
    public final LiquidGlassTabBar owner;
    public final CarouselRunnable frameCallback;
    public float targetPress;
    public float lastTop;
    /**
     * Recomputed on every draw and read by BackdropDrawer to line the backdrop up with the pill.
     */
    public final RectF pillBounds = new RectF();
    public final GlassEffectCache shaderFactory = new GlassEffectCache();

    public GlassIndicatorView(LiquidGlassTabBar owner, Context context) {
        super(context);
        this.owner = owner;
        // Only created on API 29 and newer; when it is null, onDraw skips both the backdrop path
        // and the shader-rim path.
        blurRenderer = Build.VERSION.SDK_INT >= 29
            ? new GlassRenderer()
            : null;
        strokePaint.setStyle(Paint.Style.STROKE);
        lastTop = Float.NaN;
        frameCallback = new CarouselRunnable(0x5, this);
        setWillNotDraw(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Outline mode 1 rounds the view with the owner's corner fraction, and clipping to it
        // keeps the glow inside those corners.
        setClipToOutline(true);
        setOutlineProvider(new GlassOutlineProvider(owner, 0x1));
    }

    /**
     * The animating flag keeps repeated calls from posting frameCallback again while a run is
     * active; animStartNanos marks when the run began.
     */
    public final void startAnimation() {
        if (!animating) {
            animating = true;
            animStartNanos = System.nanoTime();
            postOnAnimation(frameCallback);
        }
    }

    public final float updatePosition(float touchXPx, float touchYPx, float insetPx) {
        float trackWidth = getWidth() - 2.0f * insetPx;
        if (trackWidth < 1.0f) trackWidth = 1.0f;
        float raw = MathUtil.clamp(touchXPx - insetPx, 0.0f, trackWidth);

        // Kept for onDraw, which centres the glow shader on this touch point.
        touchX = touchXPx;
        touchY = touchYPx;
        targetPress = 1.0f;
        // Raised to at least 0.85 so a touch shows at once instead of waiting for the press to
        // build up.
        pressAmount = Math.max(pressAmount, 0.85f);

        float target;
        if (segmentCount > 1 && !(trackWidth <= 0.0f)) {
            // Example: width 312, inset 6 gives trackWidth = 300. A touch at 156 gives raw 150, and
            // 150 / 300 * 5 - 0.5 = 2.0, the centre of segment 2, clamped to 0..4.
            float t = MathUtil.clamp(raw / trackWidth * segmentCount - 0.5f, 0.0f, (float)(segmentCount - 1));
            target = t;
        } else {
            target = 0.0f;
        }

        long now = System.nanoTime();
        // Seconds since the previous call, held to 4..50 ms so a long pause or a burst of events
        // cannot distort velocity; the first call assumes 16 ms.
        float dt = lastFrameNanos > 0L
            ? MathUtil.clamp((now - lastFrameNanos) / 1_000_000_000.0f, 0.004f, 0.05f)
            : 0.016f;
        lastFrameNanos = now;

        float prev = position;
        position = target;
        // Example: a move from 1.0 to 2.0 in 0.016 s gives 62.5 segments per second, clamped to
        // 10.
        velocity = MathUtil.clamp((target - prev) / dt, -10.0f, 10.0f);

        invalidate();
        return target;
    }

    /**
     * With a visible press left, the animation is started to bring it down to targetPress 0; a
     * press at or below 0.005 is zeroed at once.
     */
    public final void release() {
        targetPress = 0.0f;
        if (pressAmount > 0.005f) {
            startAnimation();
        } else {
            pressAmount = 0.0f;
        }
    }

    /**
     * Uses the same inset track as updatePosition but leaves position, velocity and press state
     * untouched.
     */
    public final int segmentAt(float touchXPx, float insetPx) {
        float trackWidth = getWidth() - 2.0f * insetPx;
        if (trackWidth < 1.0f) trackWidth = 1.0f;
        float raw = MathUtil.clamp(touchXPx - insetPx, 0.0f, trackWidth);

        int target = 0;
        if (segmentCount > 1 && !(trackWidth <= 0.0f)) {
            // Truncates instead of centring. Example: raw / trackWidth = 0.5 with 5 segments gives
            // segment 2.
            target = MathUtil.clampInt(
                (int) (raw / trackWidth * segmentCount),
                0,
                segmentCount - 1
            );
        }
        return target;
    }

    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        float w = getWidth();
        float h = getHeight();
        if (w <= 0.0f || h <= 0.0f || segmentCount <= 0) return;

        LiquidGlassTabBar owner = this.owner;
        float density = owner.density;

        // Track insets are 6 dp across and 4 dp down. Sizes below 1 px are raised to 1 so the
        // divisions and sizes that follow stay positive.
        float pad = 6.0f * density;
        float barW = w - 2.0f * pad;
        if (barW < 1.0f) barW = 1.0f;
        float segW = barW / segmentCount;

        float vPad = 4.0f * density;
        float barH = h - 2.0f * vPad;
        if (barH < 1.0f) barH = 1.0f;

        // Width grows with speed, by up to 14%, and with press, by 6%. Example: segW 60, velocity
        // 10, pressAmount 1 gives (0.14 + 1.06) × 60 = 72; at rest it is 60.
        float indicatorW = (Math.min(0.14f, 0.02f * Math.abs(velocity)) + (1.0f + 0.06f * pressAmount))
            * segW;
        float indicatorH = (1.0f + 0.06f * pressAmount) * barH;

        // Example: density 2 gives pad 12; with position 2 and segW 60, the centre is 12 + 2.5 ×
        // 60 = 162.
        float cx = pad + (position + 0.5f) * segW;
        float cy = h * 0.5f;
        pillBounds.set(
            cx - indicatorW * 0.5f,
            cy - indicatorH * 0.5f,
            cx + indicatorW * 0.5f,
            cy + indicatorH * 0.5f
        );

        float cornerRadiusFraction = owner.getConfig().getCornerRadiusFraction();
        float cornerRadius = 0.0f;

        if (!(indicatorW <= 0.0f) && !(indicatorH <= 0.0f)) {
            float minSide = Math.min(indicatorW, indicatorH);
            // A fraction of half the shorter side. Example: a 72 × 40 pill with fraction 0.5 gives
            // 40 × 0.5 × 0.5 = 10.
            float radius = minSide * 0.5f
                * MathUtil.clamp(cornerRadiusFraction, 0.0f, 1.0f);
            cornerRadius = MathUtil.clamp(radius, 0.0f, minSide * 0.5f);
        }

        if (owner.getConfig().getActivePillEnabled()) {
            int baseW = MathUtil.roundToInt(pillBounds.width());
            if (baseW < 1) baseW = 1;

            int bmpW = baseW;
            int bmpH = MathUtil.roundToInt(pillBounds.height());
            if (bmpH < 1) bmpH = 1;

            boolean nightTheme = owner.nightTheme;
            GlassConfig config = owner.getConfig();

            float baseAlpha = nightTheme ? 0.28f : 0.07f;
            // Example: night theme at pressAmount 0 gives 0.28 × 0.7 × 255 = 49.98, rounded to 50.
            float active = baseAlpha * (0.7f + 0.3f * pressAmount);

            int alphaBase = MathUtil.clampInt(
                MathUtil.roundToInt(active * 255.0f),
                0,
                255
            );

            // A new BlurMaskFilter is built only when the theme or the alpha changes.
            if (nightTheme != lastEnabled || lastAlpha != alphaBase) {
                lastEnabled = nightTheme;
                lastAlpha = alphaBase;
                // Alpha in the top byte with zero RGB gives a translucent black shadow, offset 1.5
                // dp downward below.
                blurPaint.setColor(alphaBase << 24);
                blurPaint.setMaskFilter(new BlurMaskFilter(4.5f * density, BlurMaskFilter.Blur.NORMAL));
            }

            blurBounds.set(
                pillBounds.left,
                pillBounds.top + 1.5f * density,
                pillBounds.right,
                pillBounds.bottom + 1.5f * density
            );
            canvas.drawRoundRect(blurBounds, cornerRadius, cornerRadius, blurPaint);

            GlassRenderer renderer = blurRenderer;
            // Refraction needs the renderer, API 33, a hardware canvas, and a pill wider and
            // taller than 4 px.
            if (renderer != null
                    && Build.VERSION.SDK_INT >= 33
                    && canvas.isHardwareAccelerated()
                    && baseW > 4
                    && bmpH > 4) {

                // The pill's vibrancy is the configured value plus 0.08, capped at 1.85.
                float vibrancy = config.getVibrancy() + 0.08f;
                if (vibrancy > 1.85f) {
                    vibrancy = 1.85f;
                }

                Object colorFilter = shaderFactory.createColorEffect(vibrancy, 0.0f);

                // Edge height is 36% of the pill height, capped at 10 dp. Example: height 48 at
                // density 2 gives min(17.28, 20) = 17.28.
                float refractionHeightDp = bmpH * 0.36f;
                // Rises from 8 to 19 dp as pressAmount goes from 0 to 1, then is converted to px
                // with density.
                float refractionAmountDp = 8.0f + 11.0f * pressAmount;
                float maxEdgePx = 10.0f * density;

                Object renderEffect = shaderFactory.createBackdropEffect(new BackdropEffectParams(
                    bmpW,
                    bmpH,
                    cornerRadius,
                    Math.min(refractionHeightDp, maxEdgePx),
                    refractionAmountDp * density,
                    config.getVibrancy(),
                    config.getChromaticAberration(),
                    true
                ));

                pillPath.reset();
                pillPath.addRoundRect(pillBounds, cornerRadius, cornerRadius, Path.Direction.CW);
                int restoreCount = canvas.save();
                // Clip to the rounded pill, then move the origin to its top-left, where the
                // backdrop is drawn at bmpW × bmpH.
                canvas.clipPath(pillPath);
                canvas.translate(pillBounds.left, pillBounds.top);

                BackdropDrawer backdropDrawer = new BackdropDrawer(owner, this);
                renderer.drawBackdrop(
                    canvas,
                    bmpW,
                    bmpH,
                    0,
                    colorFilter,
                    renderEffect,
                    backdropDrawer
                );

                canvas.restoreToCount(restoreCount);
            }

            indicatorPaint.setColor(GlassConfig.Companion.computeIndicatorTintColor(nightTheme, pressAmount));
            canvas.drawRoundRect(pillBounds, cornerRadius, cornerRadius, indicatorPaint);

            // The gradient runs top to bottom at x 0, so horizontal moves reuse it. It is rebuilt
            // only when the vertical span or the theme changes, or when no shader exists yet.
            if (lastTop != pillBounds.top
                    || lastBottom != pillBounds.bottom
                    || lastDarkGradient != nightTheme
                    || gradientPaint.getShader() == null) {

                lastTop = pillBounds.top;
                lastBottom = pillBounds.bottom;
                lastDarkGradient = nightTheme;

                int colorTop = nightTheme ? 654311423 : 1426063359;
                int colorMid = nightTheme ? 83886079 : 218103807;
                int colorBottom = nightTheme ? 318767103 : 553648127;

                gradientPaint.setShader(new LinearGradient(
                    0.0f,
                    pillBounds.top,
                    0.0f,
                    pillBounds.bottom,
                    new int[]{colorTop, colorMid, colorBottom},
                    new float[]{0.0f, 0.48f, 1.0f},
                    Shader.TileMode.CLAMP
                ));
            }
            canvas.drawRoundRect(pillBounds, cornerRadius, cornerRadius, gradientPaint);

            Shader sheen = shaderFactory.createSheenShader(bmpW, bmpH, cornerRadius);
            // The shader rim needs the renderer, API 33 and a hardware canvas; otherwise a plain
            // stroke is drawn instead.
            if (sheen != null && renderer != null && Build.VERSION.SDK_INT >= 33 && canvas.isHardwareAccelerated()) {

                // Bounds start at the origin because the canvas is translated to the pill's
                // top-left before drawing.
                innerBounds.set(0.0f, 0.0f, bmpW, bmpH);
                innerPath.reset();
                innerPath.addRoundRect(innerBounds, cornerRadius, cornerRadius, Path.Direction.CW);

                float baseOpacity = nightTheme ? 0.36f : 0.56f;
                float opacity = pressAmount * 0.16f + baseOpacity;

                int restoreCount = canvas.save();
                canvas.translate(pillBounds.left, pillBounds.top);
                renderer.drawHighlight(
                    canvas,
                    bmpW,
                    bmpH,
                    innerPath,
                    innerBounds,
                    cornerRadius,
                    (float) Math.ceil(Math.max(1.2f, 0.85f * density)) * 2.0f,
                    0.35f * density,
                    opacity,
                    sheen
                );
                canvas.restoreToCount(restoreCount);

            } else {
                // Stroke alpha moves from base to target with pressAmount. Example: light theme at
                // 0.5 gives 0.34 + 0.16 × 0.5 = 0.42, which is 107 of 255.
                float strokeBase = nightTheme ? 0.18f : 0.34f;
                float strokeTarget = nightTheme ? 0.34f : 0.5f;
                float combined = strokeBase + (strokeTarget - strokeBase) * pressAmount;

                int alpha = MathUtil.clampInt(
                    MathUtil.roundToInt(combined * 255.0f),
                    0,
                    255
                );

                strokePaint.setStrokeWidth(Math.max(1.0f, 0.85f * density));
                strokePaint.setColor(alpha << 24 | 0x00FFFFFF);
                canvas.drawRoundRect(pillBounds, cornerRadius, cornerRadius, strokePaint);
            }
        }

        // The glow is skipped when it is turned off or while the press is at or below 0.02.
        if (owner.getConfig().getInteractiveHighlightEnabled() && pressAmount > 0.02f) {
            float glowAlpha = owner.nightTheme ? 0.13f : 0.08f;
            float intensity = MathUtil.clamp(
                owner.getConfig().getHighlightIntensity(),
                0.25f,
                1.0f
            );

            // Example: night theme, full press, intensity 1 gives 0.13 × 255 = 33.15, rounded to
            // 33.
            int alpha = MathUtil.clampInt(
                MathUtil.roundToInt(glowAlpha * pressAmount * intensity * 255.0f),
                0,
                255
            );

            int argb = (alpha << 24) | 0x00FFFFFF;
            // The radius is 95% of the shorter side, and the touch point is clamped into the view
            // so the glow centre stays inside it.
            float radius = Math.min(w, h) * 0.95f;
            float x = MathUtil.clamp(touchX, 0.0f, w);
            float y = MathUtil.clamp(touchY, 0.0f, h);

            RuntimeShader shader;
            // Below API 33, shader stays null and no glow is drawn.
            if (Build.VERSION.SDK_INT < 33) {
                shader = null;
            } else {
                // Reuse the cached shader, creating it on first use
                Object cached = shaderFactory.cachedMaskShader;
                if (ShaderTypes.isRuntimeShader(cached)) {
                    shader = (RuntimeShader) cached;
                } else {
                    shader = null;
                }
                if (shader == null) {
                    shader = GlassShaderFactory.createHighlightShader();
                    shaderFactory.cachedMaskShader = shader;
                }
                // Uniforms are set on every draw, since size, tint, radius and touch can change
                // between frames.
                GlassShaderFactory.setSize(shader, w, h);
                GlassShaderFactory.setTint(shader, argb);
                GlassShaderFactory.setRadius(shader, radius);
                GlassShaderFactory.setTouch(shader, x, y);
            }

            if (shader != null) {
                highlightPaint.setShader(shader);
                if (Build.VERSION.SDK_INT >= 29) {
                    GlassRenderUtils.plusBlend(highlightPaint);
                }

                canvas.drawRect(0.0f, 0.0f, w, h, highlightPaint);
                // Shader and blend are cleared after drawing so highlightPaint carries neither
                // into its next use.
                highlightPaint.setShader(null);
                if (Build.VERSION.SDK_INT >= 29) {
                    GlassRenderUtils.resetBlend(highlightPaint);
                }
            }
        }
    }
}
