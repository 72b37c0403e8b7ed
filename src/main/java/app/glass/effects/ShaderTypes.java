/*
 * Guards a RuntimeShader type check behind the SDK level.
 */
package app.glass.effects;

import android.graphics.RuntimeShader;
import android.os.Build;

/** Type checks for shader classes that exist only on newer platforms. */
public final class ShaderTypes {
    /** RuntimeShader exists from API 33; below it nothing is one. */
    public static boolean isRuntimeShader(Object obj) {
        // The SDK test short-circuits, so the instanceof never runs below 33.
        return Build.VERSION.SDK_INT >= 33 && obj instanceof RuntimeShader;
    }
}
