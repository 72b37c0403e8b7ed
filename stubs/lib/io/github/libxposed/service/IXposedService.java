// Stand-in for libxposed service's IXposedService binder interface: its descriptor and transaction codes.
package io.github.libxposed.service;

import android.os.IInterface;

public interface IXposedService extends IInterface {
    String DESCRIPTOR = "io.github.libxposed.service.IXposedService";
    int GET_API_VERSION = 2;
    int GET_FRAMEWORK_NAME = 3;
    int GET_FRAMEWORK_VERSION = 4;
    int GET_SCOPE = 5;
    int REQUEST_SCOPE = 6;
    int GET_REMOTE_PREFERENCES = 7;
    int UPDATE_REMOTE_PREFERENCES = 8;
}
