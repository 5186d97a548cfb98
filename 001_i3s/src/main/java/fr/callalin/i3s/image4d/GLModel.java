/*
 * An 8-bit gray color model: each pixel value is used as red, green and blue alike, and every
 * pixel is fully opaque.
 */
package fr.callalin.i3s.image4d;

import java.awt.image.ColorModel;

class GLModel extends ColorModel {
    public GLModel() {
        super(8);
    }

    public int getAlpha(int pixel) {
        return 0xff;
    }

    public int getRed(int pixel) {
        return pixel;
    }

    public int getGreen(int pixel) {
        return pixel;
    }

    public int getBlue(int pixel) {
        return pixel;
    }
}
