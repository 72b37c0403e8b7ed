/*
 * Forwards platform accessibility node queries to an h_2. Node creation and focus lookup call v
 * and w and return the a field of the K.g they give, or null when they give null. Action requests
 * go straight to z and return its result. Extra-data requests add nothing, and text search always
 * returns null.
 */
package app.compat.accessibility;

import A0.h_2;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public final class NodeProviderAdapter extends AccessibilityNodeProvider {

    public final h_2 provider;

    public NodeProviderAdapter(h_2 provider) {
        this.provider = provider;
    }

    public final void addExtraDataToAccessibilityNodeInfo(int i, AccessibilityNodeInfo accessibilityNodeInfo, String str, Bundle bundle) {
        // getClass only dereferences provider, so a null provider still throws
        // NullPointerException here.
        this.provider.getClass();
    }

    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int i) {
        K.g node = this.provider.v(i);
        if (node == null) {
            return null;
        }
        return node.a;
    }

    public final List findAccessibilityNodeInfosByText(String str, int i) {
        this.provider.getClass();
        return null;
    }

    public final AccessibilityNodeInfo findFocus(int i) {
        K.g focusNode = this.provider.w(i);
        if (focusNode == null) {
            return null;
        }
        return focusNode.a;
    }

    public final boolean performAction(int i, int i2, Bundle bundle) {
        return this.provider.z(i, i2, bundle);
    }
}
