// Stand-in for the emoji2 load callback (androidx.emoji2.text.i_2): passes the result to the loader, then shuts its pool down.
package androidx.emoji2.text;

import android.graphics.Typeface;

import emoji.FontProviderLoader;

import java.util.concurrent.ThreadPoolExecutor;

public final class i_2 {
    public final FontProviderLoader loader;
    public final ThreadPoolExecutor executor;

    public i_2(FontProviderLoader loader, ThreadPoolExecutor executor) {
        this.loader = loader;
        this.executor = executor;
    }

    public void onLoaded(Typeface font) {
        try {
            loader.onLoaded(font);
        } finally {
            executor.shutdown();
        }
    }

    public void onFailed(Throwable throwable) {
        try {
            loader.onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
