package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the appcompat library's AppCompatActivity, which no registry here serves: a plain
 * Activity that uses the platform's action bar and theme.
 */
public class AppCompatActivity extends Activity {
}
