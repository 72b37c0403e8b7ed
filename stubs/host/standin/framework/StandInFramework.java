// Stand-in for the LSPosed-style framework in the hooked app: loads the module entries named in
// META-INF/xposed/java_init.list, tells them a package loaded, records hooks (run by Hooks.call),
// deoptimize and log calls, and serves remote preferences from its StandInService's store.
package standin.framework;

import android.content.SharedPreferences;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;
import io.github.libxposed.service.XposedService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInFramework implements XposedInterface {
    public final StandInService service = new StandInService();
    public final List<XposedModule> modules = new ArrayList<>();
    public final List<Method> hooked = new ArrayList<>();
    public final List<Method> deoptimized = new ArrayList<>();
    public final List<String> logs = new ArrayList<>();

    // One framework per process: a new one starts with no hooks.
    public StandInFramework() {
        Hooks.hookers.clear();
    }

    public List<XposedModule> loadModules(ClassLoader loader) throws IOException, ReflectiveOperationException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                loader.getResourceAsStream("META-INF/xposed/java_init.list"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) continue;
                XposedModule module = (XposedModule) loader.loadClass(line.trim()).getDeclaredConstructor().newInstance();
                module.attachFramework(this);
                modules.add(module);
            }
        }
        return modules;
    }

    public void onPackageLoaded(String packageName, ClassLoader classLoader) {
        XposedModule.PackageLoadedParam param = new XposedModule.PackageLoadedParam() {
            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public ClassLoader getClassLoader() {
                return classLoader;
            }
        };
        for (XposedModule module : modules) module.onPackageLoaded(param);
    }

    @Override
    public HookBuilder hook(Method method) {
        return hooker -> {
            hooked.add(method);
            Hooks.hookers.computeIfAbsent(method, k -> new CopyOnWriteArrayList<>()).add(hooker);
        };
    }

    @Override
    public Invoker getInvoker(Method method) {
        return (thisObject, args) -> Hooks.invokeOriginal(method, thisObject, args);
    }

    /**
     * Records the method and always returns true, since ArrayList.add does, without deoptimizing
     * anything; the framework asks the runtime to deoptimize the method and returns whether that
     * worked.
     */
    @Override
    public boolean deoptimize(Method method) {
        return deoptimized.add(method);
    }

    /**
     * Keeps each message in logs and prints it to standard output, where the framework writes it
     * to the Android log at the given priority.
     */
    @Override
    public void log(int priority, String tag, String msg) {
        logs.add(tag + ": " + msg);
        System.out.println(priority + " " + tag + ": " + msg);
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        return new XposedService(service).getRemotePreferences(group);
    }
}
