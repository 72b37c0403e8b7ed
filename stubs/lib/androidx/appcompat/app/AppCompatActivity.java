// Stand-in for AndroidX AppCompatActivity (was e.h_2 and appbase.ActivityBase): the app uses only what Activity already has.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
