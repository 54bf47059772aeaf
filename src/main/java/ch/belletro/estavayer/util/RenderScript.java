package ch.belletro.estavayer.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * RenderScript
 *
 * Blurs a bitmap for the screens' frosted backgrounds, in plain Java: a horizontal then a
 * vertical box blur of the given radius.
 */
public class RenderScript {

    /**
     * Returns a new bitmap: the given one blurred by radius pixels. The given bitmap, which
     * canReuse allows to overwrite, is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius, boolean canReuse) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The radius rounds to whole pixels, at least 1: 0.3 gives 1, 2.6 gives 3.
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass runs along rows (pixels 1 apart, rows width apart), the second along
        // columns (pixels width apart, columns 1 apart).
        pixels = boxBlur(pixels, width, height, r, 1, width);
        pixels = boxBlur(pixels, height, width, r, width, 1);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Averages each pixel with its neighbours within r along one axis: length pixels a line,
     * step apart, lines lineStep apart.
     */
    private static int[] boxBlur(int[] in, int length, int lines, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clipped at the edges, so border pixels average fewer neighbours.
                // With r = 2, pixel 0 averages 3 pixels and an inner pixel 5.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int pixel = in[start + k * step];
                    // >>> keeps alpha unsigned; with >> an alpha above 127 would turn negative.
                    a += pixel >>> 24;
                    red += (pixel >> 16) & 0xff;
                    green += (pixel >> 8) & 0xff;
                    blue += pixel & 0xff;
                    count++;
                }
                // Integer division truncates each channel, so every pass rounds down.
                out[start + i * step] = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
            }
        }
        return out;
    }
}
