/*
 * Runs on the UI thread to record a bind or a death of the framework service on MainActivity. A
 * bind sets xposedService and remotePrefs and then saves the config. A death clears both fields
 * only for the matching service. Either way the status is refreshed last.
 */
package main;

import io.github.libxposed.service.XposedService;
import io.github.synedex.bililiquidglass.config.GlassConfig;
import io.github.synedex.bililiquidglass.ui.MainActivity;

/**
 * Kind 1 takes a bound service: its remote preferences get the current config. Kind 0 drops the
 * service that died. Both refresh the status card.
 */
public final class ServiceUiRunnable implements Runnable {
    public final MainActivity activity;
    public final XposedService service;
    public final int kind;

    public ServiceUiRunnable(MainActivity activity, XposedService service, int kind) {
        this.activity = activity;
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            // Both fields are set before saveConfig and refreshStatus run, so those calls see the
            // newly bound service.
            activity.xposedService = service;
            activity.remotePrefs = service.getRemotePreferences(GlassConfig.PREF_GROUP);
            activity.saveConfig();
        } else if (activity.xposedService == service) {
            activity.xposedService = null;
            activity.remotePrefs = null;
        }
        activity.refreshStatus();
    }
}
