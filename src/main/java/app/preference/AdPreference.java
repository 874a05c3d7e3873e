/*
 * Keeps one timestamp under "prev_time" in the private "ads" preferences file, and reads 0 until
 * something is saved. Each getInstance call builds a new wrapper, but all of them open the same
 * file.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** When the last interstitial ad was opened. */
public class AdPreference {
    private final SharedPreferences preferences;

    private AdPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ads", Context.MODE_PRIVATE);
    }

    public static AdPreference getInstance(Context context) {
        return new AdPreference(context);
    }

    public long get_prev_time() {
        return preferences.getLong("prev_time", 0L);
    }

    public void save_prev_time(long time) {
        preferences.edit().putLong("prev_time", time).apply();
    }
}
