package d;

import android.app.Activity;

// Stand-in for AppCompatActivity, the base of MainActivity and SettingsActivity: a plain Activity.
public class l_2 extends Activity {
}
