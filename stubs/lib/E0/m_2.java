// Stand-in for the library's drop-down end-icon delegate (E0.m_2): the text field `h` and its end icon `d`.
package E0;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class m_2 {
    public final AutoCompleteTextView h;
    public final View d;

    public m_2(AutoCompleteTextView h, View d) {
        this.h = h;
        this.d = d;
    }
}
