/*
 * Gives one shared class a job per id, so a single constructor argument turns it into any slider's
 * value formatter or any switch's or slider's field reader. Formatter ids expect a Number and
 * return a String; getter ids expect a GlassConfig and return a boolean or float. Each instance
 * therefore has to be handed the argument type its id implies.
 */
package accessors;

import io.github.synedex.bililiquidglass.config.GlassConfig;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

/**
 * Reads one GlassConfig field (getters) or formats a slider value with the decimals its step needs
 * (formatters), chosen by id.
 */
public final class GlassFieldAccessor implements Function1 {
    /**
     * Set once at construction; it picks the branch in invoke on every call.
     */
    public final int id;

    public GlassFieldAccessor(int id) {
        this.id = id;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Any id not listed, 0 included, falls to the blur-radius getter, so an unknown id returns
        // a value rather than failing, as long as the argument is a GlassConfig.
        switch (id) {
            // Formatters: steps of 1 show no decimals, 0.5 one, 0.05 and 0.02 two.
            case 1: case 3: case 14: case 16: case 18:
                // Formatter ids expect a Number; a GlassConfig here throws ClassCastException in
                // format.
                return format("%.0f", obj);
            case 27:
                return format("%.1f", obj);
            case 5: case 8: case 10: case 12: case 21:
                return format("%.2f", obj);
            // Switch getters
            case 7:
                return ((GlassConfig) obj).getActivePillEnabled();
            case 20:
                return ((GlassConfig) obj).getInteractiveHighlightEnabled();
            case 23:
                return ((GlassConfig) obj).getEnabled();
            case 24:
                return ((GlassConfig) obj).getChromaticAberration();
            case 25:
                return ((GlassConfig) obj).getDepthEffect();
            case 26:
                return ((GlassConfig) obj).getAdjustFeedPadding();
            // Slider getters
            case 2:
                return ((GlassConfig) obj).getRefractionHeightDp();
            case 4:
                return ((GlassConfig) obj).getRefractionAmountDp();
            case 6:
                return ((GlassConfig) obj).getVibrancy();
            case 9:
                return ((GlassConfig) obj).getTintOpacity();
            case 11:
                return ((GlassConfig) obj).getHighlightIntensity();
            case 13:
                return ((GlassConfig) obj).getShadowAlpha();
            case 15:
                return ((GlassConfig) obj).getBarHeightDp();
            case 17:
                return ((GlassConfig) obj).getHorizontalMarginDp();
            case 19:
                return ((GlassConfig) obj).getBottomMarginDp();
            case 22:
                return ((GlassConfig) obj).getCornerRadiusFraction();
            default:
                return ((GlassConfig) obj).getBlurRadiusDp();
        }
    }

    private static String format(String pattern, Object value) {
        // Values are narrowed to float first, and Locale.ROOT keeps the decimal point a dot
        // whatever the device locale. For example, %.0f of 64 gives 64, %.1f of 8.5 gives 8.5, and
        // %.2f of 1.45 gives 1.45.
        return String.format(Locale.ROOT, pattern, ((Number) value).floatValue());
    }
}
