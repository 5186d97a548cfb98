/*
 * Copies each byte pixel's red component, through the given colour model, into out from index 0,
 * ignoring position and scan stride, so one setPixels call must carry the whole image; int pixels
 * and the other callbacks are ignored.
 */
package fr.callalin.i3s.neurolog;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

/** Collects the grey levels a camera produces. */
class Grey implements ImageConsumer {
    private final int[] out;

    Grey(int[] out) {
        this.out = out;
    }

    public void setPixels(int x, int y, int w, int h, ColorModel m, byte[] p, int off, int scan) {
        for (int i = 0; i < w * h; i++) out[i] = m.getRed(p[off + i] & 0xff);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel m, int[] p, int off, int scan) { }
    public void setDimensions(int width, int height) { }
    public void setProperties(Hashtable<?, ?> props) { }
    public void setColorModel(ColorModel model) { }
    public void setHints(int hints) { }
    public void imageComplete(int status) { }
}
