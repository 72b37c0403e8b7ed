// Stand-in for libxposed API's XposedInterfaceWrapper: forwards every call to the framework it is attached to.
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class XposedInterfaceWrapper implements XposedInterface {
    private XposedInterface base;

    public final void attachFramework(XposedInterface base) {
        this.base = base;
    }

    @Override
    public HookBuilder hook(Method method) {
        return base.hook(method);
    }

    @Override
    public Invoker getInvoker(Method method) {
        return base.getInvoker(method);
    }

    @Override
    public boolean deoptimize(Method method) {
        return base.deoptimize(method);
    }

    @Override
    public void log(int priority, String tag, String msg) {
        base.log(priority, tag, msg);
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        return base.getRemotePreferences(group);
    }
}
