/*
 * Forwards a switch's new checked state to onChecked as a Boolean, except while
 * MainActivity.isApplying is set.
 */
package app.glass.update;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import io.github.synedex.bililiquidglass.ui.MainActivity;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    /**
     * Receives the new state only for changes made outside config application, so states set while
     * a config is being applied to the controls are not passed on.
     */
    public final Function1 onChecked;

    public CheckChangeListener(MainActivity activity, Function1 onChecked) {
        this.activity = activity;
        this.onChecked = onChecked;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        // ignore changes made while the activity is applying a config to the controls
        if (this.activity.isApplying) {
            return;
        }
        this.onChecked.invoke(isChecked);
    }
}
