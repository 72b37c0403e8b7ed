package app.glass.update;

import io.github.synedex.bililiquidglass.ui.MainActivity;

/**
 * Holds the MainActivity passed along with the scope request in SettingsClickListener.
 */
public final class ActivityRef {
    public final MainActivity activity;

    public ActivityRef(MainActivity activity) {
        this.activity = activity;
    }
}
