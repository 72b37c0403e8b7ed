// Stand-in for the emoji2 font-provider metadata loader (androidx.emoji2.text.n_2): on its executor `f` (guarded by `d`) it reads the provider's font.
package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.util.concurrent.Executor;

public final class n_2 implements g {
    public final Object d = new Object();
    public Executor f;
    public final Context context;
    public final String authority;

    public n_2(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public void s(i_2 callback) {
        Executor executor;
        synchronized (d) {
            executor = f;
        }
        executor.execute(() -> {
            Typeface font;
            try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(Uri.parse("content://" + authority), "r")) {
                font = new Typeface.Builder(file.getFileDescriptor()).build();
            } catch (Throwable t) {
                callback.onFailed(t);
                return;
            }
            callback.onLoaded(font);
        });
    }
}
