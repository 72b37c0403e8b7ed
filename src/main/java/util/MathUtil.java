/*
 * Stateless helpers. Rounding and clamping go through the Kotlin standard library.
 * setDecorFitsSystemWindows picks the API 30 call or the older visibility flags. findClass and
 * findMethod turn any lookup failure into null, so callers must check for null.
 */
package util;

import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * Rounding, clamping, window and reflection helpers shared by the settings app and the module.
 */
public final class MathUtil {
    private MathUtil() {
    }

    public static int roundToInt(float value) {
        // Kotlin rounds ties up, so 2.5 gives 3 and -2.5 gives -2. Values beyond the int range
        // clamp to its limits, and NaN throws IllegalArgumentException.
        return MathKt.roundToInt(value);
    }

    public static float clamp(float value, float min, float max) {
        // coerceIn throws IllegalArgumentException when min exceeds max. Example: clamp(1.4, 0, 1)
        // gives 1.
        return RangesKt.coerceIn(value, min, max);
    }

    public static int clampInt(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /**
     * With false the window draws under the system bars and the content gets the bar sizes as
     * insets.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        // From API 30 the window call is used. Older versions fall back to the system UI flags
        // below.
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        int visibility = decor.getSystemUiVisibility();
        // Only these two flags change: they are cleared for true and set for false, and the other
        // visibility bits are kept.
        decor.setSystemUiVisibility(decorFitsSystemWindows ? visibility & ~flags : visibility | flags);
    }

    /**
     * Loads the class without running its static initializer; null when the loader lacks it.
     */
    public static Class<?> findClass(ClassLoader loader, String name) {
        try {
            // false means the class's static initializer is not run during the lookup.
            return Class.forName(name, false, loader);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The class's own declared method, made accessible; null when it is absent.
     */
    public static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            // getDeclaredMethod only sees methods declared on this class, not inherited ones.
            // parameterTypes must match exactly.
            Method method = type.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
