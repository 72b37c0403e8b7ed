/*
 * Tests how GlassConfig is stored, migrated and turned into colours, using a real
 * SharedPreferences store that is cleared before each test. writeTo clamps each field and stamps
 * schema version 3, fromPreferences reads it back and upgrades older stores, and the colour
 * helpers turn a night flag and an opacity into ARGB values.
 */
package io.github.synedex.bililiquidglass.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlassConfigTest {
    private SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(GlassConfig.PREF_GROUP, 0);
        // Cleared each time, so keys and schema versions from an earlier test cannot reach this
        // one.
        prefs.edit().clear().commit();
        return prefs;
    }

    @Test
    public void writeToClampsAndFromPreferencesReadsBack() {
        SharedPreferences prefs = prefs();
        // The positions follow the constructor: enabled, bar height, horizontal margin, bottom
        // margin, corner fraction, blur and so on, with flags at positions 10, 11, 15, 16 and 17.
        GlassConfig wild = new GlassConfig().copy(false, 200f, -5f, 12f, 0.1f, 30f, 22f, 28f, 1.45f,
                false, true, 0.5f, 0.9f, 0.14f, true, false, true);
        GlassConfig.Companion.writeTo(prefs, wild);
        GlassConfig read = GlassConfig.Companion.fromPreferences(prefs);
        assertFalse(read.getEnabled());
        // Values are clamped on write: the bar height 200 → 76, the margin -5 → 0, the corner
        // fraction 0.1 → 0.2, the blur 30 → 24 and the tint 0.9 → 0.85.
        assertEquals(76f, read.getBarHeightDp(), 0f);
        assertEquals(0f, read.getHorizontalMarginDp(), 0f);
        assertEquals(0.2f, read.getCornerRadiusFraction(), 0f);
        assertEquals(24f, read.getBlurRadiusDp(), 0f);
        assertEquals(0.85f, read.getTintOpacity(), 0f);
        assertFalse(read.getChromaticAberration());
        assertFalse(read.getInteractiveHighlightEnabled());
        assertEquals(prefs.getInt("config_schema_version", 0), 3);
    }

    @Test
    public void oldPresetsMigrateOnlyBelowTheirSchemaVersion() {
        SharedPreferences prefs = prefs();
        // A version-2 store holding these values is migrated on read to a blur of 6, a vibrancy of
        // 1.45 and a tint of 0.27.
        prefs.edit().putFloat(GlassConfig.KEY_BLUR_RADIUS_DP, 3.5f).putFloat(GlassConfig.KEY_TINT_OPACITY, 0.17f)
                .putFloat(GlassConfig.KEY_HIGHLIGHT_INTENSITY, 0.45f).putFloat(GlassConfig.KEY_VIBRANCY, 1.9f)
                .putInt("config_schema_version", 2).commit();
        GlassConfig migrated = GlassConfig.Companion.fromPreferences(prefs);
        assertEquals(6f, migrated.getBlurRadiusDp(), 0f);
        assertEquals(1.45f, migrated.getVibrancy(), 0f);
        assertEquals(0.27f, migrated.getTintOpacity(), 0f);

        prefs.edit().putInt("config_schema_version", 3).commit();
        // At version 3 nothing is migrated, and the raw 3.5 reads back.
        assertEquals(3.5f, GlassConfig.Companion.fromPreferences(prefs).getBlurRadiusDp(), 0f);

        prefs.edit().putInt("config_schema_version", 1).putFloat(GlassConfig.KEY_BLUR_RADIUS_DP, 8f)
                .putFloat(GlassConfig.KEY_TINT_OPACITY, 0.36f).putFloat(GlassConfig.KEY_HIGHLIGHT_INTENSITY, 0.6f).commit();
        // A version-1 store with these values keeps its blur of 8.
        assertEquals(8f, GlassConfig.Companion.fromPreferences(prefs).getBlurRadiusDp(), 0f);
    }

    @Test
    public void colourRules() {
        assertFalse(GlassConfig.Companion.isColorDark(0xFF808080));
        assertTrue(GlassConfig.Companion.isColorDark(0xFF202020));
        // An opacity of 0.27 gives an alpha of 0.27 × 255 = 68.85, which rounds to 69 (0x45), over
        // a near-white colour.
        assertEquals(0x45FAFAFA, GlassConfig.Companion.computeSurfaceTintColor(false, 0.27f));
        // An opacity above 1 saturates to fully opaque on the night colour.
        assertEquals(0xFF16171A, GlassConfig.Companion.computeSurfaceTintColor(true, 3f));
        // The light indicator's alpha at 0.27 is 80.
        assertEquals(80, GlassConfig.Companion.computeIndicatorTintColor(false, 0.27f) >>> 24);
        assertEquals(0xFFFFFF, GlassConfig.Companion.computeIndicatorTintColor(true, 0f) & 0xFFFFFF);
    }
}
