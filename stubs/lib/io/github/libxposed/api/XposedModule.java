// Stand-in for libxposed API's XposedModule: the base class of a module entry, told when a package loads.
package io.github.libxposed.api;

public abstract class XposedModule extends XposedInterfaceWrapper {
    public void onPackageLoaded(PackageLoadedParam param) {}

    public interface PackageLoadedParam {
        String getPackageName();

        ClassLoader getClassLoader();
    }
}
