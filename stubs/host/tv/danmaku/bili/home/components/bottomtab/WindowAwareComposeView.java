// Stand-in for the video app's compose host view of the bottom bar (WindowAwareComposeView), for the module's lookups.
package tv.danmaku.bili.home.components.bottomtab;

import android.content.Context;

import androidx.compose.ui.platform.AbstractComposeView;

public class WindowAwareComposeView extends AbstractComposeView {
    public WindowAwareComposeView(Context context) {
        super(context);
    }
}
