// Stand-in for AndroidX ViewCompat's statics (was viewcompat.ViewTagStore and J.J_2): the per-view map and content delivery to a view.
package views;

import android.view.ContentInfo;
import android.view.View;

import java.util.WeakHashMap;

public final class ViewTagStore {
    public static final WeakHashMap viewMap = new WeakHashMap();

    // Hands the payload to the view's content receiver; returns what it left unhandled, null when it took all.
    public static ContentInfo receiveContent(View view, ContentInfo payload) {
        return view.performReceiveContent(payload);
    }
}
