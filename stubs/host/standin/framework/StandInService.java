// Stand-in for the framework's IXposedService binder: answers the service transactions from its own
// state (API version, name, version, scope list, remote preferences per group).
package standin.framework;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import io.github.libxposed.service.IXposedService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInService extends Binder {
    /**
     * These answers are fixed in this stub, while the framework's service reports the API version,
     * name and version of the framework actually running.
     */
    public final int apiVersion = 102;
    public final String frameworkName = "StandInFramework";
    public final String frameworkVersion = "1.0";
    public final List<String> scope = new ArrayList<>();
    public final Map<String, HashMap<String, Object>> preferences = new HashMap<>();
    // A test may set this to make scope requests fail with that message.
    public String scopeRequestFailure;

    @Override
    @SuppressWarnings("unchecked")
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < IXposedService.GET_API_VERSION || code > IXposedService.UPDATE_REMOTE_PREFERENCES) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(IXposedService.DESCRIPTOR);
        reply.writeNoException();
        switch (code) {
            case IXposedService.GET_API_VERSION:
                reply.writeInt(apiVersion);
                break;
            case IXposedService.GET_FRAMEWORK_NAME:
                reply.writeString(frameworkName);
                break;
            case IXposedService.GET_FRAMEWORK_VERSION:
                reply.writeString(frameworkVersion);
                break;
            case IXposedService.GET_SCOPE:
                reply.writeStringList(scope);
                break;
            case IXposedService.REQUEST_SCOPE:
                if (scopeRequestFailure == null) {
                    for (String packageName : data.createStringArrayList()) {
                        if (!scope.contains(packageName)) scope.add(packageName);
                    }
                }
                reply.writeString(scopeRequestFailure);
                break;
            case IXposedService.GET_REMOTE_PREFERENCES:
                reply.writeMap(preferences.getOrDefault(data.readString(), new HashMap<>()));
                break;
            default:
                HashMap<String, Object> group = preferences.computeIfAbsent(data.readString(), k -> new HashMap<>());
                if (data.readBoolean()) group.clear();
                HashMap<String, Object> changes = data.readHashMap(null);
                changes.forEach((key, value) -> {
                    if (value == null) group.remove(key);
                    else group.put(key, value);
                });
        }
        return true;
    }
}
