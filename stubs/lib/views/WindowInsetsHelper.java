// Stand-in for AndroidX ViewCompat's insets call (was J.C_2.l): sets the listener on the view.
package views;

import android.view.View;

public final class WindowInsetsHelper {
    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
