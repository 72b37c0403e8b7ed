/*
 * Finishes the captured activity on any click, whatever kind holds.
 */
package callbacks;

import android.app.Activity;
import android.view.View;

/**
 * The header's back button: closes the screen it sits on.
 */
public final class BackButtonListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public BackButtonListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // finish closes this activity, and the previous activity in the task, if there is one,
        // comes back.
        activity.finish();
    }
}
