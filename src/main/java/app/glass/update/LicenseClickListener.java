/*
 * One click listener class serves three buttons, and mode, fixed at construction, decides how
 * activity and the untyped target are cast. The target is a LicenseEntry for modes 0 and 1 and a
 * TextView for the theme toggle. The activity must be OpenSourceLicensesActivity for mode 1 and
 * MainActivity for the toggle, or the cast throws.
 */
package app.glass.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import io.github.synedex.bililiquidglass.ui.MainActivity;
import io.github.synedex.bililiquidglass.ui.OpenSourceLicensesActivity;

/**
 * Mode 0: a licence card shows its licence text in a dialog. Mode 1: the card's visit button opens
 * the url. Mode 2: MainActivity's preview theme button flips the preview between day and night.
 */
public final class LicenseClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Object target;
    public final int mode;

    public LicenseClickListener(Activity activity, Object target, int mode) {
        this.activity = activity;
        this.target = target;
        this.mode = mode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                LicenseEntry entry = (LicenseEntry) target;
                new AlertDialog.Builder(activity)
                        .setTitle(entry.name + " · " + entry.license)
                        .setMessage(entry.licenseText)
                        .setPositiveButton("关闭", null)
                        .show();
                return;
            }
            case 1:
                ((OpenSourceLicensesActivity) activity).openUrl(((LicenseEntry) target).url);
                return;
            // Every mode other than 0 and 1 lands here as the theme toggle.
            default: {
                MainActivity mainActivity = (MainActivity) activity;
                // Flipped before the label and preview read it, so both show the new theme; the
                // current glassConfig is reapplied under it.
                mainActivity.isDarkMode = !mainActivity.isDarkMode;
                ((TextView) target).setText(mainActivity.isDarkMode ? "夜间底色" : "日间底色");
                mainActivity.previewWidget.applyConfig(mainActivity.glassConfig, mainActivity.isDarkMode);
                return;
            }
        }
    }
}
