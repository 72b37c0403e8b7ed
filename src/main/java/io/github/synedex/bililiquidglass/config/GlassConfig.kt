/*
 * Holds the bar's visual settings as an immutable value and moves them to and from
 * SharedPreferences. fromPreferences reads each key with a default equal to the constructor
 * default. It resets six effect values when an older schema still holds one of two recognised
 * presets, then clamps the result. writeTo clamps again, stamps the current schema version and
 * saves every field, so clamped bounds the numeric fields on both the read and write paths. The
 * companion also derives ARGB tint colours from a dark-mode flag and tintOpacity.
 */
package io.github.synedex.bililiquidglass.config

import android.content.SharedPreferences
import kotlin.math.roundToInt

/**
 * Immutable glass effect configuration.
 */
data class GlassConfig(
    // ── General ──
    val enabled: Boolean = true,
    val barHeightDp: Float = 58f,
    val horizontalMarginDp: Float = 16f,
    val bottomMarginDp: Float = 12f,
    val cornerRadiusFraction: Float = 1.0f,

    // ── Liquid Glass Effects ──
    val blurRadiusDp: Float = 6f,
    val refractionHeightDp: Float = 22f,
    val refractionAmountDp: Float = 28f,
    val vibrancy: Float = 1.45f,
    val chromaticAberration: Boolean = true,
    val depthEffect: Boolean = true,
    val highlightIntensity: Float = 0.5f,

    // ── Color ──
    val tintOpacity: Float = 0.27f,
    val shadowAlpha: Float = 0.14f,

    // ── Selected Indicator ──
    val activePillEnabled: Boolean = true,
    val interactiveHighlightEnabled: Boolean = true,

    // ── Layout ──
    val adjustFeedPadding: Boolean = true,
) {
    companion object {
        const val PREF_GROUP = "liquid_glass_prefs"
        /**
         * Written by writeTo on every save; fromPreferences compares the stored version against 2
         * and 3 to decide whether the preset migrations apply.
         */
        private const val CURRENT_SCHEMA_VERSION = 3
        /**
         * When this key is missing, fromPreferences reads version 1, so older stored data is
         * eligible for both migration checks.
         */
        private const val KEY_SCHEMA_VERSION = "config_schema_version"

        /**
         * Key strings are public, so other code can address individual settings by the same names
         * this class reads and writes.
         */
        const val KEY_ENABLED = "enabled"
        const val KEY_BAR_HEIGHT_DP = "bar_height_dp"
        const val KEY_HORIZONTAL_MARGIN_DP = "horizontal_margin_dp"
        const val KEY_BOTTOM_MARGIN_DP = "bottom_margin_dp"
        const val KEY_CORNER_RADIUS_FRACTION = "corner_radius_fraction"
        const val KEY_BLUR_RADIUS_DP = "blur_radius_dp"
        const val KEY_REFRACTION_HEIGHT_DP = "refraction_height_dp"
        const val KEY_REFRACTION_AMOUNT_DP = "refraction_amount_dp"
        const val KEY_VIBRANCY = "vibrancy"
        const val KEY_CHROMATIC_ABERRATION = "chromatic_aberration"
        const val KEY_DEPTH_EFFECT = "depth_effect"
        const val KEY_HIGHLIGHT_INTENSITY = "highlight_intensity"
        const val KEY_TINT_OPACITY = "tint_opacity"
        const val KEY_SHADOW_ALPHA = "shadow_alpha"
        const val KEY_ACTIVE_PILL_ENABLED = "active_pill_enabled"
        const val KEY_INTERACTIVE_HIGHLIGHT_ENABLED = "interactive_highlight_enabled"
        const val KEY_ADJUST_FEED_PADDING = "adjust_feed_padding"

        /**
         * Alpha bits are masked away, so only RGB counts. Channels are weighted toward green and
         * summed without gamma linearisation. Mid grey 0x808080 gives about 0.502 and is not dark;
         * only sums below 0.45 count as dark.
         */
        fun isColorDark(color: Int): Boolean {
            val r = (color ushr 16) and 0xFF
            val g = (color ushr 8) and 0xFF
            val b = color and 0xFF
            return (r / 255.0 * 0.2126 + g / 255.0 * 0.7152 + b / 255.0 * 0.0722) < 0.45
        }

        fun computeSurfaceTintColor(isDarkMode: Boolean, tintOpacity: Float): Int {
            val rgb = if (isDarkMode) 0x16171A else 0xFAFAFA
            // Opacity is clamped to 0..1 before scaling, and the rounded byte is clamped again;
            // the default 0.27 gives 68.85, rounded to alpha 69.
            val alpha = (tintOpacity.coerceIn(0f, 1f) * 255f).roundToInt().coerceIn(
                0,
                255,
            )
            // Alpha fills the top byte, so values of 128 or more make the Int negative, which is
            // still a valid ARGB colour.
            return (alpha shl 24) or rgb
        }

        /**
         * Maps tintOpacity linearly into a narrow per-mode range instead of using it directly, and
         * always returns white with that alpha.
         */
        fun computeIndicatorTintColor(isDarkMode: Boolean, tintOpacity: Float): Int {
            val minOpacity = if (isDarkMode) 0.14f else 0.28f
            val maxOpacity = if (isDarkMode) 0.22f else 0.4f
            val ratio = tintOpacity.coerceIn(0f, 1f)
            // With the default 0.27, light mode gives 0.28 + 0.12 × 0.27 = 0.3124, alpha 80; dark
            // mode gives 0.14 + 0.08 × 0.27 = 0.1616, alpha 41.
            val indicatorOpacity = (minOpacity + ((maxOpacity - minOpacity) * ratio))
            val alpha = (indicatorOpacity * 255f).roundToInt().coerceIn(
                0,
                255,
            )
            return (alpha shl 24) or 0xFFFFFF
        }

        /**
         * Null preferences yield the constructor defaults without clamping; those defaults already
         * lie inside every range.
         */
        fun fromPreferences(prefs: SharedPreferences?): GlassConfig {
            if (prefs == null) return GlassConfig()

            val schemaVersion = prefs.getInt(KEY_SCHEMA_VERSION, 1)
            // These six values are read first because the migration tests compare three of them
            // and a reset replaces all six together.
            val rawBlurRadius = prefs.getFloat(KEY_BLUR_RADIUS_DP, 6f)
            val rawRefractHeight = prefs.getFloat(KEY_REFRACTION_HEIGHT_DP, 22f)
            val rawRefractAmount = prefs.getFloat(KEY_REFRACTION_AMOUNT_DP, 28f)
            val rawVibrancy = prefs.getFloat(KEY_VIBRANCY, 1.45f)
            val rawHighlight = prefs.getFloat(KEY_HIGHLIGHT_INTENSITY, 0.5f)
            val rawTintOpacity = prefs.getFloat(KEY_TINT_OPACITY, 0.27f)

            // Older schemas that still hold an earlier default preset are reset to the current defaults.
            val shouldMigrateV2 = schemaVersion < 2 &&
                kotlin.math.abs(rawBlurRadius - 8.0f) < 0.01f &&
                kotlin.math.abs(rawTintOpacity - 0.36f) < 0.01f &&
                kotlin.math.abs(rawHighlight - 0.55f) < 0.01f
            // A tolerance of 0.01 absorbs float rounding, and all three values must match, so data
            // that differs in any one of them keeps its stored values.
            val shouldMigrateV3 = schemaVersion < 3 &&
                kotlin.math.abs(rawBlurRadius - 3.5f) < 0.01f &&
                kotlin.math.abs(rawTintOpacity - 0.17f) < 0.01f &&
                kotlin.math.abs(rawHighlight - 0.45f) < 0.01f
            // Nothing is written back here, so the stored schema version stays old and this check
            // reruns on every read until writeTo saves.
            val shouldMigrateLegacyBlur = shouldMigrateV2 || shouldMigrateV3

            // Fields outside the migration keep their stored values. clamped then pulls any
            // out-of-range entry back, so a stored bar height of 90 becomes 76.
            return GlassConfig(
                enabled = prefs.getBoolean(KEY_ENABLED, true),
                barHeightDp = prefs.getFloat(KEY_BAR_HEIGHT_DP, 58f),
                horizontalMarginDp = prefs.getFloat(KEY_HORIZONTAL_MARGIN_DP, 16f),
                bottomMarginDp = prefs.getFloat(KEY_BOTTOM_MARGIN_DP, 12f),
                cornerRadiusFraction = prefs.getFloat(KEY_CORNER_RADIUS_FRACTION, 1f),
                blurRadiusDp = if (shouldMigrateLegacyBlur) 6f else rawBlurRadius,
                refractionHeightDp = if (shouldMigrateLegacyBlur) 22f else rawRefractHeight,
                refractionAmountDp = if (shouldMigrateLegacyBlur) 28f else rawRefractAmount,
                vibrancy = if (shouldMigrateLegacyBlur) 1.45f else rawVibrancy,
                chromaticAberration = prefs.getBoolean(KEY_CHROMATIC_ABERRATION, true),
                depthEffect = prefs.getBoolean(KEY_DEPTH_EFFECT, true),
                highlightIntensity = if (shouldMigrateLegacyBlur) {
                    0.5f
                } else {
                    rawHighlight
                },
                tintOpacity = if (shouldMigrateLegacyBlur) {
                    0.27f
                } else {
                    rawTintOpacity
                },
                shadowAlpha = prefs.getFloat(KEY_SHADOW_ALPHA, 0.14f),
                activePillEnabled = prefs.getBoolean(KEY_ACTIVE_PILL_ENABLED, true),
                interactiveHighlightEnabled = prefs.getBoolean(KEY_INTERACTIVE_HIGHLIGHT_ENABLED, true),
                adjustFeedPadding = prefs.getBoolean(KEY_ADJUST_FEED_PADDING, true),
            ).clamped()
        }

        /**
         * Clamping before saving keeps stored data inside the ranges. Writing the current schema
         * version stops both migration checks from firing on later reads.
         */
        fun writeTo(prefs: SharedPreferences, config: GlassConfig) {
            val clamped = config.clamped()
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // reporting no failure to the caller.
            prefs.edit()
                .putInt(KEY_SCHEMA_VERSION, CURRENT_SCHEMA_VERSION)
                .putBoolean(KEY_ENABLED, clamped.enabled)
                .putFloat(KEY_BAR_HEIGHT_DP, clamped.barHeightDp)
                .putFloat(KEY_HORIZONTAL_MARGIN_DP, clamped.horizontalMarginDp)
                .putFloat(KEY_BOTTOM_MARGIN_DP, clamped.bottomMarginDp)
                .putFloat(KEY_CORNER_RADIUS_FRACTION, clamped.cornerRadiusFraction)
                .putFloat(KEY_BLUR_RADIUS_DP, clamped.blurRadiusDp)
                .putFloat(KEY_REFRACTION_HEIGHT_DP, clamped.refractionHeightDp)
                .putFloat(KEY_REFRACTION_AMOUNT_DP, clamped.refractionAmountDp)
                .putFloat(KEY_VIBRANCY, clamped.vibrancy)
                .putBoolean(KEY_CHROMATIC_ABERRATION, clamped.chromaticAberration)
                .putBoolean(KEY_DEPTH_EFFECT, clamped.depthEffect)
                .putFloat(KEY_HIGHLIGHT_INTENSITY, clamped.highlightIntensity)
                .putFloat(KEY_TINT_OPACITY, clamped.tintOpacity)
                .putFloat(KEY_SHADOW_ALPHA, clamped.shadowAlpha)
                .putBoolean(KEY_ACTIVE_PILL_ENABLED, clamped.activePillEnabled)
                .putBoolean(KEY_INTERACTIVE_HIGHLIGHT_ENABLED, clamped.interactiveHighlightEnabled)
                .putBoolean(KEY_ADJUST_FEED_PADDING, clamped.adjustFeedPadding)
                .apply()
        }
    }

    /**
     * Only numeric fields are bounded, and booleans copy unchanged. tintOpacity is held to
     * 0.04..0.85, tighter than the 0..1 clamp the tint helpers apply.
     */
    fun clamped(): GlassConfig = copy(
        barHeightDp = barHeightDp.coerceIn(48f, 76f),
        horizontalMarginDp = horizontalMarginDp.coerceIn(0f, 40f),
        bottomMarginDp = bottomMarginDp.coerceIn(0f, 40f),
        cornerRadiusFraction = cornerRadiusFraction.coerceIn(0.2f, 1f),
        blurRadiusDp = blurRadiusDp.coerceIn(0f, 24f),
        refractionHeightDp = refractionHeightDp.coerceIn(0f, 32f),
        refractionAmountDp = refractionAmountDp.coerceIn(0f, 40f),
        vibrancy = vibrancy.coerceIn(0.8f, 2f),
        highlightIntensity = highlightIntensity.coerceIn(0f, 1f),
        tintOpacity = tintOpacity.coerceIn(0.04f, 0.85f),
        shadowAlpha = shadowAlpha.coerceIn(0f, 0.4f),
    )
}
