// Stand-in for the library's text field that takes IME content (widget.ContentReceiver): an EditText.
package widget;

import android.content.Context;
import android.widget.EditText;

public class ContentReceiver extends EditText {
    public ContentReceiver(Context context) {
        super(context);
    }
}
