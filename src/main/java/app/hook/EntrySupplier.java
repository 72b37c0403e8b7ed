/*
 * Lets code that expects a Function0 call XposedEntry.readConfig or loadConfig on one stored
 * entry, with the choice fixed by mode at construction.
 */
package app.hook;

import io.github.synedex.bililiquidglass.XposedEntry;

import kotlin.jvm.functions.Function0;

/** {@link Function0} backed by an {@link XposedEntry}. */
public final class EntrySupplier implements Function0 {
    public final XposedEntry entry;
    public final int mode; // 0 = readConfig, otherwise loadConfig

    public EntrySupplier(XposedEntry entry, int mode) {
        this.mode = mode;
        this.entry = entry;
    }

    @Override
    public Object invoke() {
        return mode == 0 ? XposedEntry.readConfig(entry) : XposedEntry.loadConfig(entry);
    }
}
