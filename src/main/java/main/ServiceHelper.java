/*
 * Bridges the framework service listener to MainActivity. Both callbacks only post a
 * ServiceUiRunnable to the UI thread, with kind 1 for a bind and 0 for a death, so all changes to
 * the activity's service fields happen there.
 */
package main;

import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;
import io.github.synedex.bililiquidglass.ui.MainActivity;

/**
 * MainActivity's listener for the framework service: binding and death are handed to the UI thread.
 */
public final class ServiceHelper implements XposedServiceHelper.OnServiceListener {
    public final MainActivity activity;

    public ServiceHelper(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceBind(XposedService service) {
        // Kind 1 makes the runnable store this service and its preferences.
        activity.runOnUiThread(new ServiceUiRunnable(activity, service, 1));
    }

    @Override
    public final void onServiceDied(XposedService service) {
        // Kind 0 clears the fields only if this service is still the current one.
        activity.runOnUiThread(new ServiceUiRunnable(activity, service, 0));
    }
}
