// Stand-in for libxposed service's XposedServiceHelper: takes the framework's binder and hands the service to the app's listener.
package io.github.libxposed.service;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashSet;

public final class XposedServiceHelper {
    public static final HashSet<XposedService> pending = new HashSet<>();
    public static volatile OnServiceListener listener;

    public interface OnServiceListener {
        void onServiceBind(XposedService service);

        void onServiceDied(XposedService service);
    }

    // Services bound before a listener is set wait in pending; the listener's owner drains it.
    public static void onBinderReceived(IBinder binder) {
        XposedService service = new XposedService(binder);
        synchronized (pending) {
            if (listener == null) {
                pending.add(service);
                return;
            }
            try {
                binder.linkToDeath(new DeathLink(service), 0);
            } catch (RemoteException e) {
                throw new XposedService.ServiceException(e);
            }
            listener.onServiceBind(service);
        }
    }

    public static final class DeathLink implements IBinder.DeathRecipient {
        public final XposedService service;

        public DeathLink(XposedService service) {
            this.service = service;
        }

        @Override
        public void binderDied() {
            listener.onServiceDied(service);
        }
    }
}
