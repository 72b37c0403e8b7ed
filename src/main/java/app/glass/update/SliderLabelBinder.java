/*
 * Keeps a slider's text label in step with its value and forwards user changes. Every value change
 * is formatted into the label, but only changes made by the user outside config application reach
 * onChanged as a Float.
 */
package app.glass.update;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

import kotlin.jvm.functions.Function1;

import io.github.synedex.bililiquidglass.ui.MainActivity;

public final class SliderLabelBinder implements Slider.OnChangeListener {
    public final TextView label;
    public final Function1 formatter;
    public final MainActivity activity;
    public final Function1 onChanged;

    public SliderLabelBinder(TextView textView, Function1 formatter, MainActivity activity, Function1 onChanged) {
        this.label = textView;
        this.formatter = formatter;
        this.activity = activity;
        this.onChanged = onChanged;
    }

    @Override // com.google.android.material.slider.Slider.OnChangeListener
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        Float boxedValue = value;
        // The label is updated even for programmatic changes, so values set while a config is
        // being applied still show.
        this.label.setText((CharSequence) this.formatter.invoke(boxedValue));
        // only user-driven changes are forwarded, and not while a config is being applied
        if (!fromUser || this.activity.isApplying) {
            return;
        }
        this.onChanged.invoke(boxedValue);
    }
}
