/*
 * Acts on MainActivity's config, module scope and navigation from a button click. The action
 * number fixed at construction picks the branch, and results appear as toasts or, for a scope
 * request, through an ActivityRef callback.
 */
package app.glass.update;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import io.github.libxposed.service.XposedService;
import io.github.synedex.bililiquidglass.config.GlassConfig;
import io.github.synedex.bililiquidglass.ui.MainActivity;
import io.github.synedex.bililiquidglass.ui.OpenSourceLicensesActivity;

/**
 * Handles a settings button chosen by action. Action 1 requests scope for bilibiliPackages, action
 * 2 resets the config to defaults, action 3 saves it, and 0 or any other value opens the licenses
 * screen.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public SettingsClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                mainActivity.startActivity(new Intent(mainActivity, OpenSourceLicensesActivity.class));
                return;
            case 1:
                // With no bound Xposed service, the click does nothing at all and shows no toast.
                XposedService moduleScopeManager = mainActivity.xposedService;
                if (moduleScopeManager != null) {
                    try {
                        // The outcome arrives later in ActivityRef. Only a call that throws at
                        // once shows the manual-scope toast here.
                        moduleScopeManager.requestScope(MainActivity.bilibiliPackages, new ActivityRef(mainActivity));
                        return;
                    } catch (Throwable e) {
                        Toast.makeText(mainActivity, "请手动在 LSPosed 管理器中勾选哔哩哔哩", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            case 2:
                // The defaults are saved before applyConfig, so the stored config and the
                // displayed config match.
                mainActivity.glassConfig = new GlassConfig();
                mainActivity.saveConfig();
                mainActivity.applyConfig();
                Toast.makeText(mainActivity, "已恢复默认液态玻璃参数", Toast.LENGTH_SHORT).show();
                return;
            case 3:
                // Saves the config as it stands, without applying it to the controls again.
                mainActivity.saveConfig();
                Toast.makeText(mainActivity, "配置已保存", Toast.LENGTH_SHORT).show();
                return;
            default:
                mainActivity.startActivity(new Intent(mainActivity, OpenSourceLicensesActivity.class));
                return;
        }
    }
}
