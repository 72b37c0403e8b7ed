// Stand-in for Compose's AbstractComposeView (a view hosting one AndroidComposeView), for the module's lookups.
package androidx.compose.ui.platform;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AbstractComposeView extends FrameLayout {
    /** The view that draws this view's composition. */
    public final AndroidComposeView composition;

    protected AbstractComposeView(Context context) {
        super(context);
        // Made here; Compose adds it on attach.
        composition = new AndroidComposeView(context);
        addView(composition);
    }
}
