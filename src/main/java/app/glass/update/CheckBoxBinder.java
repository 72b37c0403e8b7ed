/*
 * Sets a switch from a config. mapper reads one value out of the GlassConfig passed to invoke, and
 * the switch's checked state is set to it. mapper must return a Boolean, or the cast fails. The
 * call returns Unit.
 */
package app.glass.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.materialswitch.MaterialSwitch;

import io.github.synedex.bililiquidglass.config.GlassConfig;

public final class CheckBoxBinder implements Function1 {
    public final MaterialSwitch checkBox;
    public final Function1 mapper;

    public CheckBoxBinder(MaterialSwitch toggleSwitch, Function1 mapper) {
        this.checkBox = toggleSwitch;
        this.mapper = mapper;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        GlassConfig cfg = (GlassConfig) obj;
        Intrinsics.checkNotNullParameter(cfg, "cfg");
        this.checkBox.setChecked(((Boolean) this.mapper.invoke(cfg)).booleanValue());
        return Unit.INSTANCE;
    }
}
