/*
 * Clears the background colors of a Compose view tree and installs runtime hooks on Compose
 * drawing code. registerComposeView records each compose view with its bar. On its first call
 * only, it also deoptimizes methods and hooks dispatchDraw. It then walks the view tree and calls
 * hookBackgroundNode. hookBackgroundNode runs at most once per instance and tries two independent
 * strategies: hooking a background modifier node's draw method, then hooking a drawRect-like
 * Canvas method as a backup. The hooks are given this instance, which holds the weak view map, the
 * cached Canvas class and a per-thread draw context.
 */
package app.liquidglass.hook;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.glass.effects.LiquidGlassTabBar;
import util.MathUtil;

import io.github.libxposed.api.XposedInterface;
import io.github.synedex.bililiquidglass.XposedEntry;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LiquidGlassHooker {

    /**
     * Set in registerComposeView from the host loader, and possibly to null there.
     * hookBackgroundNode reads it and loads Canvas itself when it is still null.
     */
    public volatile Class<?> canvasClass;

    public volatile Field cachedField;

    /**
     * Used for every hook, deoptimization, invoker lookup and log line in this class.
     */
    public final XposedEntry hostEntry;

    /**
     * Weak keys mean a detached view is not kept alive by this map; the bars, which reach their
     * compose views through the view tree, are held weakly too. Single put/get calls are
     * synchronized, but iteration still needs a lock on the map.
     */
    public final Map<ViewGroup, WeakReference<LiquidGlassTabBar>> registeredComposeViews;

    /**
     * Each drawing thread sees only its own DrawContext value.
     */
    public final ThreadLocal<DrawContext> currentDrawContext;

    /**
     * Guards the one-time deoptimization and dispatchDraw hook in registerComposeView.
     * compareAndSet lets exactly one caller run that block.
     */
    public final AtomicBoolean initialized;

    /**
     * Flipped before either background strategy runs, so a failed attempt is never retried by this
     * instance.
     */
    public final AtomicBoolean backgroundHooked;

    public LiquidGlassHooker(XposedEntry xposed) {
        Intrinsics.checkNotNullParameter(xposed, "xposed");
        this.hostEntry = xposed;
        this.registeredComposeViews = Collections.synchronizedMap(new WeakHashMap<>());
        this.currentDrawContext = new ThreadLocal<DrawContext>();
        this.initialized = new AtomicBoolean(false);
        this.backgroundHooked = new AtomicBoolean(false);
    }

    /**
     * Only methods declared on canvasClass itself are searched, never inherited ones. A match is
     * made accessible before it is returned, and null means neither lookup matched.
     */
    public static Method findDrawRectMethod(Class<?> canvasClass, Class<?> paintClass) {
        Method result;
        try {
            Method declaredMethod = canvasClass.getDeclaredMethod("drawRect", new Class[]{Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, paintClass});
            declaredMethod.setAccessible(true);
            result = declaredMethod;
        } catch (NoSuchMethodException e) {
            // Fall back to any (float, float, float, float, paint) method with "Rect" in its name
            for (Method it : canvasClass.getDeclaredMethods()) {
                Class[] parameterTypes = it.getParameterTypes();
                // The last parameter only needs to accept paintClass, so a method declared with a
                // Paint supertype also qualifies.
                if (parameterTypes.length == 5 && Intrinsics.areEqual(parameterTypes[0], Float.TYPE) && Intrinsics.areEqual(parameterTypes[1], Float.TYPE) && Intrinsics.areEqual(parameterTypes[2], Float.TYPE) && Intrinsics.areEqual(parameterTypes[3], Float.TYPE) && parameterTypes[4].isAssignableFrom(paintClass)) {
                    String name = it.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    // The name test ignores case, and getDeclaredMethods has no fixed order, so
                    // when several methods qualify, which one is returned is not fixed.
                    if (StringsKt.contains(name, "Rect", true)) {
                        it.setAccessible(true);
                        return it;
                    }
                }
            }
            result = null;
        }
        return result;
    }

    // Resolves the concrete Compose canvas class, falling back to scanning the view's fields
    // for an object that holds a canvas instance.
    public static Class<?> findCanvasClass(View v, Class<?> canvasClass) {
        Class<?> namedCanvasClass;
        Class<?> androidCanvasClass;
        // Both named lookups use the view's own class loader, and checkNotNull throws if the view
        // class has none.
        ClassLoader classLoader = v.getClass().getClassLoader();
        Intrinsics.checkNotNull(classLoader);
        try {
            // With initialize set to false, the class loads without running static initializers;
            // any failure, including ClassNotFoundException, gives null.
            namedCanvasClass = Class.forName("androidx.compose.ui.graphics.a", false, classLoader);
        } catch (Throwable th) {
            namedCanvasClass = null;
        }
        // A candidate is accepted only if it is a subtype of the given canvasClass, so a class
        // with a matching name but unrelated type is rejected.
        if (namedCanvasClass != null && canvasClass.isAssignableFrom(namedCanvasClass)) {
            return namedCanvasClass;
        }
        ClassLoader androidCanvasLoader = v.getClass().getClassLoader();
        Intrinsics.checkNotNull(androidCanvasLoader);
        try {
            androidCanvasClass = Class.forName("androidx.compose.ui.graphics.AndroidCanvas", false, androidCanvasLoader);
        } catch (Throwable th) {
            androidCanvasClass = null;
        }
        if (androidCanvasClass != null && canvasClass.isAssignableFrom(androidCanvasClass)) {
            return androidCanvasClass;
        }
        // Fallback scan. For each non-primitive field of the view, walking superclasses up to but
        // not into Object, read its value and search that value's class chain for the first field
        // whose type is a canvasClass subtype. The runtime class of the object stored there is
        // returned.
        Class<?> scanClass = v.getClass();
        while (scanClass != null && !scanClass.equals(Object.class)) {
            for (Field field : scanClass.getDeclaredFields()) {
                Class<?> fieldType = field.getType();
                if (!fieldType.isPrimitive()) {
                    // Any failure while reading one field is swallowed and the scan moves on to
                    // the next field.
                    try {
                        field.setAccessible(true);
                        Object value = field.get(v);
                        if (value == null) {
                            continue;
                        }
                        Class<?> subClass = value.getClass();
                        Field subField = null;
                        while (subClass != null && !subClass.equals(Object.class)) {
                            for (Field it : subClass.getDeclaredFields()) {
                                if (canvasClass.isAssignableFrom(it.getType())) {
                                    subField = it;
                                    // This break only leaves the field loop; the check below stops
                                    // the superclass walk once a field is found.
                                    break;
                                }
                            }
                            if (subField != null) {
                                subField.setAccessible(true);
                                break;
                            }
                            subClass = subClass.getSuperclass();
                        }
                        // If the found field holds null on this instance, the scan moves to the
                        // next view field rather than trying other fields of the same object.
                        Object canvasObj = subField != null ? subField.get(value) : null;
                        if (canvasObj != null) {
                            return canvasObj.getClass();
                        }
                    } catch (Throwable th3) {
                    }
                }
            }
            scanClass = scanClass.getSuperclass();
        }
        return null;
    }

    /**
     * Visits v and all its descendants depth first. It clears existing backgrounds, calls
     * hookBackgroundNode for Compose-looking views, and invalidates every view so it redraws. The
     * child count is read once per group before its children are visited.
     */
    public final void applyToTree(View v, ClassLoader classLoader) {
        Drawable bg = v.getBackground();
        // Views without a background are left as they are, so they do not gain a new color
        // drawable.
        if (bg != null) {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        String name = v.getClass().getName();
        // The substring test is case-sensitive and already covers the exact AndroidComposeView
        // name. After the first call, hookBackgroundNode costs only an atomic check.
        if (name.equals("androidx.compose.ui.platform.AndroidComposeView") || StringsKt.contains(name, "ComposeView", false)) {
            hookBackgroundNode(v, classLoader);
        }
        v.invalidate();
        if (v instanceof ViewGroup) {
            int count = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < count; i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                Intrinsics.checkNotNullExpressionValue(child, "getChildAt(...)");
                applyToTree(child, classLoader);
            }
        }
    }

    /**
     * Both strategies are attempted independently, so the canvas hook is tried whether or not the
     * node hook succeeded. One summary line reports both outcomes.
     */
    public final void hookBackgroundNode(View host, ClassLoader classLoader) {
        // Concurrent and later callers return here immediately, even if both strategies end up
        // failing.
        if (!this.backgroundHooked.compareAndSet(false, true)) return;

        // 1. ClassLoader fallback
        ClassLoader loader = host.getClass().getClassLoader();
        // The host view's loader is preferred; the passed loader is used only when the view class
        // reports none.
        loader = loader != null ? loader : classLoader;

        // 2. Try the BackgroundNode approach first; missing classes or lookups skip it without logging
        boolean modifierHooked = false;
        // The labeled block lets each failed lookup jump straight to the canvas strategy. The
        // breaks inside the method loop below end only that loop and land in the same place.
        backgroundNode:
        try {
            final Class<?> backgroundKtClass = MathUtil.findClass(loader, "androidx.compose.foundation.BackgroundKt");
            if (backgroundKtClass == null) break backgroundNode;
            final Class<?> modifierClass = MathUtil.findClass(loader, "androidx.compose.ui.Modifier");
            if (modifierClass == null) break backgroundNode;
            final Class<?> shapeClass = MathUtil.findClass(loader, "androidx.compose.ui.graphics.Shape");
            if (shapeClass == null) break backgroundNode;
            final Class<?> rectangleShapeKtClass = MathUtil.findClass(loader, "androidx.compose.ui.graphics.RectangleShapeKt");
            if (rectangleShapeKtClass == null) break backgroundNode;
            final Class<?> delegatableNodeClass = MathUtil.findClass(loader, "androidx.compose.ui.node.DelegatableNode");
            if (delegatableNodeClass == null) break backgroundNode;
            final Class<?> drawScopeClass = MathUtil.findClass(loader, "androidx.compose.ui.graphics.drawscope.DrawScope");
            if (drawScopeClass == null) break backgroundNode;
            final Class<?> contentDrawScopeClass = MathUtil.findClass(loader, "androidx.compose.ui.graphics.drawscope.ContentDrawScope");
            if (contentDrawScopeClass == null) break backgroundNode;

            // Modifier's static Companion serves as the empty modifier argument. A missing field
            // throws and is logged as a warning rather than skipped silently.
            Object emptyModifier = modifierClass.getField("Companion").get(null);
            if (emptyModifier == null) break backgroundNode;

            // RectangleShape singleton from RectangleShapeKt.getRectangleShape()
            Method getRectShape = rectangleShapeKtClass.getDeclaredMethod("getRectangleShape");
            getRectShape.setAccessible(true);
            final Object rectShape = getRectShape.invoke(null);
            if (rectShape == null) break backgroundNode;

            // Marker color (ARGB 0xFF123456 in Compose's packed long form) used to find the node's color field
            final long markerColor = 0xFF123456L << 32;

            // Static BackgroundKt method taking (Modifier, long, Shape); only the first match is tried
            for (Method method : backgroundKtClass.getDeclaredMethods()) {
                // Only the static modifier and the parameter types are checked, not the method
                // name, so any static (Modifier, long, Shape) method qualifies.
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 3) continue;
                if (!Intrinsics.areEqual(method.getParameterTypes()[0], modifierClass)) continue;
                if (!Intrinsics.areEqual(method.getParameterTypes()[1], long.class)) continue;
                if (!Intrinsics.areEqual(method.getParameterTypes()[2], shapeClass)) continue;

                method.setAccessible(true);
                // markerColor = 0xFF123456L << 32 = 0xFF12345600000000; the node built here carries
                // that value, so its color field can be found by value.
                Object modifierObj = method.invoke(null, emptyModifier, markerColor, rectShape);
                if (modifierObj == null) break;

                // Get the delegate node: a no-arg method returning a DelegatableNode
                Method nodeGetter = null;
                // Takes the first declared no-argument method returning a DelegatableNode subtype.
                // Inherited getters are not searched.
                for (Method m : modifierObj.getClass().getDeclaredMethods()) {
                    if (m.getParameterCount() == 0 && delegatableNodeClass.isAssignableFrom(m.getReturnType())) {
                        nodeGetter = m; break;
                    }
                }
                if (nodeGetter == null) break;
                nodeGetter.setAccessible(true);
                Object delegate = nodeGetter.invoke(modifierObj);
                if (delegate == null) break;

                Class<?> delegateClass = delegate.getClass();
                // Node's draw method: draw(ContentDrawScope) returning void
                Method drawMethod = null;
                // Only the node's own class is searched, so a draw method inherited from a
                // superclass is not found and the strategy stops.
                for (Method m : delegateClass.getDeclaredMethods()) {
                    if (m.getParameterCount() == 1
                            && contentDrawScopeClass.isAssignableFrom(m.getParameterTypes()[0])
                            && Intrinsics.areEqual(m.getReturnType(), void.class)) {
                        drawMethod = m; break;
                    }
                }
                if (drawMethod == null) break;
                drawMethod.setAccessible(true);

                // Find the long field in the node that holds the marker color
                Field colorField = null;
                // colorField stays null when no long field equals the marker; the hook below is
                // still installed and receives that null.
                for (Field f : delegateClass.getDeclaredFields()) {
                    if (Intrinsics.areEqual(f.getType(), long.class)) {
                        try {
                            f.setAccessible(true);
                            if (f.getLong(delegate) == markerColor) {  colorField = f; break; }
                        } catch (Throwable th) {}
                    }
                }

                // getDeclaredMethod throws if drawContent is not declared directly on
                // ContentDrawScope, which ends this strategy with a logged warning.
                Method drawContentMethod = contentDrawScopeClass.getDeclaredMethod("drawContent");
                drawContentMethod.setAccessible(true);

                // Size getter declared on the DrawScope interface
                Method sizeMethod = null;
                // The first zero-argument long-returning method whose name starts with getSize is
                // taken, so a name with a suffix also matches.
                for (Method m : drawScopeClass.getDeclaredMethods()) {
                    if (m.getParameterCount() == 0 && Intrinsics.areEqual(m.getReturnType(), long.class)) {
                        String nm = m.getName();
                        if (nm.startsWith("getSize")) { sizeMethod = m; break; }
                    }
                }
                if (sizeMethod == null) break;
                sizeMethod.setAccessible(true);

                // These invokers are passed to the hook together with colorField.
                XposedInterface.Invoker drawContentInvoker = this.hostEntry.getInvoker(drawContentMethod);
                XposedInterface.Invoker getSizeInvoker = this.hostEntry.getInvoker(sizeMethod);

                // Deoptimize ContentDrawScope and the classes that may call into it
                for (Method dm : contentDrawScopeClass.getDeclaredMethods()) {
                    try { this.hostEntry.deoptimize(dm); } catch (Throwable th) {}
                }
                // LinkedHashSet drops duplicates and keeps insertion order, so a class that is
                // both named below and used as a parameter type is scanned once.
                Set<Class<?>> callerClasses = new LinkedHashSet<>();
                ClassLoader nodeCL = delegate.getClass().getClassLoader();
                if (nodeCL != null) {
                    // Each name is loaded without initialization through the node's loader; names
                    // that fail to load are skipped silently.
                    for (String className : new String[]{
                        "wpy0",
                        "LayoutNodeDrawScope",
                        "androidx.compose.ui.node.LayoutNodeDrawScope",
                    }) {
                        Class<?> c;
                        try { c = Class.forName(className, false, nodeCL); } catch (Throwable th) { c = null; }
                        if (c != null) callerClasses.add(c);
                    }
                }
                for (Method m : delegate.getClass().getDeclaredMethods()) {
                    for (Class<?> p : m.getParameterTypes()) {
                        // Primitive, Object and String parameters are skipped; every other
                        // parameter type of the node's declared methods is treated as a possible
                        // caller.
                        if (p.isPrimitive() || p.equals(Object.class) || p.equals(String.class)) continue;
                        callerClasses.add(p);
                    }
                }
                for (Class<?> cls : callerClasses) {
                    for (Method m : cls.getDeclaredMethods()) {
                        // The name filter ignores signatures: every method named exactly a in a
                        // scanned class is deoptimized, along with drawContent and any name
                        // containing drawRect in any case.
                        if (m.getName().equals("a") || m.getName().equals("drawContent") || StringsKt.contains(m.getName(), "drawRect", true)) {
                            try { this.hostEntry.deoptimize(m); } catch (Throwable th) {}
                        }
                    }
                }

                // The hook sits on the node class's draw method, so it applies to every node of
                // that class, not only the one built above.
                this.hostEntry.hook(drawMethod).intercept(new ThemeColorHook(this, getSizeInvoker, colorField, drawContentInvoker));

                // Set only after the hook call returns without throwing.
                modifierHooked = true;
                break;
            }
        } catch (Throwable t) {
            this.hostEntry.log(Log.WARN, "BiliLiquidGlass", "BackgroundNode hook failed: " + t.getMessage());
        }

        // 3. Canvas-based hook as backup
        boolean canvasHooked = false;
        canvasDrawRect:
        try {
            // When this field is null, Canvas is loaded here, but the result is not stored back
            // into the field.
            Class<?> canvasClass = this.canvasClass;
            if (canvasClass == null) {
                // This throws when both loaders were null, and that failure is caught and logged
                // as a canvas hook failure.
                Intrinsics.checkNotNullParameter(loader, "classLoader");
                try { canvasClass = Class.forName("androidx.compose.ui.graphics.Canvas", false, loader); } catch (Throwable th) { canvasClass = null; }
                if (canvasClass == null) break canvasDrawRect;
            }
            Intrinsics.checkNotNullParameter(loader, "classLoader");
            Class<?> paintClass = null;
            try { paintClass = Class.forName("androidx.compose.ui.graphics.Paint", false, loader); } catch (Throwable th) {}
            if (paintClass == null) break canvasDrawRect;
            // findCanvasClass returns a concrete Canvas implementation, and findDrawRectMethod
            // searches only that class's own methods.
            Class<?> canvasImpl = findCanvasClass(host, canvasClass);
            if (canvasImpl == null) break canvasDrawRect;
            Method drawRect = findDrawRectMethod(canvasImpl, paintClass);
            if (drawRect == null) break canvasDrawRect;
            // Draw scope callers of drawRect are deoptimized before hooking so that calls the
            // runtime may have inlined still pass through the hooked method.
            deoptimizeDrawRect(loader);
            this.hostEntry.hook(drawRect).intercept(new DrawColorHook(0, this));
            canvasHooked = true;
        } catch (Throwable t2) {
            this.hostEntry.log(Log.WARN, "BiliLiquidGlass", "Canvas drawRect hook failed: " + t2.getMessage());
        }
        // Logged at WARN even on success. For example, "backgroundNode=false, canvasDrawRect=true"
        // means only the backup hook was installed.
        this.hostEntry.log(Log.WARN, "BiliLiquidGlass", "Compose suppressors installed: backgroundNode=" + modifierHooked + ", canvasDrawRect=" + canvasHooked);
    }

    /**
     * Tries the first class name, then CanvasDrawScope, and returns without doing anything if
     * neither loads. Every declared method whose name contains drawRect in any case is
     * deoptimized, and failures on single methods are ignored.
     */
    public final void deoptimizeDrawRect(ClassLoader classLoader) {
        Class drawScopeImpl = null;
        try {
            drawScopeImpl = Class.forName("androidx.compose.ui.graphics.drawscope.a", false, classLoader);
        } catch (Throwable th) {
        }
        if (drawScopeImpl == null) {
            try {
                drawScopeImpl = Class.forName("androidx.compose.ui.graphics.drawscope.CanvasDrawScope", false, classLoader);
            } catch (Throwable th2) {
            }
            if (drawScopeImpl == null) return;
        }
        for (Method m : drawScopeImpl.getDeclaredMethods()) {
            String name = m.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            if (StringsKt.contains(name, "drawRect", true)) {
                try {
                    this.hostEntry.deoptimize(m);
                } catch (Throwable th3) {
                }
            }
        }
    }

    /**
     * Registering the same view again replaces its bar. A null bar is stored as a reference to
     * null. Every call repeats the tree walk and the background hook attempt, while class-level
     * deoptimization and the dispatchDraw hook happen once per hooker.
     */
    public final void registerComposeView(final ViewGroup composeView, LiquidGlassTabBar liquidGlassTabBar, ClassLoader classLoader) {
        Class<?> abstractComposeView;
        Intrinsics.checkNotNullParameter(composeView, "composeView");
        Intrinsics.checkNotNullParameter(classLoader, "classLoader");
        
        composeView.setBackgroundColor(Color.TRANSPARENT);
        
        // The key is held weakly, so this entry disappears once the view is collected.
        this.registeredComposeViews.put(composeView, new WeakReference<>(liquidGlassTabBar));
        // Later calls skip this block even if every lookup inside it found nothing, because the
        // flag is never reset.
        if (this.initialized.compareAndSet(false, true)) {
            try {
                abstractComposeView = Class.forName("androidx.compose.ui.platform.AbstractComposeView", false, classLoader);
            } catch (Throwable th) {
                abstractComposeView = null;
            }
            // Deoptimize AbstractComposeView lifecycle and draw methods
            if (abstractComposeView != null) {
                // Only methods declared on AbstractComposeView itself are deoptimized; overrides
                // in subclasses are untouched here.
                for (Method m : abstractComposeView.getDeclaredMethods()) {
                    if (!(Intrinsics.areEqual(m.getName(), "onAttachedToWindow")
                            || Intrinsics.areEqual(m.getName(), "dispatchDraw")
                            || Intrinsics.areEqual(m.getName(), "onLayout")
                    )) continue;
                    try {
                        this.hostEntry.deoptimize(m);
                    } catch (Throwable th2) {}
                }
            }

            Class androidComposeView = MathUtil.findClass(classLoader, "androidx.compose.ui.platform.AndroidComposeView");
            if (androidComposeView != null) {
                // Cached only when AndroidComposeView is found, and it may be null if Canvas fails
                // to load.
                this.canvasClass = MathUtil.findClass(classLoader, "androidx.compose.ui.graphics.Canvas");
                // Looked up by the exact dispatchDraw(android.graphics.Canvas) signature. Without
                // it, neither the extra deoptimization nor the hook below happens.
                Method dispatchDraw = MathUtil.findMethod(androidComposeView, "dispatchDraw", Canvas.class);
                if (dispatchDraw != null) {
                    try {
                        this.hostEntry.deoptimize(dispatchDraw);
                    } catch (Throwable th3) {
                    }
                    for (Method deopt : androidComposeView.getDeclaredMethods()) {
                        if (!Intrinsics.areEqual(deopt.getName(), "onDraw")
                                && !Intrinsics.areEqual(deopt.getName(), "dispatchGetDisplayList")
                        ) continue;
                        try {
                            this.hostEntry.deoptimize(deopt);
                        } catch (Throwable th4) {
                        }
                    }
                    // The hook is on the class method, so it covers every AndroidComposeView
                    // instance, not only the registered ones.
                    this.hostEntry.hook(dispatchDraw).intercept(new HomeGlassHooker(6, classLoader, this));
                }
            }
        }


        // applyToTree handles the views present now. The ChildChangeListener set next replaces any
        // hierarchy listener already on this view.
        applyToTree(composeView, classLoader);
        composeView.setOnHierarchyChangeListener(new ChildChangeListener(this, 2, classLoader));
        // Called directly because applyToTree triggers it only for class names containing
        // ComposeView. After its first run, it returns at once.
        hookBackgroundNode(composeView, classLoader);
        // postInvalidate may be called from any thread and schedules a redraw, so the cleared
        // backgrounds are drawn on a later pass.
        composeView.postInvalidate();
    }

}
