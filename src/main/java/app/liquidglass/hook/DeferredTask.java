/*
 * Runs one of two deferred jobs chosen by kind, and casts the three untyped fields differently for
 * each. Kind 0 reads the selected tab and the tab count from a tab host, moves the glass bar
 * indicator and invalidates its layers. Any other kind loads emoji font provider config from a
 * context and stores the executor on the resulting metadata loader under that loader's lock
 * object. It then passes the loader a new object built from the loader reference and the executor.
 */
package app.liquidglass.hook;

import emoji.FontProviderLoader;
import emoji.FontProviderResult;

import support.TaggedPair;

import android.content.Context;
import android.view.View;

import app.glass.effects.LiquidGlassTabBar;

import java.util.concurrent.ThreadPoolExecutor;

/** Runs either a glass tab bar refresh (kind 0) or the emoji font provider setup. */
public final class DeferredTask implements Runnable {
public final int kind;
public final Object state;
public final Object target;
public final Object executor;

public DeferredTask(Object state, Object target, Object executor, int kind) {
    this.kind = kind;
    this.state = state;
    this.target = target;
    this.executor = executor;
}

@Override
public final void run() {
    switch (kind) {
    case 0: {
        GlassHelper m = (GlassHelper) target;
        View tabHost = (View) executor;
        int selected = m.selectedTabIndex(tabHost);
        int count = m.tabCount(tabHost);
        LiquidGlassTabBar glassBar = (LiquidGlassTabBar) state;
        glassBar.updateIndicatorPosition(selected, count);
        glassBar.invalidateGlassLayers();
        return;
    }
    default: {
        TaggedPair copy = (TaggedPair) state;
        final FontProviderLoader ref = (FontProviderLoader) target;
        final ThreadPoolExecutor finalExecutor = (ThreadPoolExecutor) executor;
        try {
            FontProviderResult result = FontProviderLoader.loadConfig((Context) copy.value);
            // A null result is turned into an exception so it takes the same failure path as any
            // thrown error.
            if (result == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            androidx.emoji2.text.n_2 fontLoader = (androidx.emoji2.text.n_2) (androidx.emoji2.text.g) result.metadataLoader;
            Object lock = fontLoader.d;
            ThreadPoolExecutor executor = finalExecutor;
            synchronized (lock) {
                fontLoader.f = executor;
            }
            ((androidx.emoji2.text.g) result.metadataLoader).s(new androidx.emoji2.text.i_2(ref, finalExecutor));
        } catch (Throwable t) {
            ref.onFailed(t);
            // After a failure the executor is shut down, so it takes no further tasks for a load
            // that has already failed.
            finalExecutor.shutdown();
        }
        return;
    }
    }
}
}
