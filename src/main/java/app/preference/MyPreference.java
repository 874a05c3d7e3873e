/*
 * Stores the last played entry in the private "radio" preferences file, one key per field, and
 * each setter writes its key on its own with apply(). Only the URL can be read back here. It is
 * empty until set, and BassService reads it to start or restart the stream. Every getInstance call
 * builds a new wrapper over the same file.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** The last played entry: its URL, title, image and position in the play list. */
public class MyPreference {
    private final SharedPreferences preferences;

    private MyPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("radio", Context.MODE_PRIVATE);
    }

    public static MyPreference getInstance(Context context) {
        return new MyPreference(context);
    }

    public String getLastAlbumURL() {
        return preferences.getString("last_album_url", "");
    }

    public void setLastAlbumURL(String url) {
        preferences.edit().putString("last_album_url", url).apply();
    }

    public void setLastAlbumURLTitle(String title) {
        preferences.edit().putString("last_album_title", title).apply();
    }

    public void setLastAlbumURLImage(String image) {
        preferences.edit().putString("last_album_image", image).apply();
    }

    public void setLastAlbumItemPos(int position) {
        preferences.edit().putInt("last_album_position", position).apply();
    }
}
