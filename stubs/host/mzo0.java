// Stand-in for the video app's skin-to-bottom-bar mapping (mzo0), for the module's lookups.
import com.bilibili.compose.theme.GarbInfo;

import java.lang.reflect.Method;

import standin.framework.Hooks;
import tv.danmaku.bili.home.components.bottomtab.BottomTabGarbUi;

public final class mzo0 {
    private static final Method A = Hooks.method(mzo0.class, "a", GarbInfo.class, int.class);

    /** The bottom bar's colours under a skin; changed is Compose's change mask. */
    public static BottomTabGarbUi a(GarbInfo garb, int changed) {
        return (BottomTabGarbUi) Hooks.call(null, A, new Object[]{garb, changed}, (t, x) -> {
            GarbInfo g = (GarbInfo) x[0];
            long[] c = g.colors;
            return new BottomTabGarbUi(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11],
                    c[12], c[13], c[14], g.name, "");
        });
    }
}
