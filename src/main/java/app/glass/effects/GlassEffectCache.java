/*
 * Keeps single-entry caches of glass render effects, plus lazily created shader objects, so
 * repeated frames with unchanged inputs get the same objects back. createBackdropEffect compares
 * its params with the last ones seen, and createColorEffect compares a packed bit key. Both store
 * the result even when it is null. Each RuntimeShader slot is created once through
 * GlassShaderFactory and then reconfigured with setters on each rebuild. All three methods return
 * null below their API levels without touching the cache.
 */
package app.glass.effects;

import app.compat.accessibility.GlassShaderFactory;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.os.Build;

public final class GlassEffectCache {
    /**
     * Only the most recent params are kept, so alternating between two sets rebuilds the effect on
     * every call.
     */
    public BackdropEffectParams lastParams;
    public Object cachedBackdropEffect;
    public Object cachedRuntimeShader;
    public Object cachedRuntimeShaderAlt;
    public Object cachedSheenShader;
    public Object cachedMaskShader;
    public Object cachedColorEffect;
    /**
     * Float.floatToIntBits maps every NaN to one canonical value, so no input packs to -1 and the
     * first createColorEffect call always builds an effect.
     */
    public long cachedColorKey = -1L;

    /**
     * Returns null below API 33. The shader object is reused across calls; only the
     * GlassShaderFactory setters run again.
     */
    public final Shader createSheenShader(float width, float height, float cornerRadius) {
        if (Build.VERSION.SDK_INT < 33) return null;

        Object obj = cachedSheenShader;
        RuntimeShader existing = null;
        if (ShaderTypes.isRuntimeShader(obj)) {
            existing = (RuntimeShader) obj;
        }

        RuntimeShader shader = existing;
        if (shader == null) {
            shader = GlassShaderFactory.createSheenShader();
            cachedSheenShader = shader;
        }

        GlassShaderFactory.setSize(shader, width, height);
        GlassShaderFactory.setCornerRadii(shader, new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius });
        GlassShaderFactory.setSheenColor(shader);
        GlassShaderFactory.setHighlightAngle(shader, (float) Math.PI / 4F);
        GlassShaderFactory.setSheenFalloff(shader);
        return shader;
    }

    public final Object createBackdropEffect(BackdropEffectParams params) {
        if (Build.VERSION.SDK_INT < 33) return null;

        // Example: a first call with refractionHeightPx 0.4 stores null, and an equal second call
        // returns that null here without re-checking.
        if (params.equals(lastParams)) return cachedBackdropEffect;

        Object effect = null;
        float refractionHeight = params.refractionHeightPx;
        // Parameters that cannot produce a visible effect are cached with a null effect.
        if (!(refractionHeight <= 0.5F || params.refractionAmountPx <= 0.5F
                || params.width <= 0.0F || params.height <= 0.0F)) {
            RuntimeShader shader;
            // Dispersion and plain refraction each keep their own shader slot, so toggling
            // chromaticAberration reuses whichever shader already exists.
            if (params.chromaticAberration) {
                Object obj = cachedRuntimeShaderAlt;
                RuntimeShader existing = null;
                if (ShaderTypes.isRuntimeShader(obj)) {
                    existing = (RuntimeShader) obj;
                }

                shader = existing;
                if (shader == null) {
                    shader = GlassShaderFactory.createDispersionShader();
                    cachedRuntimeShaderAlt = shader;
                }
            } else {
                Object obj = cachedRuntimeShader;
                RuntimeShader existing = null;
                if (ShaderTypes.isRuntimeShader(obj)) {
                    existing = (RuntimeShader) obj;
                }

                shader = existing;
                if (shader == null) {
                    shader = GlassShaderFactory.createRefractionShader();
                    cachedRuntimeShader = shader;
                }
            }

            float padding = 0;
            GlassShaderFactory.setSize(shader, params.width, params.height);
            GlassShaderFactory.setOffset(shader, -padding, -padding);
            float cornerRadius = params.cornerRadius;
            GlassShaderFactory.setCornerRadii(shader, new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius });
            GlassShaderFactory.setRefractionHeight(shader, refractionHeight);
            // The shader receives the amount negated, so 12 px becomes -12.
            GlassShaderFactory.setRefractionAmount(shader, -params.refractionAmountPx);
            GlassShaderFactory.setDepthEffect(shader, params.depthEffect ? 1.0F : 0.0F);
            if (params.chromaticAberration) {
                GlassShaderFactory.setDispersion(shader);
            }
            effect = GlassShaderFactory.createEffect(shader);
        }

        lastParams = params;
        cachedBackdropEffect = effect;
        return effect;
    }

    public final Object createColorEffect(float saturation, float blur) {
        if (Build.VERSION.SDK_INT < 31) return null;

        // Saturation bits fill the high 32 bits and blur bits the low 32. Masking stops a negative
        // blur's sign extension from flipping the high half, so the XOR acts as a plain join.
        long key = ((long) Float.floatToIntBits(saturation) << 32) ^ ((long) Float.floatToIntBits(blur) & 0xFFFF_FFFFL);
        if (key == cachedColorKey) return cachedColorEffect;

        RenderEffect effect = null;

        // Saturation within 0.01 of 1 gets no colour filter. Each colour row sums to i + s = 1, so
        // greys stay grey. For example, s 0 turns every channel into 0.213R+0.715G+0.072B, and s
        // 1.2 gives 1.1574 on the red diagonal.
        if (Math.abs(saturation - 1.0F) > 0.01F) {
            float intensity = 1.0F;
            float s = saturation;
            float i = 1.0F - s;
            float r = 0.213F * i * intensity;
            float g = 0.715F * i * intensity;
            float b = 0.072F * i * intensity;
            float highlight = s * intensity;
            float[] matrix = new float[] {
                    r + highlight, g, b, 0.0F, 0.0F,
                    r, g + highlight, b, 0.0F, 0.0F,
                    r, g, b + highlight, 0.0F, 0.0F,
                    0.0F, 0.0F, 0.0F, 1.0F, 0.0F
            };
            effect = RenderEffect.createColorFilterEffect(new ColorMatrixColorFilter(matrix));
        }

        // Blur above 0.5 px takes the colour effect as its input, so the colour filter is applied
        // first; CLAMP repeats edge pixels at the blur border.
        if (blur > 0.5F) {
            if (effect != null) {
                Shader.TileMode mode = Shader.TileMode.CLAMP;
                effect = RenderEffect.createBlurEffect(blur, blur, effect, mode);
            } else {
                Shader.TileMode mode = Shader.TileMode.CLAMP;
                effect = RenderEffect.createBlurEffect(blur, blur, mode);
            }
        }

        cachedColorKey = key;
        cachedColorEffect = effect;
        return effect;
    }
}
