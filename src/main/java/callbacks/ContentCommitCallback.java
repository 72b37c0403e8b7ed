/*
 * Used as a window-insets listener on the settings screens. Each call recomputes padding from a
 * fixed 16dp base plus the current system-window insets, so repeated inset passes never
 * accumulate. receiver must match kind, because the branch casts it.
 */
package callbacks;

import android.view.View;
import android.view.WindowInsets;

import io.github.synedex.bililiquidglass.ui.MainActivity;
import io.github.synedex.bililiquidglass.ui.OpenSourceLicensesActivity;

/**
 * Kind 2 serves MainActivity and kind 3 OpenSourceLicensesActivity: the content keeps its 16dp
 * padding and adds the system-bar insets on each side. The receiver also carries the content
 * receiver that ContentCommitConnection hands committed IME content to.
 */
public final class ContentCommitCallback implements View.OnApplyWindowInsetsListener {
    public final int kind;
    public final Object receiver;

    public ContentCommitCallback(int kind, Object receiver) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Any kind other than 2 takes the OpenSourceLicensesActivity branch, so receiver must be
        // that type there. At density 2 the base is 32 px.
        int padding = kind == 2
                ? ((MainActivity) receiver).dp(16.0F)
                : ((OpenSourceLicensesActivity) receiver).dpToPx(16.0F);
        // Example: with a 32 px base and a 48 px top inset, the top padding becomes 80 px, and a 0
        // bottom inset leaves 32 px.
        view.setPadding(padding + insets.getSystemWindowInsetLeft(), padding + insets.getSystemWindowInsetTop(),
                padding + insets.getSystemWindowInsetRight(), padding + insets.getSystemWindowInsetBottom());
        // The insets are returned unconsumed, so they still reach any later handling.
        return insets;
    }
}
