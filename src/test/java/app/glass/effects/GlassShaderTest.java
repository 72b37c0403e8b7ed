/*
 * Checks the AGSL shaders and the GlassEffectCache that builds render effects from them, under
 * native graphics so that compiling and uniform lookups really run. One test compiles every shader
 * with the uniforms its setters write and renders the highlight shader to check a pixel. The
 * others pin when the cache returns the same object, a new one or null, which rests on
 * BackdropEffectParams equality and on thresholds for saturation, blur and amount.
 */
package app.glass.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RuntimeShader;

import app.compat.accessibility.GlassShaderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics compiles AGSL: bad source and unknown uniforms throw there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlassShaderTest {
    /**
     * Only width, amount and dispersion vary; the other five fields stay fixed so the equality
     * test can change one at a time.
     */
    private static BackdropEffectParams params(float width, float amount, boolean dispersion) {
        return new BackdropEffectParams(width, 60f, 30f, 20f, amount, 1.45f, dispersion, true);
    }

    @Test
    public void everyShaderCompilesWithEveryUniformItsCallersSet() {
        // Referencing the undeclared q must fail to compile, proving that bad source throws here.
        assertThrows(IllegalArgumentException.class, () -> new RuntimeShader("half4 main(float2 p) { return q; }"));
        // The sheen shader has no uniform that setOffset writes, so the call throws.
        assertThrows(IllegalArgumentException.class, () -> GlassShaderFactory.setOffset(GlassShaderFactory.createSheenShader(), 0f, 0f));
        GlassEffectCache cache = new GlassEffectCache();
        assertNotNull(cache.createSheenShader(200f, 60f, 30f));
        assertNotNull(cache.createBackdropEffect(params(200f, 25f, false)));
        assertNotNull(cache.createBackdropEffect(params(200f, 25f, true)));
        // The highlight shader gets its size, tint, radius and touch point set before it draws.
        RuntimeShader glow = GlassShaderFactory.createHighlightShader();
        GlassShaderFactory.setSize(glow, 200f, 60f);
        GlassShaderFactory.setTint(glow, 0x21FFFFFF);
        GlassShaderFactory.setRadius(glow, 57f);
        GlassShaderFactory.setTouch(glow, 50f, 30f);
        // The glow is premultiplied: a 13% white tint lifts black by 1.25 x 33 at the touch.
        Picture picture = new Picture();
        // Recording into a Picture and then rendering that into a bitmap runs the shader over a
        // black 200 x 60 area.
        Canvas canvas = picture.beginRecording(200, 60);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setShader(glow);
        canvas.drawRect(0f, 0f, 200f, 60f, paint);
        picture.endRecording();
        Bitmap drawn = Bitmap.createBitmap(picture, 200, 60, Bitmap.Config.ARGB_8888);
        // Only the red channel at the touch point (50, 30) is checked, with a tolerance of 2 for
        // rounding.
        assertEquals(41, Color.red(drawn.getPixel(50, 30)), 2);
    }

    @Test
    public void backdropEffectIsReusedWhileItsParamsAreEqual() {
        BackdropEffectParams base = params(200f, 25f, true);
        // Fresh, equal instances must agree on both equals and hashCode.
        assertEquals(base, params(200f, 25f, true));
        assertEquals(base.hashCode(), params(200f, 25f, true).hashCode());
        // Each entry changes exactly one of the eight fields, so every field takes part in
        // equality.
        BackdropEffectParams[] others = {
                params(201f, 25f, true), params(200f, 26f, true), params(200f, 25f, false),
                new BackdropEffectParams(200f, 61f, 30f, 20f, 25f, 1.45f, true, true),
                new BackdropEffectParams(200f, 60f, 31f, 20f, 25f, 1.45f, true, true),
                new BackdropEffectParams(200f, 60f, 30f, 21f, 25f, 1.45f, true, true),
                new BackdropEffectParams(200f, 60f, 30f, 20f, 25f, 1.5f, true, true),
                new BackdropEffectParams(200f, 60f, 30f, 20f, 25f, 1.45f, true, false)};
        for (BackdropEffectParams other : others) assertNotEquals(base, other);

        GlassEffectCache cache = new GlassEffectCache();
        Object effect = cache.createBackdropEffect(base);
        // An equal but distinct params object gets back the instance built first.
        assertSame(effect, cache.createBackdropEffect(params(200f, 25f, true)));
        // Width 201 builds a new effect.
        assertNotSame(effect, cache.createBackdropEffect(params(201f, 25f, true)));
        // Refraction of half a pixel or less builds no effect.
        assertNull(cache.createBackdropEffect(params(200f, 0.5f, true)));
    }

    @Test
    public void colorEffectIsKeyedBySaturationAndBlur() {
        GlassEffectCache cache = new GlassEffectCache();
        // Saturation within 0.01 of 1 and blur up to 0.5 px change nothing.
        assertNull(cache.createColorEffect(1.005f, 0.5f));
        // Saturation 1.45 with 12 px blur builds an effect, and equal arguments reuse it.
        Object vivid = cache.createColorEffect(1.45f, 12f);
        assertSame(vivid, cache.createColorEffect(1.45f, 12f));
        // Swapping the values gives a different effect, so saturation and blur are keyed in their
        // own positions.
        Object swapped = cache.createColorEffect(12f, 1.45f);
        assertNotNull(swapped);
        assertNotSame(vivid, swapped);
        // Either adjustment alone builds an effect: 12 px blur at neutral saturation, or
        // saturation 1.45 with no blur.
        assertNotNull(cache.createColorEffect(1f, 12f));
        assertNotNull(cache.createColorEffect(1.45f, 0f));
    }
}
