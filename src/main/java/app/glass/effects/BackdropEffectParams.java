/*
 * Immutable value object holding the size, corner radius, refraction and style settings of one
 * glass backdrop effect. Its equals decides whether GlassEffectCache.createBackdropEffect hands
 * back its cached effect, so any field that changes the shader has to take part in equals and
 * hashCode. Floats are compared with Float.compare, which treats NaN as equal to itself and 0.0 as
 * different from -0.0.
 */
package app.glass.effects;

public final class BackdropEffectParams {
    public final float cornerRadius;
    public final float height;
    /**
     * Both refraction values must exceed 0.5 for GlassEffectCache to build an effect, and the
     * cache passes refractionAmountPx to the shader negated.
     */
    public final float refractionAmountPx;
    public final float refractionHeightPx;
    /**
     * Selects the dispersion shader instead of the refraction shader in GlassEffectCache, while
     * depthEffect becomes a 1.0 or 0.0 shader value.
     */
    public final boolean chromaticAberration;
    public final boolean depthEffect;
    public final float vibrancy;
    public final float width;

    public BackdropEffectParams(float width, float height, float cornerRadius, float refractionHeightPx, float refractionAmountPx, float vibrancy, boolean chromaticAberration, boolean depthEffect) {
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;
        this.refractionHeightPx = refractionHeightPx;
        this.refractionAmountPx = refractionAmountPx;
        this.vibrancy = vibrancy;
        this.chromaticAberration = chromaticAberration;
        this.depthEffect = depthEffect;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BackdropEffectParams other)) return false;

        return Float.compare(width, other.width) == 0 && 
               Float.compare(height, other.height) == 0 && 
               Float.compare(cornerRadius, other.cornerRadius) == 0 && 
               Float.compare(0F, 0F) == 0 && 
               Float.compare(refractionHeightPx, other.refractionHeightPx) == 0 && 
               Float.compare(refractionAmountPx, other.refractionAmountPx) == 0 && 
               Float.compare(vibrancy, other.vibrancy) == 0 && 
               chromaticAberration == other.chromaticAberration && 
               depthEffect == other.depthEffect;
    }

    /**
     * Consistent with equals: Float.hashCode uses the same bit pattern that Float.compare treats
     * as equal, so equal params give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = Float.hashCode(width);
        result = result * 31 + Float.hashCode(height);
        result = result * 31 + Integer.hashCode(0);
        result = result * 31 + Float.hashCode(cornerRadius);
        result = result * 31 + Float.hashCode(0F);
        result = result * 31 + Float.hashCode(refractionHeightPx);
        result = result * 31 + Float.hashCode(refractionAmountPx);
        result = result * 31 + Float.hashCode(vibrancy);
        result = result * 31 + Boolean.hashCode(chromaticAberration);
        return result * 31 + Boolean.hashCode(depthEffect);
    }

    @Override
    public String toString() {
        return "BackdropEffectParams(width=" + width + ", height=" + height + ", paddingPx=0, cornerRadius=" + cornerRadius + ", blurRadiusPx=0.0, refractionHeightPx=" + refractionHeightPx + ", refractionAmountPx=" + refractionAmountPx + ", vibrancy=" + vibrancy + ", chromaticAberration=" + chromaticAberration + ", depthEffect=" + depthEffect + ")";
    }
}
