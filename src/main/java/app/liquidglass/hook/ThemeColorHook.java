package app.liquidglass.hook;

import io.github.libxposed.api.XposedInterface;
import io.github.synedex.bililiquidglass.config.GlassConfig;

import java.lang.reflect.Field;

/**
 * Hook on a sized draw call: when the size matches the tab bar or its divider, the call is replaced by
 * alphaInvoker; for the bar, the background color is read from colorField first.
 */
public final class ThemeColorHook implements XposedInterface.Hooker {
    public final LiquidGlassHooker hookState;
    public final XposedInterface.Invoker argInvoker;
    public final Field colorField;
    public final XposedInterface.Invoker alphaInvoker;

    public ThemeColorHook(LiquidGlassHooker hookState, XposedInterface.Invoker argInvoker, Field colorField, XposedInterface.Invoker alphaInvoker) {
        this.hookState = hookState; this.argInvoker = argInvoker; this.colorField = colorField; this.alphaInvoker = alphaInvoker;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        try {
            DrawContext ctx = hookState.currentDrawContext.get();
            if (ctx == null) return chain.proceed();
            Object drawable = chain.getArg(0);
            if (drawable == null) return chain.proceed();
            Object result = argInvoker.invoke(drawable);
            Long packedSize = result instanceof Long ? (Long) result : null;
            // argInvoker must return a Long; any other result lets the original call run.
            if (packedSize == null) return chain.proceed();
            long packed = packedSize;
            // width in the high 32 bits, height in the low 32 bits
            float width = Float.intBitsToFloat((int) (packed >>> 32));
            float height = Float.intBitsToFloat((int) packed);
            // Same size rules as the rect hook: width at least 90% of barWidth, so barWidth 1080
            // needs 972 or more. The bar needs 80% of barHeight; a divider is 0.25 to maxDividerPx
            // high.
            boolean wide = ctx.barWidth > 0f && width >= ctx.barWidth * 0.9f;
            boolean isBar = wide && ctx.barHeight > 0f && height >= ctx.barHeight * 0.8f;
            boolean isDivider = wide && height >= 0.25f && height <= ctx.maxDividerPx;
            if (!isBar && !isDivider) return chain.proceed();

            if (isBar && colorField != null) {
                long colors = colorField.getLong(chain.getThisObject());
                // only when the low 6 bits are zero; ARGB sits in the high 32 bits
                if ((int)(colors & 63L) == 0) {
                    int argb = (int)(colors >>> 32);
                    // Alpha below 64 is ignored. Otherwise the color is forced opaque: 0x80123456
                    // becomes 0xFF123456.
                    int alpha = argb >>> 24;
                    if (alpha >= 64) {
                        ctx.pillLayout.setDetectedBaseBgColor(0xFF000000 | argb);
                        ctx.pillLayout.setNightTheme(GlassConfig.Companion.isColorDark(argb));
                    }
                }
            }
            // alphaInvoker replaces the original call for both bar and divider, and null is
            // returned.
            alphaInvoker.invoke(drawable);
            return null;
        } catch (Throwable t) {
            // Checked exceptions are rethrown unwrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
