// Stand-in for libxposed service's IXposedService client proxy: holds the framework's service binder.
package io.github.libxposed.service;

import android.os.IBinder;

public final class IXposedServiceProxy implements IXposedService {
    public final IBinder remote;

    public IXposedServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
