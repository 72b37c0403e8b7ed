package app.glass.update

import io.github.synedex.bililiquidglass.config.GlassConfig

class FloatConfigUpdater(
    val variant: Int,
    val amount: Float,
) : R0.l_2 {
    /**
     * Variant picks the field set on a copy; the input is left unchanged. Any variant outside 0–9
     * sets refractThickness. A non-GlassConfig value throws ClassCastException.
     */
    override fun b(value: Any): Any = when (variant) {
        0 -> (value as GlassConfig).copy(blurRadius = amount)
        1 -> (value as GlassConfig).copy(refractionHeight = amount)
        2 -> (value as GlassConfig).copy(refractionOffset = amount)
        3 -> (value as GlassConfig).copy(topRimThickness = amount)
        4 -> (value as GlassConfig).copy(refractionRadius = amount)
        5 -> (value as GlassConfig).copy(edgeThickness = amount)
        6 -> (value as GlassConfig).copy(brightnessClamp = amount)
        7 -> (value as GlassConfig).copy(reflectStrength = amount)
        8 -> (value as GlassConfig).copy(refractShadowSize = amount)
        9 -> (value as GlassConfig).copy(refractRadiusRatio = amount)
        else -> (value as GlassConfig).copy(refractThickness = amount)
    }
}
