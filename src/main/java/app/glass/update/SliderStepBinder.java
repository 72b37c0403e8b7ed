/*
 * Sets a slider and its value text from a config. source reads a number from the GlassConfig,
 * which is clamped to [min, max], snapped to the min + k*step grid, clamped again, and then shown.
 */
package app.glass.update;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

import util.MathUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import io.github.synedex.bililiquidglass.config.GlassConfig;

public final class SliderStepBinder implements Function1 {
    public final Function1 source;
    public final float min;
    public final float max;
    public final float step;
    public final Slider slider;
    public final TextView valueText;
    public final Function1 formatter;

    public SliderStepBinder(Function1 source, float min, float max, float step, Slider slider, TextView textView, Function1 formatter) {
        this.source = source;
        this.min = min;
        this.max = max;
        this.step = step;
        this.slider = slider;
        this.valueText = textView;
        this.formatter = formatter;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        GlassConfig cfg = (GlassConfig) obj;
        Intrinsics.checkNotNullParameter(cfg, "cfg");
        float sourceValue = ((Number) this.source.invoke(cfg)).floatValue();
        float min = this.min;
        float max = this.max;
        // clamp into range, then snap to the nearest step
        float value = MathUtil.clamp(min + (MathUtil.roundToInt((MathUtil.clamp(sourceValue, min, max) - min) / this.step) * this.step), min, max);
        this.slider.setValue(value);
        // The text is formatted from the snapped value, not from the raw config value.
        this.valueText.setText((CharSequence) this.formatter.invoke(value));
        return Unit.INSTANCE;
    }
}
