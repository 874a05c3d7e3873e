/*
 * Imitates glide-transformations' blur with a box blur of fixed radius 10, one pass across and one
 * down; the pool is ignored and a new bitmap is always made, where the library first tries to
 * reuse one from the pool.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Stand-in for glide-transformations' BlurTransformation for Glide 3, which no registry here
 * serves: a box blur, one pass across and one down.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final int RADIUS = 10;

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = blur(blur(pixels, width, height, 1, 0), width, height, 0, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Averages each pixel with its neighbours up to RADIUS away along (dx, dy). */
    private static int[] blur(int[] in, int width, int height, int dx, int dy) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sum = new int[4];
                int count = 0;
                for (int d = -RADIUS; d <= RADIUS; d++) {
                    int px = x + d * dx, py = y + d * dy;
                    if (px < 0 || py < 0 || px >= width || py >= height) {
                        continue;
                    }
                    int pixel = in[py * width + px];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (pixel >>> (c * 8)) & 0xff;
                    }
                    count++;
                }
                int pixel = 0;
                for (int c = 0; c < 4; c++) {
                    pixel |= (sum[c] / count) << (c * 8);
                }
                out[y * width + x] = pixel;
            }
        }
        return out;
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + RADIUS + ")";
    }
}
