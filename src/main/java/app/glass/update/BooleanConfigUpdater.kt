package app.glass.update

import io.github.synedex.bililiquidglass.config.GlassConfig

class BooleanConfigUpdater(
    val variant: Int,
    val flag: Boolean,
) : R0.l_2 {
    /**
     * Each case returns a copy. Any variant outside 0–4, negatives included, sets qualityFriendly.
     */
    override fun b(value: Any): Any = when (variant) {
        0 -> (value as GlassConfig).copy(tintEnabled = flag)
        1 -> (value as GlassConfig).copy(tabSlideEnabled = flag)
        2 -> (value as GlassConfig).copy(springEnabled = flag)
        3 -> (value as GlassConfig).copy(layoutBounceEnabled = flag)
        4 -> (value as GlassConfig).copy(enabled = flag)
        else -> (value as GlassConfig).copy(qualityFriendly = flag)
    }
}
