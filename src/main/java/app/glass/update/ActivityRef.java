package app.glass.update;

import android.widget.Toast;

import io.github.libxposed.service.XposedService;
import io.github.synedex.bililiquidglass.ui.MainActivity;

import java.util.List;

/**
 * Receives the answer to the scope request sent in SettingsClickListener and refreshes the status
 * card on the UI thread; a failure also asks the user to add the scope by hand.
 */
public final class ActivityRef implements XposedService.OnScopeEventListener {
    public final MainActivity activity;

    public ActivityRef(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScopeRequestApproved(List<String> packages) {
        activity.runOnUiThread(activity::refreshStatus);
    }

    @Override
    public final void onScopeRequestFailed(String message) {
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, "请手动在 LSPosed 管理器中勾选哔哩哔哩", Toast.LENGTH_LONG).show();
            activity.refreshStatus();
        });
    }
}
