package app.glass.update

import io.github.synedex.bililiquidglass.config.GlassConfig

class FloatConfigUpdater(
    val variant: Int,
    val amount: Float,
) : Function1<Any, Any> {
    /**
     * Variant picks the field set on a copy; the input is left unchanged. Any variant outside 0–9
     * sets barHeightDp. A non-GlassConfig value throws ClassCastException.
     */
    override fun invoke(value: Any): Any = when (variant) {
        0 -> (value as GlassConfig).copy(vibrancy = amount)
        1 -> (value as GlassConfig).copy(refractionAmountDp = amount)
        2 -> (value as GlassConfig).copy(refractionHeightDp = amount)
        3 -> (value as GlassConfig).copy(bottomMarginDp = amount)
        4 -> (value as GlassConfig).copy(shadowAlpha = amount)
        5 -> (value as GlassConfig).copy(blurRadiusDp = amount)
        6 -> (value as GlassConfig).copy(highlightIntensity = amount)
        7 -> (value as GlassConfig).copy(horizontalMarginDp = amount)
        8 -> (value as GlassConfig).copy(tintOpacity = amount)
        9 -> (value as GlassConfig).copy(cornerRadiusFraction = amount)
        else -> (value as GlassConfig).copy(barHeightDp = amount)
    }
}
