/*
 * Writes one value from a control into the activity's config. invoke unboxes the value and calls
 * MainActivity.updateConfig with a FloatConfigUpdater or BooleanConfigUpdater built from a field
 * code. The setting number fixed at construction picks both the expected value type and that code,
 * and the two numberings differ, so setting 0 writes float code 2.
 */
package app.glass.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import io.github.synedex.bililiquidglass.ui.MainActivity;

public final class SettingChangeListener implements Function1 {
    // selects which config field the received value is written to
    public final int setting;
    public final MainActivity activity;

    public SettingChangeListener(MainActivity activity, int setting) {
        this.setting = setting;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.setting) {
            // Settings 0 to 5 take a Float, and their codes are 2, 1, 0, 8, 6 and 4 in that order.
            case 0: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(2, value));
                return Unit.INSTANCE;
            }
            case 1: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(1, value));
                return Unit.INSTANCE;
            }
            case 2: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(0, value));
                return Unit.INSTANCE;
            }
            case 3: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(8, value));
                return Unit.INSTANCE;
            }
            case 4: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(6, value));
                return Unit.INSTANCE;
            }
            case 5: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(4, value));
                return Unit.INSTANCE;
            }
            // Setting 6 takes a Boolean and uses boolean code 5. A Float passed here would throw
            // ClassCastException.
            case 6: {
                boolean checked = ((Boolean) obj).booleanValue();
                mainActivity.updateConfig(new BooleanConfigUpdater(5, checked));
                return Unit.INSTANCE;
            }
            // Settings 7 to 10 take a Float, with codes 10, 7, 3 and 9.
            case 7: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(10, value));
                return Unit.INSTANCE;
            }
            case 8: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(7, value));
                return Unit.INSTANCE;
            }
            case 9: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(3, value));
                return Unit.INSTANCE;
            }
            case 10: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(9, value));
                return Unit.INSTANCE;
            }
            // Settings 11 to 15 all take a Boolean and map to boolean codes 4, 0, 3, 2 and 1.
            // Together with setting 6, this uses each boolean code from 0 to 5 exactly once.
            case 11: {
                boolean checked = ((Boolean) obj).booleanValue();
                mainActivity.updateConfig(new BooleanConfigUpdater(4, checked));
                return Unit.INSTANCE;
            }
            case 12: {
                boolean checked = ((Boolean) obj).booleanValue();
                mainActivity.updateConfig(new BooleanConfigUpdater(0, checked));
                return Unit.INSTANCE;
            }
            case 13: {
                boolean checked = ((Boolean) obj).booleanValue();
                mainActivity.updateConfig(new BooleanConfigUpdater(3, checked));
                return Unit.INSTANCE;
            }
            case 14: {
                boolean checked = ((Boolean) obj).booleanValue();
                mainActivity.updateConfig(new BooleanConfigUpdater(2, checked));
                return Unit.INSTANCE;
            }
            case 15: {
                boolean checked = ((Boolean) obj).booleanValue();
                mainActivity.updateConfig(new BooleanConfigUpdater(1, checked));
                return Unit.INSTANCE;
            }
            // Every other setting number, including negatives and 16 or above, is treated as a
            // Float with code 5. As a result, each float code from 0 to 10 comes from exactly one
            // case.
            default: {
                float value = ((Float) obj).floatValue();
                mainActivity.updateConfig(new FloatConfigUpdater(5, value));
                return Unit.INSTANCE;
            }
        }
    }
}
