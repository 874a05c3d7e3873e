/*
 * Gives each caller a new loader bound to the context it passes. DisplayImage hands the URL to
 * Glide, which shows the app icon in the view until the picture arrives.
 */
package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.subhost.vhssound.R;

/** Loads a picture from its URL into a view, through Glide. */
public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.app_icon).into(imageView);
    }
}
