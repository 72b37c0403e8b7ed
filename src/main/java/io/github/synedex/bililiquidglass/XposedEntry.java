/*
 * Module entry. onPackageLoaded filters by package name and then installs the home hooks with a
 * GlassHelper. Config is read lazily: readConfig returns the cached value and calls loadConfig
 * only while nothing is cached. loadConfig always replaces the cache, falling back to defaults.
 */
package io.github.synedex.bililiquidglass;

import android.util.Log;

import app.hook.EntrySupplier;
import app.liquidglass.hook.GlassHelper;

import io.github.libxposed.api.XposedModule;
import io.github.synedex.bililiquidglass.config.GlassConfig;
import io.github.synedex.bililiquidglass.ui.MainActivity;

/**
 * The module's entry, named in META-INF/xposed/java_init.list. In the video app's packages it
 * installs the home page hooks, reading the config the settings app wrote to remote preferences.
 */
public class XposedEntry extends XposedModule {
    public GlassConfig config;

    @Override
    public void onPackageLoaded(PackageLoadedParam param) {
        // Packages not in MainActivity.bilibiliPackages are left untouched, and no hooks are
        // installed in them.
        if (!MainActivity.bilibiliPackages.contains(param.getPackageName())) return;
        // The class loader of the loaded package is passed on, so the hooks resolve that app's own
        // classes.
        new GlassHelper(this, new EntrySupplier(this, 0)).installHomeHooks(param.getClassLoader());
    }

    /**
     * Reads the config afresh and keeps it; unreadable preferences give the defaults.
     */
    public static GlassConfig loadConfig(XposedEntry entry) {
        GlassConfig config;
        try {
            // Throwable is caught, so any failure to reach the remote preferences, not only
            // exceptions, ends in the default config.
            config = GlassConfig.Companion.fromPreferences(entry.getRemotePreferences(GlassConfig.PREF_GROUP));
        } catch (Throwable t) {
            entry.log(Log.WARN, "BiliLiquidGlass", "Remote preferences unavailable, using defaults: " + t);
            config = new GlassConfig();
        }
        // The defaults are cached too, so after a failure readConfig keeps returning them until
        // loadConfig is called again.
        entry.config = config;
        return config;
    }

    public static GlassConfig readConfig(XposedEntry entry) {
        GlassConfig config = entry.config;
        // The first call loads and caches the config, and later calls reuse it without reading the
        // preferences again.
        return config != null ? config : loadConfig(entry);
    }
}
