// Stand-in for androidx.appcompat (no Google repository here): hands on to android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly, unlike appcompat's, which goes through FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
