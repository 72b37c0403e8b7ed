/*
 * Returns a value chosen by kind. Kinds 0 and 1 give the host's display density as a Float, and
 * any other kind calls reportFullyDrawn on the host and returns null.
 */
package app.glass.update;

import kotlin.jvm.functions.Function0;

import androidx.appcompat.app.AppCompatActivity;

import io.github.synedex.bililiquidglass.ui.MainActivity;
import io.github.synedex.bililiquidglass.ui.OpenSourceLicensesActivity;

public final class DensityProvider implements Function0 {
    /**
     * Kind 0 needs a MainActivity host and kind 1 an OpenSourceLicensesActivity host, and any
     * other host type makes the cast throw.
     */
    public final int kind;
    public final AppCompatActivity host;

    public DensityProvider(AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(((MainActivity) this.host).getResources().getDisplayMetrics().density);
            case 1:
                return Float.valueOf(((OpenSourceLicensesActivity) this.host).getResources().getDisplayMetrics().density);
            default:
                this.host.reportFullyDrawn();
                return null;
        }
    }
}
