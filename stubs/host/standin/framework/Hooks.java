// Stand-in for the hooking framework's method interception: each hookable method of the stand-in app
// routes its body through call(), which runs the module's hookers around the original.
package standin.framework;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Hooks {
    static final Map<Method, List<XposedInterface.Hooker>> hookers = new ConcurrentHashMap<>();
    // Set by an invoker for the one call it makes, so that call reaches the original without hooks.
    static final ThreadLocal<Method> bypass = new ThreadLocal<>();

    public interface Original {
        Object run(Object thisObject, Object[] args) throws Throwable;
    }

    public static Object call(Object thisObject, Method method, Object[] args, Original original) {
        List<XposedInterface.Hooker> list = hookers.getOrDefault(method, List.of());
        if (method.equals(bypass.get())) {
            bypass.remove();
            list = List.of();
        }
        return new HookChain(list, 0, thisObject, args, original).proceed();
    }

    public static Method method(Class<?> c, String name, Class<?>... types) {
        try {
            Method method = c.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Object invokeOriginal(Method method, Object thisObject, Object[] args) throws InvocationTargetException, IllegalAccessException {
        method.setAccessible(true);
        bypass.set(method);
        try {
            return method.invoke(thisObject, args);
        } finally {
            bypass.remove();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    static final class HookChain implements XposedInterface.Chain {
        final List<XposedInterface.Hooker> hookers;
        final int index;
        final Object thisObject;
        final Object[] args;
        final Original original;

        HookChain(List<XposedInterface.Hooker> hookers, int index, Object thisObject, Object[] args, Original original) {
            this.hookers = hookers;
            this.index = index;
            this.thisObject = thisObject;
            this.args = args;
            this.original = original;
        }

        @Override
        public Object proceed() {
            try {
                if (index < hookers.size()) {
                    return hookers.get(index).intercept(new HookChain(hookers, index + 1, thisObject, args, original));
                }
                return original.run(thisObject, args);
            } catch (Throwable t) {
                throw Hooks.<RuntimeException>rethrow(t);
            }
        }

        @Override
        public Object getArg(int index) {
            return args[index];
        }

        @Override
        public Object getThisObject() {
            return thisObject;
        }
    }
}
