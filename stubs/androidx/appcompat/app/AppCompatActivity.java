// Stand-in for the AndroidX AppCompat base activity: the game's
// activities extend it; here it is a plain android.app.Activity with nothing added.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
