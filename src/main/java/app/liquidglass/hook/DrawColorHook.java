/*
 * Xposed hooker with two behaviours chosen by mode. In mode 0, owner is a LiquidGlassHooker. While
 * its currentDrawContext holds a DrawContext, a rect draw is classified against the bar size; a
 * bar-sized or divider-sized rect is suppressed by returning null instead of proceeding, and for
 * the bar the paint colour is first passed to the glass tab bar. In any other mode, owner is a
 * HookRegistry: the original call runs first, then each live ComposeViewRef registered for the
 * same receiver and first argument has its bar's glass layers invalidated.
 */
package app.liquidglass.hook;

import android.graphics.Paint;

import io.github.libxposed.api.XposedInterface;
import io.github.synedex.bililiquidglass.config.GlassConfig;

import app.liquidglass.registry.HookRegistry;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;

/** Mode 0: rect-draw hook for the tab bar and its divider; other modes: notify registered refs after the call. */
public final class DrawColorHook implements XposedInterface.Hooker {
    public final int mode;
    public final Object owner;

    public DrawColorHook(int mode, Object owner) { this.mode = mode; this.owner = owner; }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        switch (mode) {
            default: {
                // The original call always runs, and its result is returned unchanged after the
                // notifications.
                Object result = chain.proceed();
                HookRegistry registry = (HookRegistry) owner;
                if (!registry.invalidationTargets.isEmpty()) {
                    Object host = chain.getThisObject();
                    Object viewGroup = chain.getArg(0);
                    Iterator<?> iter = registry.invalidationTargets.iterator();
                    while (iter.hasNext()) {
                        // A cleared weak reference yields null and is skipped; it is not removed
                        // from the set. Receiver and argument are matched by identity, not equals.
                        ComposeViewRef ref = (ComposeViewRef) ((WeakReference<?>) iter.next()).get();
                        // notify refs registered for this receiver and first argument
                        if (ref != null && ref.host == host && ref.argument == viewGroup) {
                            ref.targetBarView.invalidateGlassLayers();
                        }
                    }
                }
                return result;
            }
            case 0: {
                LiquidGlassHooker hookState = (LiquidGlassHooker) owner;
                DrawContext ctx = hookState.currentDrawContext.get();
                // Without a current DrawContext, the call passes through untouched.
                if (ctx == null) return chain.proceed();
                Object left = chain.getArg(0);
                // Each of the four coordinates must be a Number. A non-numeric argument at any
                // position passes the call through.
                Float leftF = left instanceof Number ? Float.valueOf(((Number) left).floatValue()) : null;
                if (leftF == null) return chain.proceed();
                Object top = chain.getArg(1);
                Float topF = top instanceof Number ? Float.valueOf(((Number) top).floatValue()) : null;
                if (topF == null) return chain.proceed();
                Object right = chain.getArg(2);
                Float rightF = right instanceof Number ? Float.valueOf(((Number) right).floatValue()) : null;
                if (rightF == null) return chain.proceed();
                Object bottom = chain.getArg(3);
                Float bottomF = bottom instanceof Number ? Float.valueOf(((Number) bottom).floatValue()) : null;
                if (bottomF == null) return chain.proceed();
                float height = bottomF - topF;
                float rectWidth = rightF - leftF;
                // spansBar needs the rect to start within 2 px of the top-left corner and cover at
                // least 90% of the bar width. For example, barWidth 1080 needs rectWidth ≥ 972.
                boolean spansBar = ctx.barWidth > 0f
                    && leftF <= 2f && topF <= 2f
                    && rectWidth >= ctx.barWidth * 0.9f;
                // A spanning rect is treated as the bar when it is at least 80% of barHeight tall.
                // With barHeight 150, that means height ≥ 120.
                boolean isBar = spansBar
                    && height >= ctx.barHeight * 0.8f
                    && ctx.barHeight > 0f;
                // A spanning rect that is not the bar is a divider when it is between 0.25 px and
                // maxDividerPx tall. With maxDividerPx 3, a 1 px line qualifies and a 5 px strip
                // does not.
                boolean isDivider = !isBar && spansBar && height >= 0.25f && height <= ctx.maxDividerPx;
                if (!isBar && !isDivider) return chain.proceed();

                if (isBar) {
                    // Read the color from the first Paint field of the fifth argument; the field is cached on the hooker.
                    Object paintHolder = chain.getArg(4);
                    Integer paintColor = null;
                    if (paintHolder != null) {
                        try {
                            // The search runs whenever no field is cached, including after an
                            // earlier search found nothing. Once found, the field is reused for
                            // later holders.
                            Field field = hookState.cachedField;
                            if (field == null) {
                                Class<?> currentClass = paintHolder.getClass();
                                // Walks up the class chain, stopping before Object, and takes the
                                // first declared field whose type is a Paint.
                                while (currentClass != null && !currentClass.equals(Object.class)) {
                                    for (Field f : currentClass.getDeclaredFields()) {
                                        if (Paint.class.isAssignableFrom(f.getType())) {
                                            f.setAccessible(true);
                                            field = f;
                                            break;
                                        }
                                    }
                                    if (field != null) break;
                                    currentClass = currentClass.getSuperclass();
                                }
                                hookState.cachedField = field;
                            }
                            Object paint = field != null ? field.get(paintHolder) : null;
                            if (paint instanceof Paint) paintColor = ((Paint) paint).getColor();
                        } catch (Throwable ignored) {}
                    }
                    // Colours with alpha below 64 are ignored. An accepted colour is made opaque,
                    // so 0x80336699 becomes 0xFF336699; the night theme flag comes from the colour
                    // as read.
                    if (paintColor != null && (paintColor >>> 24) >= 64) {
                        ctx.pillLayout.setDetectedBaseBgColor(0xFF000000 | paintColor);
                        ctx.pillLayout.setNightTheme(GlassConfig.Companion.isColorDark(paintColor));
                    }
                }
                // Bar or divider: skip the original draw
                return null;
            }
        }
    }
}
