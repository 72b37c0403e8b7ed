/*
 * Returns a copy of a GlassConfig with one boolean field, picked by variant, set to flag; a
 * non-GlassConfig input throws ClassCastException.
 */
package app.glass.update

import io.github.synedex.bililiquidglass.config.GlassConfig

/**
 * Both properties are val, so each instance always sets the same field to the same value.
 */
class BooleanConfigUpdater(
    val variant: Int,
    val flag: Boolean,
) : Function1<Any, Any> {
    /**
     * Each case returns a copy. Any variant outside 0–4, negatives included, sets activePillEnabled.
     */
    override fun invoke(value: Any): Any = when (variant) {
        0 -> (value as GlassConfig).copy(chromaticAberration = flag)
        1 -> (value as GlassConfig).copy(adjustFeedPadding = flag)
        2 -> (value as GlassConfig).copy(depthEffect = flag)
        3 -> (value as GlassConfig).copy(interactiveHighlightEnabled = flag)
        4 -> (value as GlassConfig).copy(enabled = flag)
        else -> (value as GlassConfig).copy(activePillEnabled = flag)
    }
}
