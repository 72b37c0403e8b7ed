/*
 * Builds the glass RuntimeShaders from AGSL source assembled once at class load and sets their
 * uniforms by name. The refraction shaders are wrapped by createEffect, which binds the rendered
 * content to the content child; the sheen and highlight shaders draw on their own. Each setter
 * writes one uniform, and several write fixed constants. RuntimeShader throws on a uniform the
 * shader does not declare, so each setter must be given a shader that has that uniform.
 */
package app.compat.accessibility;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;

/**
 * The glass AGSL shaders (API 33+) and their uniform setters: a rounded-rect SDF shared by the
 * meniscus edge refraction (optionally with dispersion) and the 45° Fresnel rim sheen, plus the
 * radial touch highlight. Corner radii run top-left, top-right, bottom-right, bottom-left.
 */
public final class GlassShaderFactory {
    /** Name of the child shader the refraction shaders sample; RenderEffect binds the content to it. */
    public static final String CONTENT = "content";

    /**
     * sdRoundRect is negative inside and uses the radius of the quadrant p lies in, with y < 0 the
     * top. For example, half-size 100 by 30, radius 30 and p (0, -20) give q (-70, 20) and a
     * distance of 20 - 30 = -10, which is 10 px inside the top edge. rimNormal takes central
     * differences 0.5 px apart on each axis and normalises them, with a floor that avoids dividing
     * by zero.
     */
    private static final String SDF =
        "float sdRoundRect(float2 p, float2 h, float4 r) {\n"
        + "  float c = p.x < 0.0 ? (p.y < 0.0 ? r.x : r.w) : (p.y < 0.0 ? r.y : r.z);\n"
        + "  float2 q = abs(p) - h + c;\n"
        + "  return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - c;\n"
        + "}\n"
        + "float2 rimNormal(float2 p, float2 h, float4 r) {\n"
        + "  float2 e = float2(0.5, 0.0);\n"
        + "  float2 g = float2(sdRoundRect(p + e, h, r) - sdRoundRect(p - e, h, r),\n"
        + "      sdRoundRect(p + e.yx, h, r) - sdRoundRect(p - e.yx, h, r));\n"
        + "  return g / max(length(g), 0.0001);\n"
        + "}\n";

    // Inside the band of refractionHeight along the rim, the content is sampled along the edge
    // normal by refractionAmount times a circular meniscus profile (0 at the band's inner edge, 1
    // at the rim). A negative amount pulls the sample inward. depthEffect bends the normal toward
    // the direction from the centre.
    private static final String REFRACTION = "uniform shader " + CONTENT + ";\n"
        + "uniform float2 size;\n"
        + "uniform float2 offset;\n"
        + "uniform float4 cornerRadii;\n"
        + "uniform float refractionHeight;\n"
        + "uniform float refractionAmount;\n"
        + "uniform float depthEffect;\n"
        + SDF
        + "float2 displacement(float2 coord) {\n"
        + "  float2 h = size * 0.5;\n"
        + "  float2 p = coord + offset - h;\n"
        + "  float d = sdRoundRect(p, h, cornerRadii);\n"
        + "  if (d > 0.0 || -d > refractionHeight) return float2(0.0);\n"
        + "  float2 n = rimNormal(p, h, cornerRadii) + depthEffect * p / h;\n"
        + "  float x = 1.0 + d / refractionHeight;\n"
        + "  return n / max(length(n), 0.0001) * refractionAmount * (1.0 - sqrt(1.0 - x * x));\n"
        + "}\n";

    /**
     * Each pixel takes the content from its displaced spot, and outside the band the displacement
     * is zero. As a worked case, with a band of 12 and d = -6, x is 0.5 and the profile is 1 -
     * sqrt(0.75) ≈ 0.134, so an amount of 16 shifts about 2.1 px; at the rim the full 16 applies.
     */
    private static final String PLAIN_MAIN = "half4 main(float2 coord) {\n"
        + "  return " + CONTENT + ".eval(coord + displacement(coord));\n"
        + "}\n";

    // Red bends less and blue more than green, by the dispersion fraction of the displacement.
    private static final String DISPERSION_MAIN = "uniform float dispersion;\n"
        + "half4 main(float2 coord) {\n"
        + "  float2 v = displacement(coord);\n"
        + "  half4 g = " + CONTENT + ".eval(coord + v);\n"
        + "  return half4(" + CONTENT + ".eval(coord + v * (1.0 - dispersion)).r, g.g,\n"
        + "      " + CONTENT + ".eval(coord + v * (1.0 + dispersion)).b, g.a);\n"
        + "}\n";

    // The rim is lit where its normal lines up with the light at highlightAngle (and its
    // opposite): falloff.y + (1 - falloff.y) * |cos|^falloff.x of highlightColor.
    private static final String SHEEN = "uniform float2 size;\n"
        + "uniform float4 cornerRadii;\n"
        + "uniform float highlightAngle;\n"
        + "uniform half4 highlightColor;\n"
        + "uniform float2 falloff;\n"
        + SDF
        + "half4 main(float2 coord) {\n"
        + "  float2 h = size * 0.5;\n"
        + "  float2 n = rimNormal(coord - h, h, cornerRadii);\n"
        + "  float a = abs(dot(n, float2(cos(highlightAngle), sin(highlightAngle))));\n"
        + "  return highlightColor * half(falloff.y + (1.0 - falloff.y) * pow(a, falloff.x));\n"
        + "}\n";

    // Glow of tint fading to nothing at radius from the touch point, over a faint wash that fades
    // across the view's diagonal. The colour uniform is unpremultiplied; the output is premultiplied.
    private static final String HIGHLIGHT = "uniform float2 size;\n"
        + "layout(color) uniform half4 tint;\n"
        + "uniform float radius;\n"
        + "uniform float2 touch;\n"
        + "half4 main(float2 coord) {\n"
        + "  float d = distance(coord, touch);\n"
        + "  float f = 1.0 - clamp(d / radius, 0.0, 1.0);\n"
        + "  return half4(tint.rgb * tint.a, tint.a)\n"
        + "      * half(f * f + 0.25 * (1.0 - clamp(d / length(size), 0.0, 1.0)));\n"
        + "}\n";

    /**
     * With setSheenFalloff's values 2 and 0.33, a rim normal 45° off the light gives |cos|² = 0.5
     * and an intensity of 0.33 + 0.67 × 0.5 ≈ 0.67 of the colour. The intensity is 0.33 at right
     * angles and 1 in line.
     */
    public static RuntimeShader createSheenShader() {
        return new RuntimeShader(SHEEN);
    }

    /**
     * All channels are sampled at one offset. The shader declares size, offset, cornerRadii,
     * refractionHeight, refractionAmount and depthEffect for the setters to fill.
     */
    public static RuntimeShader createRefractionShader() {
        return new RuntimeShader(REFRACTION + PLAIN_MAIN);
    }

    /**
     * The same displacement plus a dispersion uniform. With setDispersion's 0.2, red samples at
     * 0.8 and blue at 1.2 of green's offset, for example 8, 10 and 12 px for a 10 px shift.
     */
    public static RuntimeShader createDispersionShader() {
        return new RuntimeShader(REFRACTION + DISPERSION_MAIN);
    }

    /**
     * At half the radius from the touch, f² is 0.25, and in a 300 by 100 view the wash adds 0.25 ×
     * (1 - 50/316) ≈ 0.21. At the touch point itself the factor reaches 1.25.
     */
    public static RuntimeShader createHighlightShader() {
        return new RuntimeShader(HIGHLIGHT);
    }

    /**
     * The view's own rendering becomes the content child, so the shader reads what the view drew;
     * only the refraction shaders declare that child.
     */
    public static RenderEffect createEffect(RuntimeShader shader) {
        return RenderEffect.createRuntimeShaderEffect(shader, CONTENT);
    }

    public static void setSize(RuntimeShader shader, float width, float height) {
        // In px; the box shaders use half of it as the box's half-extent, and the highlight uses
        // its diagonal.
        shader.setFloatUniform("size", width, height);
    }

    public static void setOffset(RuntimeShader shader, float x, float y) {
        // Declared only by the refraction shaders; it is added to each coordinate before the box
        // is centred, which shifts where the box falls within the effect.
        shader.setFloatUniform("offset", x, y);
    }

    public static void setCornerRadii(RuntimeShader shader, float[] radii) {
        // Must hold four floats for the float4 uniform, in the corner order given above.
        shader.setFloatUniform("cornerRadii", radii);
    }

    public static void setRefractionHeight(RuntimeShader shader, float height) {
        shader.setFloatUniform("refractionHeight", height);
    }

    public static void setRefractionAmount(RuntimeShader shader, float amount) {
        shader.setFloatUniform("refractionAmount", amount);
    }

    public static void setDepthEffect(RuntimeShader shader, float depth) {
        // At 0 the pure edge normal is used. Otherwise p/h, which is 1 on each axis at the box
        // edge, is added, so at depth 1 the pull from the centre matches the rim normal there.
        shader.setFloatUniform("depthEffect", depth);
    }

    public static void setDispersion(RuntimeShader shader) {
        shader.setFloatUniform("dispersion", 0.2F);
    }

    public static void setHighlightAngle(RuntimeShader shader, float radians) {
        shader.setFloatUniform("highlightAngle", radians);
    }

    public static void setSheenColor(RuntimeShader shader) {
        shader.setFloatUniform("highlightColor", 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public static void setSheenFalloff(RuntimeShader shader) {
        shader.setFloatUniform("falloff", 2.0F, 0.33F);
    }

    public static void setTint(RuntimeShader shader, int argb) {
        // setColorUniform unpacks the ARGB int into the half4, still unpremultiplied, and the
        // shader premultiplies it itself.
        shader.setColorUniform("tint", argb);
    }

    public static void setRadius(RuntimeShader shader, float radius) {
        shader.setFloatUniform("radius", radius);
    }

    public static void setTouch(RuntimeShader shader, float x, float y) {
        // In the view's px, the same space as the shader's coord.
        shader.setFloatUniform("touch", x, y);
    }
}
