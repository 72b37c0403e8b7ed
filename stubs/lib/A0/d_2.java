// Stand-in for the library's accessibility-action argument base class (A0.d_2), plus its editable check.
package A0;

import android.widget.AutoCompleteTextView;

public abstract class d_2 {
    // A text field is editable when it has a key listener.
    public static boolean V(AutoCompleteTextView view) {
        return view.getKeyListener() != null;
    }
}
