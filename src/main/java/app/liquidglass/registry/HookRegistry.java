/*
 * Shared hook state handed around with the XposedEntry: an install flag that starts false and can
 * be checked and set in one atomic step, and a copy-on-write list of invalidation targets that can
 * be iterated while entries are added or removed.
 */
package app.liquidglass.registry;

import io.github.synedex.bililiquidglass.XposedEntry;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The module's invalidation state: the one global onDescendantInvalidated hook and the bars it
 * refreshes, held as WeakReferences to ComposeViewRef.
 */
public final class HookRegistry {
    public final XposedEntry xposed;
    public final AtomicBoolean descendantHookInstalled = new AtomicBoolean(false);
    public final CopyOnWriteArrayList invalidationTargets = new CopyOnWriteArrayList();

    public HookRegistry(XposedEntry xposed) {
        this.xposed = xposed;
    }
}
