// Stand-in for the library's node provider (A0.h_2): serves the host view's node (id -1), the focused view's node, and performs actions on the host.
package A0;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import K.g;

public class h_2 {
    public final View host;

    public h_2(View host) {
        this.host = host;
    }

    // Built from the host directly, not through its provider, so a host using this provider does not recurse.
    public g v(int virtualViewId) {
        if (virtualViewId != AccessibilityNodeProvider.HOST_VIEW_ID) {
            return null;
        }
        AccessibilityNodeInfo info = new AccessibilityNodeInfo(host);
        host.onInitializeAccessibilityNodeInfo(info);
        return new g(info);
    }

    public g w(int focus) {
        View focused = host.findFocus();
        return focused == null ? null : new g(focused.createAccessibilityNodeInfo());
    }

    public boolean z(int virtualViewId, int action, Bundle arguments) {
        return virtualViewId == AccessibilityNodeProvider.HOST_VIEW_ID && host.performAccessibilityAction(action, arguments);
    }
}
