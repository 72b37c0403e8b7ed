// Stand-in for libxposed API's XposedInterface (the framework's hook, invoke, log and preferences calls).
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public interface XposedInterface {
    HookBuilder hook(Method method);

    Invoker getInvoker(Method method);

    boolean deoptimize(Method method);

    void log(int priority, String tag, String msg);

    SharedPreferences getRemotePreferences(String group);

    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    interface Chain {
        Object proceed();

        Object getArg(int index);

        Object getThisObject();
    }

    interface Invoker {
        Object invoke(Object thisObject, Object... args) throws InvocationTargetException, IllegalAccessException;
    }

    interface HookBuilder {
        void intercept(Hooker hooker);
    }
}
